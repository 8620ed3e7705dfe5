/*
 * Wraps one private SharedPreferences file, named by PREF_NAME, with typed put/getValue pairs, a
 * login record copied to and from static fields of Xidstory_main, and stored cookie attributes
 * used to build cookies for Xidstory_main's cookie stores. The Context lives in a static field, so
 * each new XidPreference changes the context used by every instance. Failed reads fall back to
 * defaults or are swallowed, leaving Xidstory_main fields as they were. put_cookie should run
 * before add_cookie, or the generated cookie gets empty domain and path strings.
 */
package com.evnerix.dsu_abookn;

import android.content.Context;
import android.content.SharedPreferences;

import com.loopj.android.http.PersistentCookieStore;

import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

public class XidPreference {

    /**
     * Static although set by the constructor, so the context of the most recently constructed
     * instance is used by all instances.
     */
    static Context mContext;

    public XidPreference(Context context) {
        this.mContext = context;
    }

    /**
     * Every method opens this file in MODE_PRIVATE; changing the name loses access to values
     * already saved under the old one.
     */
    private final String PREF_NAME = "com.evnerix.dsu_abookn";

    public void put(String key, String value) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(key, value);
        // commit writes to disk before returning; its boolean success result is not passed back to
        // the caller.
        edit.commit();
    }

    public void put(String key, boolean value) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public void put(String key, int value) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public String getValue(String key, String dftValue) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        try {
            // getString throws ClassCastException when the key holds a non-String value; the catch
            // turns that into the default, as the int and boolean readers below also do.
            return pref.getString(key, dftValue);
        } catch (Exception e) {
            return dftValue;
        }
    }

    public int getValue(String key, int dftValue) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        try {
            return pref.getInt(key, dftValue);
        } catch (Exception e) {
            return dftValue;
        }
    }

    public boolean getValue(String key, boolean dftValue) {
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        try {
            return pref.getBoolean(key, dftValue);
        } catch (Exception e) {
            return dftValue;
        }
    }

    // 사용자 정보 ------------------------------------------------------------------------------------
    public static final String PREF_MAIN_VALUE_ID = "PREF_MAIN_VALUE_ID";
    public static final String PREF_MAIN_VALUE_PASS = "PREF_MAIN_VALUE_PASS";
    public static final String PREF_MAIN_VALUE_NAME = "PREF_MAIN_VALUE_NAME";
    public static final String PREF_MAIN_VALUE_REID = "PREF_MAIN_VALUE_REID";
    public static final String PREF_MAIN_VALUE_SGUBUN = "PREF_MAIN_VALUE_SGUBUN";
    public static final String PREF_MAIN_VALUE_DEPTNAME = "PREF_MAIN_VALUE_DEPTNAME";
    public static final String PREF_MAIN_VALUE_MACID = "PREF_MAIN_VALUE_MACID";
    public static final String PREF_MAIN_VALUE_MACNAME = "PREF_MAIN_VALUE_MACNAME";
    public static final String PREF_MAIN_VALUE_HYEAR = "PREF_MAIN_VALUE_HYEAR";
    public static final String PREF_MAIN_VALUE_HSEMESTER= "PREF_MAIN_VALUE_HSEMESTER";

    /**
     * Stores the eight login fields in one commit, transforming only the password with kisa's
     * sencrypt; if sencrypt throws UnsupportedEncodingException, ppass keeps its original value
     * and that is what is written.
     */
    public void put_main_value(String pid, String ppass, String pname, String preid, String psgubun, String pdeptname, String pmacid, String pmacname) {
        // The password is kept encrypted.
        try {
            ppass = new kisa().sencrypt(ppass);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        SharedPreferences mPrefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        prefsEditor.putString(PREF_MAIN_VALUE_ID, pid);
        prefsEditor.putString(PREF_MAIN_VALUE_PASS, ppass);
        prefsEditor.putString(PREF_MAIN_VALUE_NAME, pname);
        prefsEditor.putString(PREF_MAIN_VALUE_REID, preid);
        prefsEditor.putString(PREF_MAIN_VALUE_SGUBUN, psgubun);
        prefsEditor.putString(PREF_MAIN_VALUE_DEPTNAME, pdeptname);
        prefsEditor.putString(PREF_MAIN_VALUE_MACID, pmacid);
        prefsEditor.putString(PREF_MAIN_VALUE_MACNAME, pmacname);
        prefsEditor.commit();
    }

    /**
     * Copies the login record back into Xidstory_main's static fields in this order; an exception
     * at any step skips the remaining assignments and is ignored, so later fields keep their
     * previous values.
     */
    public void get_main_value() {
        SharedPreferences mPrefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        try {
            Xidstory_main.xidid = mPrefs.getString(PREF_MAIN_VALUE_ID, "");
            // A password saved before it was kept encrypted does not decrypt and is read as it is.
            String pass = mPrefs.getString(PREF_MAIN_VALUE_PASS, "");
            Xidstory_main.xidpass = new kisa().sdecryptutf(pass);
            // An empty decryption result is taken to mean the stored text was never encrypted, so
            // the raw stored string is used.
            if (Xidstory_main.xidpass.equals("")) Xidstory_main.xidpass = pass;
            Xidstory_main.xidname = mPrefs.getString(PREF_MAIN_VALUE_NAME, "");
            Xidstory_main.did = mPrefs.getString(PREF_MAIN_VALUE_REID, "");
            Xidstory_main.xiddeptnm = mPrefs.getString(PREF_MAIN_VALUE_DEPTNAME, "");
            Xidstory_main.mac_id = mPrefs.getString(PREF_MAIN_VALUE_MACID, "");
            Xidstory_main.mac_name = mPrefs.getString(PREF_MAIN_VALUE_MACNAME, "");
            // The user type is stored as a String and parsed last; if it was never saved,
            // parseInt("") throws NumberFormatException, studentgubun is left unchanged and all
            // earlier fields are already set.
            Xidstory_main.studentgubun = Integer.parseInt(mPrefs.getString(PREF_MAIN_VALUE_SGUBUN, ""));
        } catch (Exception e) {
        }
    }

	/* Cookies */

    public static final String PREF_USER_AGREEMENT_COOKIE_NAME = "PREF_USER_AGREEMENT_COOKIE_NAME";
    public static final String PREF_USER_AGREEMENT_COOKIE_VALUE = "PREF_USER_AGREEMENT_COOKIE_VALUE";
    public static final String PREF_USER_AGREEMENT_COOKIE_DOMAIN = "PREF_USER_AGREEMENT_COOKIE_DOMAIN";
    public static final String PREF_USER_AGREEMENT_COOKIE_PATH = "PREF_USER_AGREEMENT_COOKIE_PATH";

    /**
     * Saves the four attributes that get_cookie rebuilds into a cookie and that add_cookie uses
     * for the domain and path of its own cookie.
     */
    public void put_cookie(String pcname, String pcvalue, String pcdomain, String pcpath) {
        SharedPreferences mPrefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        prefsEditor.putString(PREF_USER_AGREEMENT_COOKIE_NAME, pcname);
        prefsEditor.putString(PREF_USER_AGREEMENT_COOKIE_VALUE, pcvalue);
        prefsEditor.putString(PREF_USER_AGREEMENT_COOKIE_DOMAIN, pcdomain);
        prefsEditor.putString(PREF_USER_AGREEMENT_COOKIE_PATH, pcpath);
        prefsEditor.commit();
    }

    /**
     * Builds a version 0 cookie from the stored name, value, domain and path, with missing keys
     * read as empty strings, then assigns a new PersistentCookieStore on mContext to
     * Xidstory_main.myCookieStoremain.
     */
    public void get_cookie() {
        SharedPreferences mPrefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        try {

            BasicClientCookie l_BasicClientCookie = new BasicClientCookie(mPrefs.getString(PREF_USER_AGREEMENT_COOKIE_NAME, ""), mPrefs.getString(PREF_USER_AGREEMENT_COOKIE_VALUE, ""));
            l_BasicClientCookie.setValue(mPrefs.getString(PREF_USER_AGREEMENT_COOKIE_VALUE, ""));
            l_BasicClientCookie.setDomain(mPrefs.getString(PREF_USER_AGREEMENT_COOKIE_DOMAIN, ""));
            l_BasicClientCookie.setVersion(0);
            l_BasicClientCookie.setPath(mPrefs.getString(PREF_USER_AGREEMENT_COOKIE_PATH, ""));
            Xidstory_main.myCookieStoremain = new PersistentCookieStore(mContext);

        } catch (Exception e) {
        }

    }

    /**
     * Assigns a new PersistentCookieStore to Xidstory_main.tempCookieStoremain and adds one cookie
     * named xidstory_client_type whose value is an encrypted string built from the current time,
     * user id, site name and member type; any exception, including from sencrypt, is swallowed and
     * can stop the cookie from being added.
     */
    public void add_cookie() {
        SharedPreferences mPrefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        try {

            BasicClientCookie l_BasicClientCookie = new BasicClientCookie(mPrefs.getString(PREF_USER_AGREEMENT_COOKIE_NAME, ""), mPrefs.getString(PREF_USER_AGREEMENT_COOKIE_VALUE, ""));
            l_BasicClientCookie.setValue(mPrefs.getString(PREF_USER_AGREEMENT_COOKIE_VALUE, ""));
            l_BasicClientCookie.setDomain(mPrefs.getString(PREF_USER_AGREEMENT_COOKIE_DOMAIN, ""));
            l_BasicClientCookie.setVersion(0);
            l_BasicClientCookie.setPath(mPrefs.getString(PREF_USER_AGREEMENT_COOKIE_PATH, ""));
            Xidstory_main.tempCookieStoremain = new PersistentCookieStore(mContext);


            String enstring = "";
            long now = System.currentTimeMillis();
            Date date = new Date(now);
            // Fourteen-digit local timestamp, formatted in the device's default time zone.
            SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
            String strDate = sdfNow.format(date);
            // reverse the timestamp string character by character
            int len = strDate.length();
            // Walks from the last character to the first, appending each one-character substring;
            // for strDate "123", i=3 gives "3", i=2 gives "2", i=1 gives "1", so enstring becomes
            // "321".
            for (int i = len; i > 0; i--) {
                String before = strDate.substring(i - 1, i);
                enstring += before;
            }
            String member_type = "PROFFESOR";

            // Only studentgubun 1 is labelled STUDENT; every other value keeps PROFFESOR.
            if (Xidstory_main.studentgubun==1) {
                member_type = "STUDENT";
            }

            // Five comma-separated parts: reversed timestamp, user id, site name, member type,
            // timestamp; for a timestamp "123" the plaintext starts "321," and ends ",123".
            String encryptstring = enstring + "," + Xidstory_main.xidid + "," + Xidstory_main.sitename + "," + member_type + "," + strDate;

            kisa kisaseed = new kisa();

            // The same plaintext is encrypted once for the constructor and again for setValue;
            // domain and path come from the values saved by put_cookie.
            BasicClientCookie freekbcookie = new BasicClientCookie("xidstory_client_type", kisaseed.sencrypt(encryptstring));
            freekbcookie.setValue(kisaseed.sencrypt(encryptstring));
            freekbcookie.setDomain(mPrefs.getString(PREF_USER_AGREEMENT_COOKIE_DOMAIN, ""));
            freekbcookie.setVersion(0);
            freekbcookie.setPath(mPrefs.getString(PREF_USER_AGREEMENT_COOKIE_PATH, ""));
            Xidstory_main.tempCookieStoremain.addCookie(freekbcookie);

        } catch (Exception e) {

        }

    }

}
