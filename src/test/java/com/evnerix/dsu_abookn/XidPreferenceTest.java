/*
 * Robolectric tests of XidPreference, the app's preference store. They cover typed put and
 * getValue with their defaults, and put_main_value followed by get_main_value, which fills the
 * static user fields of Xidstory_main, including a password stored in a form other than plain
 * text. A last test checks that put_cookie followed by add_cookie adds a client-type cookie to the
 * static tempCookieStoremain.
 */
package com.evnerix.dsu_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import cz.msebera.android.httpclient.cookie.Cookie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XidPreferenceTest {

    @Test
    public void typedValuesComeBackAndAWrongTypeGivesTheDefault() {
        XidPreference pref = new XidPreference(RuntimeEnvironment.getApplication());
        pref.put("text", "값");
        pref.put("flag", true);
        pref.put("count", 7);
        assertEquals("값", pref.getValue("text", ""));
        assertTrue(pref.getValue("flag", false));
        assertEquals(7, pref.getValue("count", 0));
        // "text" holds a String, so reading it as an int gives the default -1 rather than an
        // error.
        assertEquals(-1, pref.getValue("text", -1));
        assertEquals("없음", pref.getValue("missing", "없음"));
    }

    @Test
    public void mainValuesFillTheSharedUser() {
        XidPreference pref = new XidPreference(RuntimeEnvironment.getApplication());
        // Arguments in order: id, password, name, device, user type, department, mac id and mac
        // name. The type "2" is expected back as the int studentgubun.
        pref.put_main_value("p1001", "prof1001", "이교수", "device", "2", "컴퓨터공학과", "mac", "기기");
        pref.get_main_value();
        assertEquals("p1001", Xidstory_main.xidid);
        assertEquals("prof1001", Xidstory_main.xidpass);
        assertEquals("이교수", Xidstory_main.xidname);
        assertEquals("device", Xidstory_main.did);
        assertEquals(2, Xidstory_main.studentgubun);
        assertEquals("컴퓨터공학과", Xidstory_main.xiddeptnm);
        assertEquals("mac", Xidstory_main.mac_id);
        assertEquals("기기", Xidstory_main.mac_name);

        // The password is kept encrypted; one saved before that is still read as it is.
        assertNotEquals("prof1001", pref.getValue(XidPreference.PREF_MAIN_VALUE_PASS, ""));
        // Writing the plain text straight under the password key stands for a value saved the
        // older way, which get_main_value must still return unchanged.
        pref.put(XidPreference.PREF_MAIN_VALUE_PASS, "plain1001");
        pref.get_main_value();
        assertEquals("plain1001", Xidstory_main.xidpass);
    }

    @Test
    public void theClientTypeCookieGoesIntoTheTemporaryStore() {
        XidPreference pref = new XidPreference(RuntimeEnvironment.getApplication());
        // After the session cookie is saved, add_cookie is expected to add an xidstory_client_type
        // cookie for the same domain, 127.0.0.1.
        pref.put_cookie("XIDSESSION", "abc", "127.0.0.1", "/");
        pref.add_cookie();
        boolean found = false;
        for (Cookie cookie : Xidstory_main.tempCookieStoremain.getCookies()) {
            found |= cookie.getName().equals("xidstory_client_type") && cookie.getDomain().equals("127.0.0.1");
        }
        assertTrue(found);
    }
}
