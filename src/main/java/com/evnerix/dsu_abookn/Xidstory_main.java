package com.evnerix.dsu_abookn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import com.loopj.android.http.PersistentCookieStore;

/**
 * The app's start: holds the logged-in user shared by every screen and opens the menu of screens.
 */
public class Xidstory_main extends Activity {
    /**
     * Filled from XidPreference; an empty xidid is taken as no one logged in.
     */
    static String xidid = "", xidpass = "", xidname = "", did = "", xiddeptnm = "", mac_id = "", mac_name = "";
    static String sitename = "", useragentstr = "";
    /** 1 student, 2 professor */
    static int studentgubun = 0;
    static long logouttime = 0;
    static PersistentCookieStore myCookieStoremain, tempCookieStoremain;

    /** The main server's base address followed by the given string. */
    public static String MainURL(Context context, String str) {
        // str is appended as is; loginActivity passes "" and then adds "login".
        return context.getResources().getString(R.string.mainurl) + str;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // The subject list is read by the option screen before any login has filled it.
        SQLiteDatabase db = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE if not exists roll_book_subject(scode TEXT,sname TEXT,sweek TEXT,sstarttime TEXT,sendtime TEXT,sclass TEXT,sclassroom TEXT,sdcode TEXT,sgubun TEXT)");
        db.close();

        XidPreference xidpref = new XidPreference(this);
        xidpref.get_main_value();
        xidpref.get_cookie();
        // The login screen opens above this one; the menu below is still wired.
        if (xidid.equals("")) {
            startActivity(new Intent(getApplicationContext(), loginActivity.class));
        }

        // menuids and menuscreens pair by index, so both must keep the same length and order.
        int[] menuids = {R.id.timetablebutton, R.id.optionbutton, R.id.chatbotbutton, R.id.expertbutton, R.id.guidebutton};
        Class<?>[] menuscreens = {timetable3.class, MyOption_New_Sub2.class, ChatingActivityDanBee.class, Chatbot_Expert_List.class, anne.class};
        for (int i = 0; i < menuids.length; i++) {
            // Copied into a final local because the listener captures it, which the loop variable
            // cannot be.
            final Class<?> screen = menuscreens[i];
            findViewById(menuids[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), screen));
                }
            });
        }
    }
}
