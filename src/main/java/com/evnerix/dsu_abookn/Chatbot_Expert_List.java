/*
 * Shows an expert the list of chatbot questions waiting for them, and opens one when tapped. Each
 * time the screen resumes, Login posts the user's identity to the chatbot server; only a reply
 * whose base.msg is "OK" leads to getlist, which fetches the question list with the same cookie
 * store, so the login session carries over to the second request. getlist copies the rows into a
 * local SQLite table, and listshow reads that table back into Feed objects and binds them to the
 * ListView. An empty table is shown through a one-row placeholder adapter instead.
 */
package com.evnerix.dsu_abookn;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Chatbot_Expert_List extends Activity implements View.OnTouchListener {
    /**
     * Built afresh by listshow whenever rows exist; the item click listener uses it to tell a real
     * list from the empty-state one.
     */
    FeedAdapter m_adapter;
    NoFeedAdapter m_adapterno;

    ListView mylistview;
    Button backbutton;
    TextView mtext;
    kisa shinc;
    /**
     * m_orders is created once in onCreate and cleared and refilled by every listshow; m_ordersno
     * is rebuilt each time the table is empty.
     */
    ArrayList<Feed> m_orders,m_ordersno;
   
    /**
     * Static, so these values outlive one instance of the screen; onCreate puts all three back to
     * "0", and listshow later sets lastpos to the C_L_NUM of the final row.
     */
    static String lastpos;
    static String hpos;
    static String dpos;
    static String  gubun = "",scode = "";
    String  glnum;
    String Lurl = "list";
    static  String wnum = "";
    LinearLayout titlebar;

    /**
     * Static and replaced on every Login, so it always holds the store used by the latest login;
     * getlist reads it to send the same session cookies.
     */
    public static PersistentCookieStore expertcookiestore;


    ProgressDialog dlgProgress;

    static int spos, scpos;

    /**
     * Id passed to onCreateDialog to request the spinner dialog.
     */
    final int DEFAULT_PROGRESS_BAR = 1;

    Toast t;

    /**
     * A single Toast is reused, so a new message replaces the one on screen instead of
     * queueing behind it.
     */
    public void toastshow(String str)
    {
        if (t==null)
            t = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        else
            t.setText(str);
        t.show();
    }		

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gnotice);

        // Reset here because static fields keep the previous instance's values.
        lastpos = "0";
        hpos = "0";
        dpos = "0";
       
        mtext = (TextView) findViewById(R.id.maintext);

        mylistview = (ListView) findViewById(R.id.mlist);
        // Registered before any adapter exists; the listener itself checks which adapter is
        // attached.
        mylistview.setOnItemClickListener(itemClickListener);

        m_orders = new ArrayList<Feed>(1);

        titlebar=(LinearLayout) findViewById(R.id.titlebar);
        backbutton=(Button) findViewById(R.id.backbutton);

        // Used by Login and getlist for outgoing payloads and for decoding replies, so it must
        // exist before onResume runs.
        shinc = new kisa();

        backbutton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        }); 


        scpos = 0;

        mtext.setText("학사민원");


    }

    @Override
    public void onResume() {
        super.onResume();

        Login();



    }

    /**
     * First of two chained requests: it builds a JSON object with four fields taken from
     * Xidstory_main statics, passes its text through shinc.sencrypt and posts it as the single
     * "ikey" parameter. The reply is passed through shinc.sdecrypt and parsed as JSON; a base.msg
     * of "OK" calls getlist, and any other value shows a toast and stops. Parse errors and HTTP
     * failures are caught and not acted on, so the current list stays as it was.
     */
    public void Login()
    {

        String nurl = getResources().getString(R.string.chatboturl) + "c_mng_login";

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        JSONObject jInsert = new JSONObject();
        try {


            jInsert.put("userid", Xidstory_main.xidid);
            jInsert.put("usernm",Xidstory_main.xidpass);
            jInsert.put("device_gb","Android");
            jInsert.put("device_id",Xidstory_main.did);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String enstr = "";

        try {
            enstr = shinc.sencrypt(jInsert.toString());

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        params.put("ikey", enstr);
        try {
            // A new cookie store is made per login and kept in the static field so getlist can
            // reuse it; any exception while creating it is swallowed and the request goes out
            // anyway.
            expertcookiestore = new PersistentCookieStore(getApplicationContext());

            client.setCookieStore(expertcookiestore);

        } catch (Exception e) {


        }
        client.setUserAgent(Xidstory_main.useragentstr);

        client.post(nurl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"


                String dstr = "";

                if(responseBody!=null) {

                    try {
                        // A null body leaves dstr empty, and the JSON parse below then throws into
                        // the empty catch.
                        dstr = shinc.sdecrypt(new String(responseBody));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
                JSONObject json = null;
                try {
                    json = new JSONObject(dstr);

                    JSONObject base = json.getJSONObject("base");


                    if (base.getString("msg").equals("OK")) {
                        getlist();
                    }
                    else
                    {	  

                        toastshow("전문가로 등록 되어있지 않습니다.");

                        return;

                    }

                }catch (JSONException e){
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)

            }




        });

    }


    /**
     * Second request, only reached from a successful Login. It sends just the user id, encoded the
     * same way, with the login's cookie store. On an "OK" reply it rebuilds the local exportlist
     * table from the "result" array and then calls listshow; on any other reply nothing changes.
     */
    public void getlist()
    {
        String nurl = getResources().getString(R.string.chatboturl) + "c_list";

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();


        JSONObject jInsert = new JSONObject();
        try {

            jInsert.put("userid", Xidstory_main.xidid);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String enstr = "";
        try {
            enstr = shinc.sencrypt(jInsert.toString());

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        params.put("ikey", enstr);

        // Must be the store filled by Login; without it the server would not see the login
        // session.
        client.setCookieStore(expertcookiestore);
      

        client.setUserAgent(Xidstory_main.useragentstr); 

        client.post(nurl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"

                String dstr = "";

                if(responseBody!=null)
                    try {
                        dstr = shinc.sdecrypt(new String(responseBody));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                JSONObject json = null;

                try {
                    json = new JSONObject(dstr);

                    JSONObject base = json.getJSONObject("base");

                    if (base.getString("msg").equals("OK")) {

                        SQLiteDatabase mydb = openOrCreateDatabase("xid_menu", Activity.MODE_PRIVATE,
                                null);
                        // Dropping the table first makes the local copy match the latest server
                        // reply exactly, with no rows kept from earlier fetches and the
                        // autoincrement key starting over.
                        mydb.execSQL("drop table if exists exportlist");
                        mydb.execSQL("CREATE TABLE if not exists exportlist(sun INTEGER PRIMARY KEY AUTOINCREMENT,C_L_NUM TEXT,C_ASKER TEXT,C_QUESTION TEXT,C_TIMESTAMP TEXT,C_CHAT_ANSWER TEXT,C_YN TEXT)");
                        String sinsert = "", c_L_NUM = "", c_ASKER = "", c_QUESTION = "", c_TIMESTAMP = "",c_CHAT_ANSWER = "", c_YN = "";


                        JSONArray jArray = json.getJSONArray("result");

                        // Each element must carry all six keys; getString throws JSONException on
                        // a missing one, the catch skips the rest of the loop, and the database is
                        // then left open without listshow running.
                        for(int i = 0;i<jArray.length();i++)
                        {
                            c_L_NUM  = jArray.getJSONObject(i).getString("C_L_NUM");
                            c_ASKER = jArray.getJSONObject(i).getString("C_ASKER");
                            c_TIMESTAMP = jArray.getJSONObject(i).getString("C_TIMESTAMP");
                            c_CHAT_ANSWER = jArray.getJSONObject(i).getString("C_CHAT_ANSWER");



                            sinsert = "insert into exportlist(C_L_NUM,C_ASKER,C_QUESTION,C_TIMESTAMP,C_CHAT_ANSWER,C_YN) values(?,?,?,?,?,?);";
                            // Bound arguments keep quotes or other SQL characters in the server
                            // text from breaking the statement. Column order here fixes the cursor
                            // indexes that listshow reads.
                            mydb.execSQL(sinsert, new Object[]{c_L_NUM, c_ASKER, jArray.getJSONObject(i).getString("C_QUESTION"),
                                    c_TIMESTAMP, c_CHAT_ANSWER, jArray.getJSONObject(i).getString("C_YN")});

                        }

                        mydb.close();


                        listshow();
                    }

                } catch (JSONException e1) {
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)

            }

        });

    }     


    /**
     * Reads exportlist back into m_orders and attaches the matching adapter. The CREATE IF NOT
     * EXISTS lets it run even before any fetch has made the table.
     */
    public void listshow()
    {
        SQLiteDatabase mydb = openOrCreateDatabase("xid_menu", Activity.MODE_PRIVATE,
                null);

        if(m_orders!=null)
            m_orders.clear();

        mydb.execSQL("CREATE TABLE if not exists exportlist(sun INTEGER PRIMARY KEY AUTOINCREMENT,C_L_NUM TEXT,C_ASKER TEXT,C_QUESTION TEXT,C_TIMESTAMP TEXT,C_CHAT_ANSWER TEXT,C_YN TEXT)");
        // C_L_NUM is a TEXT column, so sorting is by string, not by number: values "9" and "10"
        // come out as "10" then "9".
        String scom = "select * from exportlist order by C_L_NUM";
        Cursor cur = mydb.rawQuery(scom, null);

        cur.moveToFirst();

        Feed itemn;

        for (int i = 0; i < cur.getCount(); i++) {

            // Column 0 is the autoincrement key and is skipped; columns 1 to 6 map in insert order
            // to C_L_NUM, C_ASKER, C_QUESTION, C_TIMESTAMP, C_CHAT_ANSWER and C_YN.
            itemn = new Feed(cur.getString(1), cur.getString(2), cur.getString(3),
                    cur.getString(4), cur.getString(5), cur.getString(6));


            // Overwritten on every row, so after the loop it holds the C_L_NUM of the last row in
            // sort order.
            lastpos = cur.getString(1);

            m_orders.add(itemn);
            cur.moveToNext();
        }

        // With no rows, one placeholder Feed is given to NoFeedAdapter so that exactly one
        // empty-state row appears; its values are never shown.
        if(cur.getCount() == 0)
        {

                m_ordersno = new ArrayList<Feed>(1);
                m_ordersno.clear();

                // placeholder row so the "no items" layout is shown
                Feed item = new Feed("1","1","1","1","1","1");
                m_ordersno.add(item);  

                m_adapterno = new NoFeedAdapter(getApplicationContext(), R.layout.nofeeditem, m_ordersno); 
                mylistview.setDividerHeight(0);
                mylistview.setAdapter(m_adapterno);
                m_adapterno.notifyDataSetChanged();


        }
        else
        {

               m_adapter = new FeedAdapter(getApplicationContext(), R.layout.researchitem, m_orders);
                mylistview.setDividerHeight(0);
                mylistview.setAdapter(m_adapter);
                m_adapter.notifyDataSetChanged();
           

        }

        cur.close();   


        mydb.close();


    }          



    /**
     * Holds one question row; the constructor's parameter order matches the exportlist columns 1
     * to 6 and the extras sent to the detail screen.
     */
    class Feed {

        private String C_L_NUM;
        private String C_ASKER;
        private String C_QUESTION;
        private String C_TIMESTAMP;
        private String C_CHAT_ANSWER;
        private String C_YN;





        public Feed(String C_L_NUM, String C_ASKER, String C_QUESTION, String C_TIMESTAMP, String C_CHAT_ANSWER, String C_YN) {
            super();
            this.C_L_NUM = C_L_NUM;
            this.C_ASKER = C_ASKER;
            this.C_QUESTION = C_QUESTION;
            this.C_TIMESTAMP = C_TIMESTAMP;
            this.C_CHAT_ANSWER = C_CHAT_ANSWER;
            this.C_YN = C_YN;

        }

        public String getC_L_NUM() {
            return C_L_NUM;
        }

        public String getC_ASKER() {
            return C_ASKER;
        }

        public String getC_QUESTION() {
            return C_QUESTION;
        }

        public String getC_TIMESTAMP() {
            return C_TIMESTAMP;
        }

        public String getC_CHAT_ANSWER() {
            return C_CHAT_ANSWER;
        }


        public String getC_YN() {
            return C_YN;
        }

        public void setC_L_NUM(String c_L_NUM) {
            this.C_L_NUM = c_L_NUM;
        }

        public void setC_ASKER(String c_ASKER) {
            this.C_ASKER = c_ASKER;
        }

        public void setC_QUESTION(String c_QUESTION) {
            this.C_QUESTION = c_QUESTION;
        }

        public void setC_TIMESTAMP(String c_TIMESTAMP) {
            this.C_TIMESTAMP = c_TIMESTAMP;
        }

        public void setC_CHAT_ANSWER(String c_CHAT_ANSWER) {
            this.C_CHAT_ANSWER = c_CHAT_ANSWER;
        }

        public void setC_YN(String c_YN) {
            this.C_YN = c_YN;
        }

    }

    /**
     * Draws each question row from the list it shares with the activity, so clearing and refilling
     * m_orders changes what it shows.
     */
    private class FeedAdapter extends ArrayAdapter<Feed> {

        private ArrayList<Feed> items;


        public FeedAdapter(Context context, int textViewResourceId, ArrayList<Feed> items) {
            super(context, textViewResourceId, items);
            this.items = items;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            // A recycled row view is reused as-is and only inflated when none is passed in, so
            // every field set below must be set on every call to avoid stale text.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);


                v = vi.inflate(R.layout.gnoticeitem, null);
            }
            Feed o = items.get(position);
            if (o != null) {


                TextView tt = (TextView) v.findViewById(R.id.idtext);
                TextView tta = (TextView) v.findViewById(R.id.titlemtext);
                TextView tth = (TextView) v.findViewById(R.id.contentmtext);
                TextView ttc = (TextView) v.findViewById(R.id.date1);

               

                // The question is set here but the view is hidden; the visible copy goes to
                // contentmtext below.
                if (tta != null) {
                    tta.setVisibility(View.GONE);
                    tta.setText(o.getC_QUESTION());
                }
                if (tt != null) {

                    tt.setText("");
                }

                // C_YN decides the status label: "0" or null gives "미응답", and any other value, for
                // example "1" or "", gives "응답".
                if (ttc != null) {

                    if(o.getC_YN()!=null)
                    {
                        if (o.getC_YN().equals("0")) {
                            ttc.setText("미응답");
                        } else {
                            ttc.setText("응답");
                        }
                    }
                    else
                    {
                        ttc.setText("미응답");
                    }                    

                }
                if (tth != null) {
                    tth.setText(o.getC_QUESTION());
                }

            }
            return v;
        }

    }


  
    /**
     * Returns true when no network is connected, and shows the chmsg_str4 toast in that case;
     * false means a connection exists. When mobile info and its state are present, it returns true
     * only if both mobile and Wi-Fi are not CONNECTED, so mobile DISCONNECTED with Wi-Fi CONNECTED
     * gives false. When mobile info is missing, only Wi-Fi is checked. Any exception, such as a
     * missing Wi-Fi NetworkInfo, gives false.
     */
    public boolean get_internet() {
        try {
            ConnectivityManager cm = (ConnectivityManager) this
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if ((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null)
                    && (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                            .getState() != null)) {

                if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                        .getState() != NetworkInfo.State.CONNECTED
                        && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                        .getState() != NetworkInfo.State.CONNECTED) {

                    toastshow(getText(R.string.chmsg_str4).toString());

                    return true;
                } else {
                    return false;
                }

            } else {

                if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                    return false;
                } else {
                    toastshow(getText(R.string.chmsg_str4).toString());

                    return true;
                }

            }
        } catch (Exception e) {

            return false;
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the touch pass on to the view's normal handling.
        return false;
    }


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Taps are ignored unless the list shows the FeedAdapter, not the empty-state row.
            if (m_adapter == null || mylistview.getAdapter() != m_adapter) {
                return;
            }


            // Position maps straight to m_orders, because the real adapter has no extra header
            // rows.
            Feed item = m_adapter.getItem(position);

           
            // Each of the six Feed fields is sent as an extra under its column name, so the detail
            // screen gets the whole row without reading the database.
            Intent intent = new Intent(getApplicationContext(), Chatbot_Expert_Sang.class);
            intent.putExtra("C_L_NUM", item.getC_L_NUM());
            intent.putExtra("C_ASKER", item.getC_ASKER());
            intent.putExtra("C_QUESTION", item.getC_QUESTION());
            intent.putExtra("C_TIMESTAMP", item.getC_TIMESTAMP());
            intent.putExtra("C_CHAT_ANSWER", item.getC_CHAT_ANSWER());
            intent.putExtra("C_YN", item.getC_YN());



            startActivity(intent);
         
        }

    };

    /**
     * Ignores the Feed data and always draws the nofeeditem layout, one row for each placeholder
     * in its list.
     */
    private class NoFeedAdapter extends ArrayAdapter<Feed> {

        private ArrayList<Feed> items;


        public NoFeedAdapter(Context context, int textViewResourceId, ArrayList<Feed> items) {
            super(context, textViewResourceId, items);
            this.items = items;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);


                v = vi.inflate(R.layout.nofeeditem, null);
            }
            return v;
        }

    }



    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DEFAULT_PROGRESS_BAR: {
                dlgProgress = new ProgressDialog(Chatbot_Expert_List.this);
                dlgProgress.setMessage(getText(R.string.all_message3).toString());
                dlgProgress.setIndeterminate(true);
                dlgProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dlgProgress.setCancelable(true);
                return dlgProgress;

            }

            default:
                return super.onCreateDialog(id);
        }
    }


}
