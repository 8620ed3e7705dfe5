/*
 * Shows an id and password form, prefilled from saved preferences when started with mode
 * "prelogin", and posts the login as a single encrypted field named ikey. The reply is decrypted
 * and parsed as JSON. An xmsg other than "Ok" is shown as a toast; otherwise the user values and
 * every cookie in the shared store are saved through XidPreference, the subject array rewrites the
 * roll book table, and the screen closes. A reply that is not JSON or lacks a field shows
 * all_message1, and a failed request shows all_message2.
 */
package com.evnerix.dsu_abookn;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.cookie.Cookie;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in to the main server, keeps the user and the session cookie, and fills roll_book_subject
 * with the user's roll book subjects.
 */
public class loginActivity extends Activity {
    /**
     * Static, so they refer to the latest instance's views.
     */
    static EditText idedit, passedit;
    static Button loginbutton;
    kisa shinc;
    /**
     * One toast reused across calls, so a new message replaces the one showing instead of queuing
     * behind it.
     */
    static Toast t;

    public void toastshow(String str) {
        if (t == null) {
            t = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        } else {
            t.setText(str);
        }
        t.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        idedit = (EditText) findViewById(R.id.idedit);
        passedit = (EditText) findViewById(R.id.passedit);
        loginbutton = (Button) findViewById(R.id.loginbutton);
        shinc = new kisa();

        Bundle extras = getIntent().getExtras();
        // Comparing from the literal handles a missing mode, and the null check handles a start
        // with no extras.
        if (extras != null && "prelogin".equals(extras.getString("mode"))) {
            // The form is filled from Xidstory_main's static fields once get_main_value has loaded
            // them.
            new XidPreference(this).get_main_value();
            idedit.setText(Xidstory_main.xidid);
            passedit.setText(Xidstory_main.xidpass);
        }

        loginbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; one character in each field is enough to send a
                // request.
                if (idedit.getText().length() < 1 || passedit.getText().length() < 1) {
                    toastshow("아이디와 비밀번호를 입력해주세요.");
                } else {
                    Login(idedit.getText().toString(), passedit.getText().toString());
                }
            }
        });
    }

    public void Login(final String userid, final String userpass) {
        // "login" is appended straight to the base address, so that address must already end with
        // its separator.
        String nurl = Xidstory_main.MainURL(getApplicationContext(), "") + "login";
        // Sent as device_id and later saved as the user's device value.
        final String deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        JSONObject jInsert = new JSONObject();
        try {
            jInsert.put("userid", userid);
            jInsert.put("userpass", userpass);
            jInsert.put("device_id", deviceid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If encryption fails, enstr stays "" and an empty ikey is still posted.
        String enstr = "";
        try {
            enstr = shinc.sencrypt(jInsert.toString());
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        params.put("ikey", enstr);

        // The session cookie the server sets lands in myCookieStoremain, the store timetable3 sends.
        final XidPreference xidpref = new XidPreference(this);
        // Must run before setCookieStore, which takes whatever Xidstory_main.myCookieStoremain
        // refers to at that moment.
        xidpref.get_cookie();
        client.setCookieStore(Xidstory_main.myCookieStoremain);
        client.setUserAgent(Xidstory_main.useragentstr);

        client.post(nurl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Stays "" for an empty body or a reply that does not decrypt; new JSONObject("")
                // then throws, so all_message1 is shown.
                String dstr = "";
                if (responseBody != null) {
                    try {
                        dstr = shinc.sdecryptutf(new String(responseBody));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    JSONObject json = new JSONObject(dstr);
                    String xmsg = json.getJSONObject("xidedu").getString("xmsg");
                    // Anything but exactly "Ok" is shown as it stands, and nothing is saved.
                    if (!xmsg.equals("Ok")) {
                        toastshow(xmsg);
                        return;
                    }
                    JSONObject user = json.getJSONObject("user");
                    xidpref.put_main_value(userid, userpass, user.getString("name"), deviceid, user.getString("sgubun"),
                            user.getString("deptname"), user.getString("macid"), user.getString("macname"));
                    // Saving then reloading is what puts this login into Xidstory_main's fields,
                    // such as xidname and studentgubun.
                    xidpref.get_main_value();
                    // Every cookie in the store is copied, keeping only name, value, domain and
                    // path.
                    for (Cookie cookie : Xidstory_main.myCookieStoremain.getCookies()) {
                        xidpref.put_cookie(cookie.getName(), cookie.getValue(), cookie.getDomain(), cookie.getPath());
                    }

                    // The roll book subjects replace the table MyOption_New_Sub2 lists.
                    JSONArray subject = json.getJSONArray("subject");
                    SQLiteDatabase db = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
                    db.execSQL("CREATE TABLE if not exists roll_book_subject(scode TEXT,sname TEXT,sweek TEXT,sstarttime TEXT,sendtime TEXT,sclass TEXT,sclassroom TEXT,sdcode TEXT,sgubun TEXT)");
                    // The old rows are all removed first, so an empty subject array leaves the
                    // table empty.
                    db.execSQL("delete from roll_book_subject");
                    for (int i = 0; i < subject.length(); i++) {
                        JSONObject s = subject.getJSONObject(i);
                        // sgubun is always stored as "rollbook", whatever the server sends.
                        db.execSQL("insert into roll_book_subject(scode,sname,sweek,sstarttime,sendtime,sclass,sclassroom,sdcode,sgubun) values(?,?,?,?,?,?,?,?,?)",
                                new Object[]{s.getString("scode"), s.getString("sname"), s.getString("sweek"), s.getString("sstarttime"),
                                        s.getString("sendtime"), s.getString("sclass"), s.getString("sclassroom"), s.getString("sdcode"), "rollbook"});
                    }
                    db.close();
                    // Reached only after every step above succeeded.
                    finish();
                } catch (JSONException e) {
                    // Covers a reply that is not JSON or lacks any key read above.
                    toastshow(getText(R.string.all_message1).toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Called for a non-success status or a request that never completed.
                toastshow(getText(R.string.all_message2).toString());
            }
        });
    }
}
