/*
 * Shows one subject's name, day, time and room from the intent extras and lets the user choose how
 * its attendance is taken, with the radio button preset from vol1. Save maps the checked button to
 * a code and builds a thirteen-value row from classid, that code and vol2 to vol12. It then
 * replaces the subject's row in the xid_menu database and closes the screen. Back closes without
 * writing anything.
 */
package com.evnerix.dsu_abookn;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * One subject's attendance option. Saving writes the moption4 row whose okey is the subject's
 * classid, the key MyOption_New_Sub2 looks up (its list creates the table); the other eleven values are
 * kept as given.
 */
public class MyOptionSangse2 extends Activity {
    /**
     * Static fields, so they always hold the views of the most recently created instance of this
     * screen.
     */
    static Button backbutton, savebutton;
    static TextView nametext, infotext;
    static RadioGroup optiongroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myoptionsangse);

        backbutton = (Button) findViewById(R.id.backbutton);
        savebutton = (Button) findViewById(R.id.savebutton);
        nametext = (TextView) findViewById(R.id.nametext);
        infotext = (TextView) findViewById(R.id.infotext);
        optiongroup = (RadioGroup) findViewById(R.id.optiongroup);

        // Final so the save listener can still read classid and vol2 to vol12 at click time; the
        // screen needs the intent to carry extras.
        final Bundle extras = getIntent().getExtras();
        nametext.setText(extras.getString("classname") + " (" + extras.getString("class") + ")");
        infotext.setText(extras.getString("wday") + " " + extras.getString("time") + "\n" + extras.getString("classroom"));

        // vol1: "0" or "1" professor, "12" beacon, "17" code number
        String vol1 = extras.getString("vol1");
        // Only the exact strings "12" and "17" pick beacon or code number; anything else, "0"
        // included, falls to professor, and a missing vol1 makes equals throw.
        if (vol1.equals("12")) {
            optiongroup.check(R.id.beaconradio);
        } else if (vol1.equals("17")) {
            optiongroup.check(R.id.numberradio);
        } else {
            optiongroup.check(R.id.professorradio);
        }

        backbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        savebutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Professor is always written as "1", so a subject loaded with "0" is saved back
                // as "1".
                String ovalue1 = "1";
                if (optiongroup.getCheckedRadioButtonId() == R.id.beaconradio) ovalue1 = "12";
                if (optiongroup.getCheckedRadioButtonId() == R.id.numberradio) ovalue1 = "17";

                // Index 0 is okey, 1 is ovalue1 and 2 to 12 are ovalue2 to ovalue12, matching the
                // thirteen placeholders of the insert.
                Object[] row = new Object[13];
                row[0] = extras.getString("classid");
                row[1] = ovalue1;
                for (int i = 2; i <= 12; i++) {
                    row[i] = extras.getString("vol" + i);
                }
                SQLiteDatabase db = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
                // Deleting before inserting keeps a single row per okey, so saving twice replaces
                // the row rather than adding one.
                db.execSQL("delete from moption4 where okey=?", new Object[]{row[0]});
                db.execSQL("insert into moption4(okey,ovalue1,ovalue2,ovalue3,ovalue4,ovalue5,ovalue6,ovalue7,ovalue8,ovalue9,ovalue10,ovalue11,ovalue12) values(?,?,?,?,?,?,?,?,?,?,?,?,?)", row);
                db.close();
                finish();
            }
        });
    }
}
