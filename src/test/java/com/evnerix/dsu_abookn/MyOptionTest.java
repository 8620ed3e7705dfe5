package com.evnerix.dsu_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyOptionTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    private static SQLiteDatabase db() {
        // Mode 0 opens the database private to the app, under the name the screens are expected to
        // read.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("xid_menu", 0, null);
        // Created if absent so tests can insert subjects before the app has made the table; the
        // column order here is what the positional insert in subject() relies on.
        db.execSQL("CREATE TABLE if not exists roll_book_subject(scode TEXT,sname TEXT,sweek TEXT,sstarttime TEXT,sendtime TEXT,sclass TEXT,sclassroom TEXT,sdcode TEXT,sgubun TEXT)");
        return db;
    }

    /** A one-session subject, as loginActivity stores it. */
    private static void subject(SQLiteDatabase db, String name, int week) {
        // The nine positional values are scode "name-week", sname, sweek, a fixed 09:00-10:15
        // time, section "01", a room, sdcode = name and sgubun "rollbook". For example,
        // subject(db, "선형대수", 2) stores scode "선형대수-2", the classid the detail screen is expected
        // to receive.
        db.execSQL("insert into roll_book_subject values(?,?,?,'0900','1015','01','공학관 101',?,'rollbook')",
                new Object[]{name + "-" + week, name, Integer.toString(week), name});
    }

    private static String label(int position) {
        ListView list = MyOption_New_Sub2.mylistview;
        // A fresh row view is built from the adapter each call, so the label reflects the data
        // loaded at the latest setup or resume.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.setext)).getText().toString();
    }

    @Test
    public void listsOneRowPerSubjectWithItsAttendanceLabel() throws Exception {
        StandIns.login("20261234", "1234");
        SQLiteDatabase db = db();
        db.execSQL("CREATE TABLE if not exists moption4(okey TEXT,ovalue1 TEXT,ovalue2 TEXT,ovalue3 TEXT,ovalue4 TEXT,ovalue5 TEXT,ovalue6 TEXT,ovalue7 TEXT,ovalue8 TEXT,ovalue9 TEXT,ovalue10 TEXT,ovalue11 TEXT,ovalue12 TEXT,ovalue13 TEXT,ovalue14 TEXT,ovalue15 TEXT)");
        // The key follows the scode form code-section-day that MainServerStub.login hands out,
        // here course CSE230, section 01, day 3 (수). Only that session gets a stored setting.
        db.execSQL("insert into moption4(okey,ovalue1) values('CSE230-01-3','17')");
        db.close();

        Robolectric.buildActivity(MyOption_New_Sub2.class).setup();
        ListView list = MyOption_New_Sub2.mylistview;
        // The logged-in user's subjects give four rows; row 2 is expected to be the Wednesday 운영체제
        // session.
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        // startsWith is used because the name text may continue after the time line.
        assertTrue(((TextView) row.findViewById(R.id.nametext)).getText().toString().startsWith("운영체제 (01분반)\n(15:00 ~ 16:15)"));
        assertEquals("수", ((TextView) row.findViewById(R.id.jutext)).getText().toString());
        // The row with a stored setting shows its method, and row 0, with none, shows the
        // professor label, which is expected as the default.
        assertEquals("인증번호 출석체크", label(2));
        assertEquals("교수 출석체크", label(0));
    }

    @Test
    public void opensAtTheFirstOfTodaysSubjects() {
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so today is 0 to 6. On a
        // Sunday it is 0, and the earlier subjects get week -1.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        SQLiteDatabase db = db();
        subject(db, "가", today - 1);
        subject(db, "나", today - 1);
        subject(db, "다", today);
        subject(db, "라", today);
        // Twenty later subjects make the list longer than the screen, so it can scroll to position
        // 2. ('a' + i) keeps the names distinct, 마a to 마t.
        for (int i = 0; i < 20; i++) subject(db, "마" + (char) ('a' + i), today + 1);
        db.close();
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // visible() attaches the window so the list is laid out and can report its first visible
        // position.
        ActivityController<MyOption_New_Sub2> screen = Robolectric.buildActivity(MyOption_New_Sub2.class).setup().visible();
        // Runs tasks posted to the main looper, such as a posted scroll to today's subjects.
        shadowOf(Looper.getMainLooper()).idle();
        // Yesterday's two subjects fill positions 0 and 1, so the first of today's is expected at
        // 2.
        assertEquals(2, MyOption_New_Sub2.mylistview.getFirstVisiblePosition());

        // With today's subjects first, the first of them stands, not a later one.
        db = db();
        db.execSQL("delete from roll_book_subject where sname in ('가','나')");
        db.close();
        // Pausing and resuming is expected to reload the list from the database.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Today's two subjects are now rows 0 and 1, and the list must stay at 0 rather than move
        // to the second.
        assertEquals(0, MyOption_New_Sub2.mylistview.getFirstVisiblePosition());
    }

    @Test
    public void choosingAMethodShowsItsLabelForThatSubjectOnly() {
        SQLiteDatabase db = db();
        subject(db, "자료구조", 1);
        subject(db, "선형대수", 2);
        db.close();
        ActivityController<MyOption_New_Sub2> list = Robolectric.buildActivity(MyOption_New_Sub2.class).setup();

        // The same subject is saved twice, first with the number method and then with the beacon
        // method. The final label shows the last choice, and the count at the end proves the
        // second save replaced the first row.
        for (int method : new int[]{R.id.numberradio, R.id.beaconradio}) {
            ListView rows = MyOption_New_Sub2.mylistview;
            // The row's sebutton starts the detail screen. nextStarted pops the intent Robolectric
            // recorded, so each loop pass sees only its own.
            rows.getAdapter().getView(1, null, rows).findViewById(R.id.sebutton).performClick();
            Intent detail = StandIns.nextStarted();
            assertEquals(MyOptionSangse2.class.getName(), detail.getComponent().getClassName());
            assertEquals("선형대수-2", detail.getStringExtra("classid"));

            // The detail screen is built from the captured intent, so it gets the same classid
            // extra.
            MyOptionSangse2 screen = Robolectric.buildActivity(MyOptionSangse2.class, detail).setup().get();
            assertTrue(((TextView) screen.findViewById(R.id.nametext)).getText().toString().startsWith("선형대수"));
            MyOptionSangse2.optiongroup.check(method);
            MyOptionSangse2.savebutton.performClick();
            // Saving is expected to finish the detail screen.
            assertTrue(screen.isFinishing());
            // Resuming the list reloads the labels after each save.
            list.pause().resume();
        }
        // 자료구조 was never chosen, so it keeps the default label; 선형대수 shows the beacon label chosen
        // last.
        assertEquals("교수 출석체크", label(0));
        assertEquals("비콘 출석체크", label(1));

        // Saving twice replaced the subject's row, it did not add one.
        db = db();
        assertEquals(1, db.rawQuery("select * from moption4 where okey='선형대수-2'", null).getCount());
        db.close();
    }
}
