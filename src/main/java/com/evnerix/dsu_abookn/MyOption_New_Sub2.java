/*
 * Lists every roll-book subject stored in the local SQLite database "xid_menu" and opens a detail
 * screen for the one whose button is tapped. listshow() groups the roll_book_subject rows by
 * sdcode and looks up each group's twelve option values in moption4. It wraps each group in a
 * Feed, hands the list to FeedAdapter and scrolls to the first subject held on today's weekday.
 * onResume() calls listshow(), so the list is rebuilt from the database each time the screen comes
 * to the foreground. Each row's button starts MyOptionSangse2 or MyOptionSangse, chosen by API
 * level, with the row's fields as Intent extras.
 */
package com.evnerix.dsu_abookn;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

public class MyOption_New_Sub2 extends Activity {
    //설정변수선언
    static ImageButton backbutton;
    static TextView maintext;
    static ListView mylistview;

    //프로그래스바
    final int DEFAULT_PROGRESS_BAR = 1;
    ProgressDialog dlgProgress;

    static String gubun1="";
    /** Toast 중복실행 방지 */
    static Toast t;
    /**
     * Toast 메세지 출력
     * @param message	출력 메세지
     */
    public void toastshow(String message){
        // One static Toast is created on the first call and reused after that. Later calls only
        // swap its text, so quick repeated messages replace each other instead of queueing up.
        if(t == null){
            t = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        }else{
            t.setText(message);
        }
        t.show();
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.myoptionnew_sub);

        backbutton = (ImageButton)findViewById(R.id.backbutton);
        mylistview = (ListView)findViewById(R.id.mlist);
        maintext = (TextView)findViewById(R.id.maintext);

        // The back button just finishes this Activity and returns to whatever started it.
        backbutton.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });

    }

    /**
     * Reloading here rather than in onCreate means the list also refreshes on return from the
     * detail screen, after onCreate has already bound the views listshow() uses.
     */
    public void onResume() {
        super.onResume();
        listshow();
    }

    /**
     * Only id DEFAULT_PROGRESS_BAR (1) gets a custom dialog: an indeterminate spinner the user can
     * cancel, also kept in dlgProgress. Any other id falls through to the platform default.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DEFAULT_PROGRESS_BAR:
                dlgProgress = new ProgressDialog(this);
                dlgProgress.setMessage(getText(R.string.all_message3).toString());
                dlgProgress.setIndeterminate(true);
                dlgProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dlgProgress.setCancelable(true);
                dialog = dlgProgress;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    //전체 리스트 선언
    static ArrayList<Feed> m_orders;
    /**
     * Both are replaced with fresh instances on every listshow() call; the adapter wraps the same
     * list object that listshow() fills.
     */
    static FeedAdapter m_adapter;
    /**
     * One list row: seven display fields from the grouped subject query plus vol1 to vol12. In
     * listshow() the vol fields come from moption4's ovalue1 to ovalue12, and each one is set to
     * "0" when its value is missing.
     */
    class Feed
    {


        private String classid;
        public String getclassid() {return classid;};
        public void setclassid(String classid) {this.classid = classid;};
        private String classname;
        public String getclassname() {return classname;};
        public void setclassname(String classname) {this.classname = classname;};
        /**
         * Holds the localized weekday label chosen in listshow(), not the raw weekday number.
         */
        private String wday;
        public String getwday() {return wday;};
        public void setwday(String wday) {this.wday = wday;};
        /**
         * Holds "(HH:mm ~ HH:mm)", or an empty string for weekday 7.
         */
        private String stime;
        public String getstime() {return stime;};
        public void setstime(String stime) {this.stime = stime;};
        private String sclass;
        public String getsclass() {return sclass;};
        public void setsclass(String sclass) {this.sclass = sclass;};
        private String classroom;
        public String getclassroom() {return classroom;};
        public void setclassroom(String classroom) {this.classroom = classroom;};
        private String sdcode;
        public String getsdcode() {return sdcode;};
        public void setsdcode(String sdcode) {this.sdcode = sdcode;};

        /**
         * getView reads vol1 to choose the row's check-type label; all twelve values are forwarded
         * unchanged to the detail screen.
         */
        private String vol1;
        public String getvol1() {return vol1;};
        public void setvol1(String vol1) {this.vol1 = vol1;};
        private String vol2;
        public String getvol2() {return vol2;};
        public void setvol2(String vol2) {this.vol2 = vol2;};
        private String vol3;
        public String getvol3() {return vol3;};
        public void setvol3(String vol3) {this.vol3 = vol3;};
        private String vol4;
        public String getvol4() {return vol4;};
        public void setvol4(String vol4) {this.vol4 = vol4;};
        private String vol5;
        public String getvol5() {return vol5;};
        public void setvol5(String vol5) {this.vol5 = vol5;};
        private String vol6;
        public String getvol6() {return vol6;};
        public void setvol6(String vol6) {this.vol6 = vol6;};
        private String vol7;
        public String getvol7() {return vol7;};
        public void setvol7(String vol7) {this.vol7 = vol7;};
        private String vol8;
        public String getvol8() {return vol8;};
        public void setvol8(String vol8) {this.vol8 = vol8;};
        private String vol9;
        public String getvol9() {return vol9;};
        public void setvol9(String vol9) {this.vol9 = vol9;};
        private String vol10;
        public String getvol10() {return vol10;};
        public void setvol10(String vol10) {this.vol10 = vol10;};
        private String vol11;
        public String getvol11() {return vol11;};
        public void setvol11(String vol11) {this.vol11 = vol11;};
        private String vol12;
        public String getvol12() {return vol12;};
        public void setvol12(String vol12) {this.vol12 = vol12;};

        public Feed(String classid2, String classname2, String classweek, String classtime, String classsection, String classroom2, String classcode,
                    String vol1_1,String vol2_1,String vol3_1,String vol4_1,String vol5_1,String vol6_1,String vol7_1,
                    String vol8_1,String vol9_1,String vol10_1,String vol11_1,String vol12_1)
        {
            classid = classid2;
            classname = classname2;
            wday = classweek;
            stime = classtime;
            sclass = classsection;
            classroom = classroom2;
            sdcode = classcode;

            vol1 = vol1_1;
            vol2 = vol2_1;
            vol3 = vol3_1;
            vol4 = vol4_1;
            vol5 = vol5_1;
            vol6 = vol6_1;
            vol7 = vol7_1;
            vol8 = vol8_1;
            vol9 = vol9_1;
            vol10 = vol10_1;
            vol11 = vol11_1;
            vol12 = vol12_1;

        }
    }
    /**
     * Binds Feed items to rows. getView inflates moptionitem3 for each new row, so the layout id
     * handed to the superclass is not what the rows display.
     */
    private class FeedAdapter extends ArrayAdapter<Feed> {
        private ArrayList<Feed> items;
        public FeedAdapter(Context context, int textViewResourceId, ArrayList<Feed> items)
        {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused as is; a layout is inflated only when there is nothing
            // to recycle.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.moptionitem3, null);
            }
            // Each child view is null-checked below, so a row layout that lacks one of them is
            // tolerated.
            final Feed o = items.get(position);
            if (o != null) {
                final TextView nametext = (TextView)v.findViewById(R.id.nametext);
                TextView jutext = (TextView)v.findViewById(R.id.jutext);
                final Button sebutton = (Button)v.findViewById(R.id.sebutton);
                final TextView setext = (TextView)v.findViewById(R.id.setext);

                if(setext != null){
                    // vol1 "0" and "1" share one label, while "12" and "17" each get their own.
                    // Any other value leaves setext's text untouched.
                    if(o.getvol1().equals("0") == true || o.getvol1().equals("1") == true){
                        setext.setText("교수 출석체크");
                    }else{
                        if(o.getvol1().equals("12") == true){
                            setext.setText("비콘 출석체크");
                        }else if(o.getvol1().equals("17") == true){
                            setext.setText("인증번호 출석체크");
                        }
                    }
                }


                if(sebutton != null){
                    sebutton.setOnClickListener(new Button.OnClickListener() {
                        public void onClick(View v) {
                            // Both branches send the same extras. Only the target Activity
                            // differs: MyOptionSangse2 on API 18 (JELLY_BEAN_MR2) or later,
                            // MyOptionSangse below that.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                //액티비티 이동
                                Intent bintNews = new Intent(getApplicationContext(), MyOptionSangse2.class);
                                bintNews.putExtra("classid",o.getclassid());
                                bintNews.putExtra("classname",o.getclassname());
                                // The "class" extra is the section followed by the main_string1
                                // text, matching how the row shows it.
                                bintNews.putExtra("class",o.getsclass() + getText(R.string.main_string1).toString());
                                bintNews.putExtra("classroom",o.getclassroom());
                                bintNews.putExtra("time",o.getstime());
                                bintNews.putExtra("wday",o.getwday());
                                bintNews.putExtra("sdcode",o.getsdcode());


                                bintNews.putExtra("vol1",o.getvol1());
                                bintNews.putExtra("vol2",o.getvol2());
                                bintNews.putExtra("vol3",o.getvol3());
                                bintNews.putExtra("vol4",o.getvol4());
                                bintNews.putExtra("vol5",o.getvol5());
                                bintNews.putExtra("vol6",o.getvol6());
                                bintNews.putExtra("vol7",o.getvol7());
                                bintNews.putExtra("vol8",o.getvol8());
                                bintNews.putExtra("vol9",o.getvol9());
                                bintNews.putExtra("vol10",o.getvol10());
                                bintNews.putExtra("vol11",o.getvol11());
                                bintNews.putExtra("vol12",o.getvol12());

                                startActivity(bintNews);
                            } else {
                                //액티비티 이동
                                Intent bintNews = new Intent(getApplicationContext(), MyOptionSangse.class);
                                bintNews.putExtra("classid",o.getclassid());
                                bintNews.putExtra("classname",o.getclassname());
                                bintNews.putExtra("class",o.getsclass() + getText(R.string.main_string1).toString());
                                bintNews.putExtra("classroom",o.getclassroom());
                                bintNews.putExtra("time",o.getstime());
                                bintNews.putExtra("wday",o.getwday());
                                bintNews.putExtra("sdcode",o.getsdcode());

                                bintNews.putExtra("vol1",o.getvol1());
                                bintNews.putExtra("vol2",o.getvol2());
                                bintNews.putExtra("vol3",o.getvol3());
                                bintNews.putExtra("vol4",o.getvol4());
                                bintNews.putExtra("vol5",o.getvol5());
                                bintNews.putExtra("vol6",o.getvol6());
                                bintNews.putExtra("vol7",o.getvol7());
                                bintNews.putExtra("vol8",o.getvol8());
                                bintNews.putExtra("vol9",o.getvol9());
                                bintNews.putExtra("vol10",o.getvol10());
                                bintNews.putExtra("vol11",o.getvol11());
                                bintNews.putExtra("vol12",o.getvol12());

                                startActivity(bintNews);
                            }
                        }
                    });
                }

                if (nametext != null) {
                    nametext.setText(o.getclassname());

                    //분반과 시간은 회색으로 표시
                    String ls_colorval4 = " (" + o.getsclass() + getText(R.string.main_string1).toString() + ")"+ "\n" +o.getstime();

                    // For section "2" and time "(09:00 ~ 10:50)" the text is " (2" plus the
                    // main_string1 text plus ")", a line break, then the time.
                    SpannableStringBuilder sp4 = new SpannableStringBuilder(ls_colorval4);

                    // The grey span starts at index 1 to skip the leading space and runs to the
                    // end, so the section and time both turn grey.
                    sp4.setSpan(new ForegroundColorSpan(Color.parseColor("#A6A6A6")), 1, ls_colorval4.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // append() adds the styled text after the class name set above, so the name
                    // keeps the default colour.
                    nametext.append(sp4);

                }

                if (jutext != null) {
                    jutext.setText(o.getwday());
                }
            }
            return v;
        }
    }

    //listshow
    public void listshow(){
        // A new list is built on every call, so rows from a previous load never carry over.
        m_orders = new ArrayList<Feed>(1);
        m_orders.clear();

        // DB 읽어서 listview 처리
        SQLiteDatabase db;
        Cursor subjectcursor;
        db = openOrCreateDatabase("xid_menu", MODE_PRIVATE,null);
        // Creating moption4 if it is absent lets the per-subject lookup below run on a fresh
        // install where no options have been saved yet.
        db.execSQL("CREATE TABLE if not exists moption4(okey TEXT,ovalue1 TEXT,ovalue2 TEXT,ovalue3 TEXT,ovalue4 TEXT,ovalue5 TEXT,ovalue6 TEXT,ovalue7 TEXT,ovalue8 TEXT,ovalue9 TEXT,ovalue10 TEXT,ovalue11 TEXT,ovalue12 TEXT,ovalue13 TEXT,ovalue14 TEXT,ovalue15 TEXT)");
        // One result row per sdcode. min(sstarttime) and max(sendtime) span the group's earliest
        // start to its latest end, and min(scode) becomes the key used in moption4. sname, sweek,
        // sclass and sclassroom come from one of the group's rows, as SQLite picks. Rows are
        // ordered by weekday, then name.
        subjectcursor = db.rawQuery("select min(scode),sname,sweek ,min(sstarttime),max(sendtime),sclass,sclassroom,sdcode from roll_book_subject where sgubun='rollbook' group by sdcode order by sweek,sname",null);

        String ovalue1="";
        String ovalue2="";
        String ovalue3="";
        String ovalue4="";
        String ovalue5="";
        String ovalue6="";
        String ovalue7="";
        String ovalue8="";
        String ovalue9="";
        String ovalue10="";
        String ovalue11="";
        String ovalue12="";

        //기준 테이블(과목테이블)안에서 과목 리스트뽑기
        subjectcursor.moveToFirst();

        //테이블변수
        Cursor optioncursor;
        String choiceweek="";
        String week="";
        String starttime="";
        String endtime="";

        Calendar c1 = Calendar.getInstance();

        //오늘 요일과 같은 첫 과목 위치
        int todayweek = c1.get(Calendar.DAY_OF_WEEK) - 1;
        // Stays -1 when no subject falls on today, and then the list is not scrolled.
        int iopencount = -1;

        // On an empty result the count is 0, the loop never runs, and the list shows no rows.
        for(int i=0;i<subjectcursor.getCount();i++){

            // Looks up options by the group's min(scode). Column 0 is okey, so ovalue1 to ovalue12
            // sit at indexes 1 to 12, and only the first matching row is read.
            optioncursor = db.rawQuery("select okey,ovalue1,ovalue2,ovalue3,ovalue4,ovalue5,ovalue6,ovalue7,ovalue8,ovalue9,ovalue10,ovalue11,ovalue12 from moption4 where okey=?",
                new String[]{String.valueOf(subjectcursor.getString(0))});
            optioncursor.moveToFirst();

            //vol 겟
            if(optioncursor.getCount() != 0){
                // Both SQL NULL and the literal text "null" count as missing and become "0".
                if(optioncursor.getString(1) == null || optioncursor.getString(1).equals("null") == true){
                    ovalue1 = "0";
                }else{ovalue1 = optioncursor.getString(1);}
                if(optioncursor.getString(2) == null || optioncursor.getString(2).equals("null") == true){
                    ovalue2 = "0";
                }else{ovalue2 = optioncursor.getString(2);}
                if(optioncursor.getString(3) == null || optioncursor.getString(3).equals("null") == true){
                    ovalue3 = "0";
                }else{ovalue3 = optioncursor.getString(3);}
                if(optioncursor.getString(4) == null || optioncursor.getString(4).equals("null") == true){
                    ovalue4 = "0";
                }else{ovalue4 = optioncursor.getString(4);}
                if(optioncursor.getString(5) == null || optioncursor.getString(5).equals("null") == true){
                    ovalue5 = "0";
                }else{ovalue5 = optioncursor.getString(5);}
                if(optioncursor.getString(6) == null || optioncursor.getString(6).equals("null") == true){
                    ovalue6 = "0";
                }else{ovalue6 = optioncursor.getString(6);}
                if(optioncursor.getString(7) == null || optioncursor.getString(7).equals("null") == true){
                    ovalue7 = "0";
                }else{ovalue7 = optioncursor.getString(7);}
                if(optioncursor.getString(8) == null || optioncursor.getString(8).equals("null") == true){
                    ovalue8 = "0";
                }else{ovalue8 = optioncursor.getString(8);}
                if(optioncursor.getString(9) == null || optioncursor.getString(9).equals("null") == true){
                    ovalue9 = "0";
                }else{ovalue9 = optioncursor.getString(9);}
                if(optioncursor.getString(10) == null || optioncursor.getString(10).equals("null") == true){
                    ovalue10 = "0";
                }else{ovalue10 = optioncursor.getString(10);}
                if(optioncursor.getString(11) == null || optioncursor.getString(11).equals("null") == true){
                    ovalue11 = "0";
                }else{ovalue11 = optioncursor.getString(11);}
                if(optioncursor.getString(12) == null || optioncursor.getString(12).equals("null") == true){
                    ovalue12 = "0";
                }else{ovalue12 = optioncursor.getString(12);}
            }else{
                // A subject with no moption4 row gets "0" in all twelve values, which getView
                // shows with the same label as "1".
                ovalue1 = "0";
                ovalue2 = "0";
                ovalue3 = "0";
                ovalue4 = "0";
                ovalue5 = "0";
                ovalue6 = "0";
                ovalue7 = "0";
                ovalue8 = "0";
                ovalue9 = "0";
                ovalue10 = "0";
                ovalue11 = "0";
                ovalue12 = "0";
            }
            // The option cursor is closed on every pass, because a new one is opened for each
            // subject.
            optioncursor.close();



            //요일과 시작/종료 시간(HH:mm)
            week = subjectcursor.getString(2);
            // Times are stored as HHmm and need at least four characters: "0930" becomes "09:30".
            starttime = subjectcursor.getString(3).substring(0,2) + ":" + subjectcursor.getString(3).substring(2,4);
            endtime = subjectcursor.getString(4).substring(0,2) + ":" + subjectcursor.getString(4).substring(2,4);
            // Remembers the position of the first subject on today's weekday. Calendar.DAY_OF_WEEK
            // runs 1 (Sunday) to 7 (Saturday), so minus one gives 0 to 6; a Tuesday gives 2. The
            // count stays -1 until the first match.
            if(Integer.parseInt(week) == todayweek){
                if(iopencount == -1){iopencount = i;}
            }

            // Weekdays "1" to "7" map to the sub3_string1 to sub3_string7 labels. Any other value
            // leaves an empty label, because the first check resets it. Integer.parseInt above
            // would already throw for a value that is not numeric.
            if(week.equals("1") == true){choiceweek = getText(R.string.sub3_string1).toString();}else{choiceweek = "";}
            if(week.equals("2") == true){choiceweek = getText(R.string.sub3_string2).toString();}
            if(week.equals("3") == true){choiceweek = getText(R.string.sub3_string3).toString();}
            if(week.equals("4") == true){choiceweek = getText(R.string.sub3_string4).toString();}
            if(week.equals("5") == true){choiceweek = getText(R.string.sub3_string5).toString();}
            if(week.equals("6") == true){choiceweek = getText(R.string.sub3_string6).toString();}
            if(week.equals("7") == true){choiceweek = getText(R.string.sub3_string7).toString();}

            // Weekday 7 shows no time range. Any other day gets "(start ~ end)", for example
            // "(09:00 ~ 10:50)".
            if(week.equals("7") == true){starttime="";}else{starttime = "(" + starttime + " ~ " + endtime + ")";}

            // The Feed constructor takes week, time, section, room and code in this order.
            Feed o = new Feed(subjectcursor.getString(0),subjectcursor.getString(1),choiceweek,starttime,subjectcursor.getString(5),subjectcursor.getString(6),subjectcursor.getString(7),
                ovalue1,ovalue2,ovalue3,ovalue4,ovalue5,ovalue6,ovalue7,ovalue8,ovalue9,ovalue10,ovalue11,ovalue12);
            m_orders.add(o);

            // Advancing by hand is tied to the loop counter, so i always equals the cursor
            // position that iopencount records.
            subjectcursor.moveToNext();
        }
        subjectcursor.close();
        db.close();

        // The list view is connected only after both cursors and the database are closed, so the
        // adapter holds plain Feed objects and no live cursor.
        m_adapter = new FeedAdapter(getApplicationContext(), R.layout.moptionitem2, m_orders);
        mylistview.setDividerHeight(1);
        mylistview.setAdapter(m_adapter);
        m_adapter.notifyDataSetChanged();
        // Scrolls the first subject on today's weekday to the top, for example the first Tuesday
        // subject when todayweek is 2.
        if(iopencount >= 0)mylistview.setSelection(iopencount);

    }



}
