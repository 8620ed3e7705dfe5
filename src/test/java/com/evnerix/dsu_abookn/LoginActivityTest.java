/*
 * Checks the login screen. A good login through StandIns.login saves the user id and the session
 * cookie name in XidPreference, fills Xidstory_main's user fields and rewrites roll_book_subject.
 * In prelogin mode the form fills from the saved preferences. A wrong password or an empty field
 * shows the matching toast and leaves the screen open.
 */
package com.evnerix.dsu_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void aGoodLoginSavesTheUserTheSessionAndTheRollBook() throws Exception {
        StandIns.login("20261234", "1234");

        XidPreference saved = new XidPreference(RuntimeEnvironment.getApplication());
        assertEquals("20261234", saved.getValue(XidPreference.PREF_MAIN_VALUE_ID, ""));
        // The saved cookie name is that of the session cookie the server set.
        assertEquals("XIDSESSION", saved.getValue(XidPreference.PREF_USER_AGREEMENT_COOKIE_NAME, ""));
        assertEquals("김학생", Xidstory_main.xidname);
        // A sgubun of 1 marks a student.
        assertEquals(1, Xidstory_main.studentgubun);
        assertEquals("컴퓨터공학과", Xidstory_main.xiddeptnm);

        // Four courses; CSE101 and CSE230 meet twice a week.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("xid_menu", 0, null);
        // Grouping by sdcode counts each course's meetings: four courses, the first in order,
        // CSE101-01, with two rows.
        Cursor rows = db.rawQuery("select sdcode,count(*) from roll_book_subject where sgubun='rollbook' group by sdcode order by sdcode", null);
        assertEquals(4, rows.getCount());
        rows.moveToFirst();
        assertEquals("CSE101-01", rows.getString(0));
        assertEquals(2, rows.getInt(1));
        rows.close();
        db.close();
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordShowsItsToast() throws Exception {
        // The saved password differs from the "1234" used above, so the prefilled form submits a
        // wrong one.
        new XidPreference(RuntimeEnvironment.getApplication()).put_main_value("20261234", "4321", "김학생", "device", "1", "컴퓨터공학과", "", "");
        Intent prelogin = new Intent(RuntimeEnvironment.getApplication(), loginActivity.class).putExtra("mode", "prelogin");
        loginActivity screen = Robolectric.buildActivity(loginActivity.class, prelogin).setup().get();
        assertEquals("20261234", loginActivity.idedit.getText().toString());
        assertEquals("4321", loginActivity.passedit.getText().toString());

        loginActivity.loginbutton.performClick();
        // The server's message is shown as the toast, and the screen stays open.
        StandIns.waitFor(() -> "아이디 또는 비밀번호가 올바르지 않습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        // An empty field is refused on the device, without sending a request.
        loginActivity.passedit.setText("");
        loginActivity.loginbutton.performClick();
        assertEquals("아이디와 비밀번호를 입력해주세요.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
