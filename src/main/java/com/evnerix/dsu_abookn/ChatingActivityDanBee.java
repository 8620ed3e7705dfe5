/*
 * Runs a chatbot conversation screen. Each message, whether typed or picked from a reply button,
 * is shown at once, saved to a local SQLite table and posted as JSON to the chat-flow engine; the
 * reply, its session fields and its option buttons come back into the same list through showchat.
 * The message list, its adapter and the session fields live in static fields that the network
 * callbacks overwrite, so the next message continues from the latest response. A bot reply can be
 * forwarded to a chosen expert through getmng and pushmessage, whose form posts carry a body
 * passed through shinc.sencrypt, and getrequestall later writes the expert's answer into the
 * placeholder row. On resume, getrequestall runs first, then getchat reloads the rows marked with
 * readcnt "1", and only then getwelcome appends the greeting, which sets welcomechk so the chain
 * does not run again.
 */
package com.evnerix.dsu_abookn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatingActivityDanBee extends Activity {
    /**
     * The rows shown in the list, in display order; the adapter, the long-click listener, getmng
     * and pushmessage all use positions into this list. getchat replaces it with a new list and
     * showchat appends to it.
     */
    static ArrayList<Sitem>     m_orders1;
    /**
     * Experts from the latest getmng response, kept in the same order as the C_GB labels in the
     * selection dialog, so the index chosen there picks the matching entry in pushmessage.
     */
    static ArrayList<Jitem>     j_orders;
    /**
     * Option buttons built from the latest engine or welcome response; a new list is made for each
     * response, so earlier Sitem rows keep the list they were given.
     */
    static ArrayList<Btnitem>   b_orders;
    /**
     * Rebuilt by showchat and getchat on each call and set on mylistview1.
     */
    static subitemAdapter m_adapter1;
    static ListView mylistview1;
    static Button helpbutton,writeim,homebutton;
    /**
     * chatfsize is a text size in sp kept as a string and parsed where it is used. kduserid and
     * kdusernm come from the launching intent's extras in onResume.
     */
    static String mroomno,kduserid="",wcfnum,chatfsize="13",datetext,kdusernm="";
    /**
     * qno and cno hold the roomno of the question and of the bot reply chosen in pushmessage, read
     * back in its response callback. session_id, ins_id, intent_id, node_id and param_id are
     * copied from each engine or welcome response and sent back with the next message; onCreate
     * does not reset them, so a new screen in the same process starts with the previous values
     * until the welcome response replaces them.
     */
    static  String qno="0",cno="0",jno="0",ins_id="",intent_id="",session_id="",node_id="",param_id="";
    /**
     * One Toast is reused by toastshow, so a new message replaces the text of the one on screen
     * instead of queueing behind it.
     */
    static Toast t;
    static EditText redit;
    static String ref,lastchat,mroomsu;
    static TextView mtext;
    /**
     * Zero until a welcome response has been shown; onResume and getchat start the reload and the
     * greeting only while it is zero, and onCreate sets it back to zero.
     */
    static int welcomechk;
    kisa shinc;
    static String chatflow_id="";
    static String idstr="";

    public void toastshow(String str){
        if (t == null) {
            t = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        } else {
            t.setText(str);
        }
        t.show();

    }
    /**
     * Sets up the views, the home, help and send handlers and the chatbot table, and resets the
     * per-screen counters; loading the history and the greeting waits for onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);
        setContentView(R.layout.chating);
        mylistview1 = (ListView) findViewById(R.id.mlist);
        helpbutton=(Button)findViewById(R.id.backbutton);
        homebutton=(Button)findViewById(R.id.homebutton);
        writeim=(Button)findViewById(R.id.rokbutton);
        mtext=(TextView)findViewById(R.id.maintext);
        mroomno="0";
        ref="0";
        welcomechk=0;
        redit=(EditText)findViewById(R.id.replyedit);
        mylistview1.setOnItemLongClickListener(LitemClickListener);
        // 데이터를 넣은 리스트를 생성합니다.
        m_orders1 = new ArrayList<Sitem>();
        j_orders = new ArrayList<Jitem>();
        lastchat="0";
        // The table is created here so the first showchat or getchat query finds it; the same
        // statement is repeated before later uses, where it does nothing once the table exists.
        SQLiteDatabase db = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE if not exists chatbot(sun INTEGER PRIMARY KEY AUTOINCREMENT,roomno TEXT,suserid TEXT,susername TEXT,msg TEXT,dtime TEXT,readcnt TEXT)");
        db.close();
        homebutton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        helpbutton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
               // The help button sends the fixed text "help" through the normal send path, so it
               // appears as a user message and gets an engine reply like typed input.
               sendmessage("help",null);
            }
        });
        writeim.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The input must be 1 to 1000 characters long: an empty box only toasts, and 1001
                // characters are refused the same way.
                if(redit.getText().length()<1){
                    toastshow("내용을 입력해주세요");
                }else if(redit.getText().length()>1000){
                    toastshow("내용은 1000자이상 입력할수 없습니다.");
                }else{
                    // get_internet returns true when it finds no connection, so the message is
                    // sent only on false, which also covers the case where the check itself
                    // throws.
                    if(get_internet()){
                        toastshow(getText(R.string.chmsg_str4).toString());
                    }else{
                        sendmessage(redit.getText().toString(),null);
                    }
                }
            }
        });
        shinc=new kisa();
        IntentFilter callFilter = new IntentFilter("com.xidsys.xidstory_abook.chating.stucall");
        // Registration is limited to API 26 and later, the same condition onDestroy checks before
        // unregistering, so the two calls stay paired.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(XidCallReceiver, callFilter, Context.RECEIVER_NOT_EXPORTED);
        }

    }//onCreate
    /**
     * Shows and stores chatmsg as the user's row, then posts it with the session fields to
     * engine.do. intentid is null for typed text and for the help button, and is the option's
     * value when a reply button is pressed. The send button stays disabled until a response or a
     * failure arrives.
     */
    public void sendmessage(String chatmsg,String intentid){
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        String formatDate = sdfNow.format(date);
        //채팅내용화면에보여달기
        showchat("111",Xidstory_main.xidid,"",chatmsg,formatDate,"0",null);
        writeim.setEnabled(false);
        JSONObject jsonbot = new JSONObject();
        try {
            jsonbot.put("chatbot_id",getResources().getString(R.string.chatbot_id));
            jsonbot.put("input_sentence",chatmsg);
            // The session fields returned by the previous response are sent back so the engine
            // continues the same flow.
            jsonbot.put("session_id",session_id);
            jsonbot.put("intent_id",intentid);
            jsonbot.put("ins_id",ins_id);
            jsonbot.put("node_id",node_id);
            jsonbot.put("param_id",param_id);

            jsonbot.put("user_id",Xidstory_main.xidid);

        } catch (JSONException e) { e.printStackTrace(); }
        AsyncHttpClient client=new AsyncHttpClient();
        client.addHeader("Content-Type","application/json;charset=UTF-8");
        ByteArrayEntity resentity = null;
        try { resentity = new ByteArrayEntity(jsonbot.toString().getBytes("UTF-8")); }
        catch (UnsupportedEncodingException e) { e.printStackTrace(); }
        client.setUserAgent(Xidstory_main.useragentstr);
        client.post(getApplicationContext(), getResources().getString(R.string.chatflowurl) + "engine.do", resentity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // The button is re-enabled and the box cleared before parsing, so a malformed
                // response still leaves the screen ready for the next message.
                writeim.setEnabled(true);
                redit.setText("");
                String re="";
                try {
                    // The expected shape is responseSet.result with a result array, and the first
                    // entry's message is the reply. A missing key throws JSONException, which
                    // shows the general error toast and adds no bot row.
                    JSONObject jsonbot = new JSONObject(  new String(responseBody) );
                    JSONObject juresponseSet = jsonbot.getJSONObject("responseSet");
                   JSONObject juresult = juresponseSet.getJSONObject("result");
                    JSONArray jresult = juresult.getJSONArray("result");

                    re=jresult.getJSONObject(0).getString("message");


                    // These are stored before the reply is shown, so a button on this reply sends
                    // its intent id together with the updated session fields.
                    session_id= juresult.getString("session_id");
                    ins_id= juresult.getString("ins_id");
                    intent_id= juresult.getString("intent_id");
                    node_id= juresult.getString("node_id");
                    param_id= juresult.getString("param_id");
                    chatflow_id= juresult.getString("chatflow_id");

                    long now = System.currentTimeMillis();
                    Date date = new Date(now);
                    SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
                    String formatDate = sdfNow.format(date);
                    // The two clarification prompts carry their choices in another_result instead
                    // of optionList; any other reply takes its buttons from the first result's
                    // optionList, and an empty list gives a row with no buttons.
                    if(  (!re.equals("어떤 의미이신가요?"))  && (!re.equals("이런 의미이신가요?"))   ){
                        b_orders=new ArrayList<Btnitem>();
                        JSONArray optionList = jresult.getJSONObject(0).getJSONArray("optionList");
                        if(optionList.length()!=0){
                            for (int i = 0; i <  optionList.length(); i++) {
                                String id=optionList.getJSONObject(i).getString("id");
                                String type=optionList.getJSONObject(i).getString("type");
                                String label=optionList.getJSONObject(i).getString("label");
                                String value=optionList.getJSONObject(i).getString("value");
                                //아이템하나 만들어서 리스트에 넣기
                                Btnitem bbtnitem = new Btnitem(id,type,label,value);
                                b_orders.add(bbtnitem);
                            }
                        }

                    }else{
                        b_orders=new ArrayList<Btnitem>();
                        // Each candidate becomes a button labelled with its intent_alias and
                        // carrying its intent_id as value. Its type is the match rate text, which
                        // is neither "link" nor "call", so pressing it sends the alias with that
                        // intent id; for example alias "Library hours" with intent_id "I7" sends
                        // "Library hours" and "I7".
                        JSONArray another_result = juresult.getJSONArray("another_result");
                        if(another_result.length()!=0){
                            for (int i = 0; i <  another_result.length(); i++) {
                                String id=another_result.getJSONObject(i).getString("object_match_rate");
                                String type=another_result.getJSONObject(i).getString("object_match_rate");
                                String label=another_result.getJSONObject(i).getString("intent_alias");
                                String value=another_result.getJSONObject(i).getString("intent_id");
                                //아이템하나 만들어서 리스트에 넣기
                                Btnitem bbtnitem = new Btnitem(id,type,label,value);
                                b_orders.add(bbtnitem);
                            }
                        }

                    }
                    // The reply is stored under a sender id that is neither "admin" nor the user's
                    // id, so the adapter shows the expert-answer line on it. With readcnt "0" it
                    // is not reloaded by getchat unless pushmessage marks it.
                    showchat("111","홍길동","챗봇",re,formatDate,"0",b_orders);

                } catch (JSONException e) {
                    toastshow(getText(R.string.all_message1).toString());
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure only the button is re-enabled; the typed text stays in the box and no
                // bot row is added.
                writeim.setEnabled(true);
            }
        });
    }

    /**
     * Posts the chatbot id and a random parameter to welcome.do and shows the greeting as an
     * "admin" row with its option buttons. It also takes the session fields from the response, so
     * the first user message continues the greeting's flow.
     */
    public void getwelcome(){

        Log.e("log","welcome");


        JSONObject jsonbot = new JSONObject();
        try {
            jsonbot.put("chatbot_id",getResources().getString(R.string.chatbot_id));

            // Math.random() is below 1, so iran is 0 to 9; for example 0.73 gives 7, which is sent
            // as the string "7".
            int iran = (int)(Math.random()*10);

            JSONObject itemsObject1 = new JSONObject();
            itemsObject1.put("rvalue", Integer.toString(iran));
            jsonbot.put("parameters", itemsObject1);
        } catch (JSONException e) { e.printStackTrace(); }

        Log.e("보낸밧",jsonbot.toString());


        AsyncHttpClient client=new AsyncHttpClient();
        client.addHeader("Content-Type","application/json;charset=UTF-8");


        ByteArrayEntity resentity = null;
        try { resentity = new ByteArrayEntity(jsonbot.toString().getBytes("UTF-8")); }
        catch (UnsupportedEncodingException e) { e.printStackTrace(); }
        client.setUserAgent(Xidstory_main.useragentstr);
        client.post(getApplicationContext(), getResources().getString(R.string.chatflowurl) + "welcome.do", resentity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                writeim.setEnabled(true);
                redit.setText("");
                String re="";
                try {
                    JSONObject jsonbot = new JSONObject(  new String(responseBody) );
                    JSONObject juresponseSet = jsonbot.getJSONObject("responseSet");
                    JSONObject juresult = juresponseSet.getJSONObject("result");
                    JSONArray jresult = juresult.getJSONArray("result");

                    re=jresult.getJSONObject(0).getString("message");
                    session_id= juresult.getString("session_id");
                    ins_id= juresult.getString("ins_id");
                    intent_id= juresult.getString("intent_id");
                    node_id= juresult.getString("node_id");
                    param_id= juresult.getString("param_id");
                    chatflow_id= juresult.getString("chatflow_id");

                    long now = System.currentTimeMillis();
                    Date date = new Date(now);
                    SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
                    String formatDate = sdfNow.format(date);


                    // A greeting that comes back as one of the clarification prompts is shown as a
                    // request for more detail instead. Its buttons still come from optionList, not
                    // from another_result.
                    if(re.equals("어떤 의미이신가요?")){
                        re="좀 더 자세하게 말씀해 주세요";
                    }

                    if(re.equals("이런 의미이신가요?")){
                        re="좀 더 자세하게 말씀해 주세요";
                    }


                    b_orders=new ArrayList<Btnitem>();
                    JSONArray optionList = jresult.getJSONObject(0).getJSONArray("optionList");
                    if(optionList.length()!=0){
                        for (int i = 0; i <  optionList.length(); i++) {
                            String id=optionList.getJSONObject(i).getString("id");
                            String type=optionList.getJSONObject(i).getString("type");
                            String label=optionList.getJSONObject(i).getString("label");
                            String value=optionList.getJSONObject(i).getString("value");
                            //아이템하나 만들어서 리스트에 넣기
                            Btnitem bbtnitem = new Btnitem(id,type,label,value);
                            b_orders.add(bbtnitem);
                        }
                    }



                    // Shown as "admin", so the adapter hides its expert-answer line and the
                    // long-click listener ignores it.
                    showchat("111","admin","챗봇",re,formatDate,"0",b_orders);
                    // The greeting is counted only after a parsed response, so a failed or
                    // malformed welcome leaves welcomechk at zero and the next resume tries the
                    // reload and the greeting again.
                    welcomechk++;
                } catch (JSONException e) {
                    toastshow(getText(R.string.all_message1).toString());
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    public String gettodayall(){

        String re="";

        SQLiteDatabase db = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
        Cursor c1 = db.rawQuery("select sdcode,count(*) from roll_book_subject_stu where sgubun='rollbook' group by sdcode  order by sweek,sstarttime", null);

        c1.moveToFirst();


        for(int i=0;i<c1.getCount();i++){
            Cursor c2= db.rawQuery("select scode,sname,sweek ,sstarttime,sendtime,sclass,sdcode,sno,policy,detail from roll_book_subject_stu where sgubun='rollbook' and sdcode='"+c1.getString(0)+"' order by sweek,sstarttime", null);
            c2.moveToFirst();
            String sname="";
            String stime="";
            String etime="";
            if(c2.getCount()==1){
                stime=c2.getString(3).substring(0,2)+":"+c2.getString(3).substring(2,4);
                etime=c2.getString(4).substring(0,2)+":"+c2.getString(4).substring(2,4);
                re+=c2.getString(1)+"("+stime+"~"+etime+")\n";
            }else{
                sname=c2.getString(1);
                stime=c2.getString(3).substring(0,2)+":"+c2.getString(3).substring(2,4);
                for(int j=0;j<c2.getCount();j++){
                    etime=c2.getString(4).substring(0,2)+":"+c2.getString(4).substring(2,4);
                    c2.moveToNext();
                }
                re+=sname+"("+stime+"~"+etime+")\n";
            }

            c2.close();
            c1.moveToNext();
        }
        c1.close();
        db.close();

        return re;

    }

    /**
     * Rebuilds the list from the stored rows whose readcnt is "1", in insertion order: the expert
     * placeholders and the question and reply rows pushmessage linked to them. Other rows are not
     * reloaded. It then asks for the greeting while welcomechk is zero, so the greeting follows
     * the restored rows.
     */
    public void getchat() {
        //어댑터 변경후 로딩
        m_orders1 = new ArrayList<ChatingActivityDanBee.Sitem>();
        SQLiteDatabase db = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE if not exists chatbot(sun INTEGER PRIMARY KEY AUTOINCREMENT,roomno TEXT,suserid TEXT,susername TEXT,msg TEXT,dtime TEXT,readcnt TEXT)");
        Cursor c1 = db.rawQuery("select * from chatbot where readcnt='1' order by sun", null);
        c1.moveToFirst();
        if(c1.getCount()==0){
            long now = System.currentTimeMillis();
            Date date = new Date(now);
            SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
            String formatDate = sdfNow.format(date);

        }else{
            for(int i=0;i<c1.getCount();i++){
                // Columns 1 to 6 are roomno, suserid, susername, msg, dtime and readcnt; column 0,
                // the autoincrement sun, is skipped, and restored rows get no buttons.
                Sitem sr = new Sitem(c1.getString(1), c1.getString(2), c1.getString(3), c1.getString(4), c1.getString(5), c1.getString(6),null);
                m_orders1.add(sr);
                c1.moveToNext();
            }
            // With no restored rows the adapter is not set here; the first showchat call sets it
            // instead.
            m_adapter1 = new subitemAdapter(getApplicationContext(), R.layout.chatitem, m_orders1);
            mylistview1.setAdapter(m_adapter1);
            m_adapter1.notifyDataSetChanged();
            if (m_adapter1.getCount() != 0) {
                mylistview1.setSelection(m_adapter1.getCount() - 1);

            }
        }
        c1.close();
        db.close();

        if(welcomechk==0){
            getwelcome();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the receiver is only registered on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.unregisterReceiver(this.XidCallReceiver);
        }
    }
    /**
     * finish is overridden so that closing through it, as the home button does, plays the
     * slide-out animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_slide_in_top, R.anim.anim_slide_out_top);
    }
    /**
     * Asks the server for all of this user's expert requests and, for each answered one, writes
     * the answer into its stored placeholder before the list is reloaded. getchat runs on success,
     * on a parse error and on failure, so the history and the greeting load whatever the server
     * returns.
     */
    public void getrequestall(){
        String url = getResources().getString(R.string.chatboturl) + "c_request_list_all";
        // 비동기 방식
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        JSONObject jsonobj = new JSONObject();
        try { jsonobj.put("c_asker",Xidstory_main.xidid); } catch (JSONException e) { e.printStackTrace(); }
        String ikey = "";
        // The JSON body is passed through shinc.sencrypt and sent as the single form field ikey.
        try { ikey = shinc.sencrypt(jsonobj.toString()); } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
        params.put("ikey",ikey);
        client.setUserAgent(Xidstory_main.useragentstr);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String re="";
                // The body is passed through shinc.sdecryptutf; a null body leaves re empty, which
                // fails JSON parsing and falls through to getchat.
                if(responseBody!=null) {
                    try {
                        re=shinc.sdecryptutf(new String(responseBody));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                try{

                    JSONObject jresult = new JSONObject(  re );
                    String resultstr = jresult.getJSONObject("base").getString("msg");
                    if(resultstr.equals("OK")){
                        JSONArray templist = jresult.getJSONArray("result");
                        for(int i = 0; i < templist.length(); i++){
                                String C_YN =      templist.getJSONObject(i).getString("C_YN");
                                String CLNUM =      templist.getJSONObject(i).getString("C_L_NUM");
                                String orgmsg =      templist.getJSONObject(i).getString("C_MNG_ANSWER");
                            // C_YN "1" marks an answered request. C_L_NUM matches the susername
                            // pushmessage gave the placeholder, so only that request's "getanswer"
                            // row gets C_MNG_ANSWER as its text.
                            if(C_YN.equals("1")){
                                //메시지 글씨 바꾸기
                                SQLiteDatabase db = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
                                db.execSQL("CREATE TABLE if not exists chatbot(sun INTEGER PRIMARY KEY AUTOINCREMENT,roomno TEXT,suserid TEXT,susername TEXT,msg TEXT,dtime TEXT,readcnt TEXT)");
                                db.execSQL("update chatbot set msg=? where suserid=\"getanswer\" and susername=?", new Object[]{orgmsg, CLNUM});
                                db.close();

                            }

                        }
                    }
                    getchat();
                }catch(JSONException e ){
                    getchat();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                getchat();
            }
        });
    }
    /**
     * Fetches the expert list and lets the user pick one. pos is the list position of the bot
     * reply being forwarded and is passed to pushmessage together with the chosen index.
     */
    public void getmng(int pos){
        String url = getResources().getString(R.string.chatboturl) + "c_mng_list";
        // 비동기 방식
        final int pos2=pos;
        AsyncHttpClient client = new AsyncHttpClient();
        // Request 방식 Post
        client.setUserAgent(Xidstory_main.useragentstr);
        client.post(url,  null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String re="";
                if(responseBody!=null) {
                    try {
                        re=shinc.sdecryptutf(new String(responseBody));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                Log.e("전문가",re);
                try{
                    JSONObject jresult = new JSONObject(  re );
                    String resultstr = jresult.getJSONObject("base").getString("msg");
                    if(resultstr.equals("OK")){
                        // datas and j_orders are filled in the same loop, so index which in the
                        // dialog refers to j_orders.get(which). j_orders is cleared first so
                        // entries from an earlier list do not shift the indexes.
                        ArrayList<String> datas = new ArrayList<String>();
                        if(j_orders!=null){
                            j_orders.clear();
                        }
                        JSONArray jresult2 = jresult.getJSONArray("result");
                        for(int i=0; i<jresult2.length(); i++)
                        {
                            String C_GB= jresult2.getJSONObject(i).getString("C_GB");
                            String C_ID= jresult2.getJSONObject(i).getString("C_ID");
                            String C_NM= jresult2.getJSONObject(i).getString("C_NM");
                            //다 어레이리스트로 담기
                            Jitem sr = new Jitem(C_GB,C_ID,C_NM);
                            datas.add(C_GB);
                            j_orders.add(sr);
                        }

                        // Picking an item closes the dialog and sends the request at once; -1
                        // means no item is preselected.
                        final CharSequence[] items = datas.toArray(new CharSequence[datas.size()]);
                        new AlertDialog.Builder(ChatingActivityDanBee.this)
                                .setTitle("전문가를 선택하세요")
                                .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 이 후에 which 를 사용한 처리를 합니다.
                                        dialog.cancel();
                                        pushmessage(pos2,which);
                                    }
                                }).show();
                    }
                }catch(JSONException e ){
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }//get

    /**
     * Sends the question at pos-1 and the bot reply at pos to the chosen expert, so pos must be at
     * least 1 and msno an index into j_orders. On an OK response it adds a "getanswer" placeholder
     * named by the request number C_L_NUM and links the two rows to it, both in the table and in
     * the list.
     */
    public void pushmessage(int pos,int msno){
        String url = getResources().getString(R.string.chatboturl) + "c_insert";
        // 비동기 방식
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        JSONObject jsonobj = new JSONObject();
        try {
            // The reply is the row at pos, and its question is taken as the row just above it.
            Sitem sa = m_orders1.get(pos);
            Sitem sq = m_orders1.get(pos-1);

            // Kept in static fields so the response callback can find the two rows by roomno.
            qno=sq.getroomno();
            cno=sa.getroomno();

            Jitem sj = j_orders.get(msno);

            jsonobj.put("c_asker",Xidstory_main.xidid);
            jsonobj.put("c_question",sq.getmsg());
            jsonobj.put("c_chat_answer",sa.getmsg());
            jsonobj.put("c_ask_to_id",sj.getC_ID());
            jsonobj.put("c_ask_to_nm",sj.getC_NM());
        } catch (JSONException e) { e.printStackTrace(); }
        String ikey = "";
        try { ikey = shinc.sencrypt(jsonobj.toString()); } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
        params.put("ikey",ikey);
        client.setUserAgent(Xidstory_main.useragentstr);
        client.post(url,  params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String re="";
                if(responseBody!=null) {
                    try {
                        re=shinc.sdecryptutf(new String(responseBody));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                Log.e("aa",re);
                try{
                    JSONObject jresult = new JSONObject(  re );
                    String resultstr = jresult.getJSONObject("base").getString("msg");
                    if(resultstr.equals("OK")){
                //화면에 표시하기
                        long now = System.currentTimeMillis();
                        Date date = new Date(now);
                        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
                        String formatDate = sdfNow.format(date);
                        //채팅내용화면에보여달기
                        String rnum=jresult.getJSONObject("result").getString("C_L_NUM");

                        // The placeholder uses suserid "getanswer", which the adapter draws with
                        // its own background and a delete action, and susername rnum, which
                        // getrequestall later matches; its readcnt "1" lets getchat reload it. For
                        // example, rnum "42" gives a row whose susername is "42".
                        showchat("111","getanswer",rnum,"전문가에게 답변을 요청하였습니다.\n"+formatDate,formatDate,"1",null);
                        SQLiteDatabase db = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
                        db.execSQL("CREATE TABLE if not exists chatbot(sun INTEGER PRIMARY KEY AUTOINCREMENT,roomno TEXT,suserid TEXT,susername TEXT,msg TEXT,dtime TEXT,readcnt TEXT)");
                        // Marks the question and reply rows this request was made for with readcnt
                        // "1", so getchat reloads them along with the placeholder, and gives them its
                        // request number as susername, so deleting the placeholder finds them.
                        db.execSQL("update chatbot set readcnt=\"1\",susername=? where roomno=? or roomno=?", new Object[]{rnum, qno, cno});
                        // The rows in the list get the same susername as their table rows, so
                        // deleting the placeholder also removes them from the list without a
                        // reload.
                        for(int i=0;i<m_orders1.size();i++){
                            if(m_orders1.get(i).getroomno().equals(qno)||m_orders1.get(i).getroomno().equals(cno))m_orders1.get(i).setsusername(rnum);
                        }

                        db.close();
                    }
                }catch(JSONException e ){
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }//insert

    /**
     * Takes the partner id and name from the launching intent's extras and shows the name as the
     * title; the reload chain runs only while the greeting has not been counted.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null) {
            String gubunstr = bundle.getString("gubun");
            String noinstr = bundle.getString("notice_num");
            String useridstr = bundle.getString("userid");
            String usernmstr = bundle.getString("usernm");
            kdusernm=usernmstr;
            mtext.setText(usernmstr);
            kduserid = useridstr;
        }
        if(welcomechk==0){
            getrequestall();
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data) ;
    }

    /**
     * Appends one row to the table and to the list, then scrolls to it. roomno is the table's row
     * count before the insert, so a table with 5 rows gives "5", and pushmessage matches rows by
     * this value. bbli becomes the row's buttons and is kept only in memory, so a reloaded row has
     * none.
     */
    public void showchat(String banswer,String userid,String username,String msg,String formatDate,String readcnt,ArrayList<Btnitem> bbli){

        //sql
        SQLiteDatabase db = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE if not exists chatbot(sun INTEGER PRIMARY KEY AUTOINCREMENT,roomno TEXT,suserid TEXT,susername TEXT,msg TEXT,dtime TEXT,readcnt TEXT)");
        Cursor c1 = db.rawQuery("select * from chatbot", null);
        c1.moveToFirst();
        String roomno = Integer.toString(c1.getCount());
        c1.close();
        db.execSQL("insert into chatbot(roomno,suserid,susername,msg,dtime,readcnt) values(?,?,?,?,?,?);", new Object[]{roomno, userid, username, msg, formatDate, readcnt});
        db.close();
        //showchat page
        Sitem sr = new Sitem(roomno,userid,username,msg,formatDate,readcnt,bbli);
        m_orders1.add(sr);
        // A new adapter is set on each call instead of notifying the old one, which redraws the
        // visible rows, including a pressed button's disabled state.
        m_adapter1 = new subitemAdapter(getApplicationContext(),R.layout.chatitem, m_orders1);
        mylistview1.setAdapter(m_adapter1);
        m_adapter1.notifyDataSetChanged();
        // Scrolls so the newest row, at index count-1, is visible; with 8 rows it selects index 7.
        if(m_adapter1.getCount()!=0)mylistview1.setSelection(m_adapter1.getCount()-1);

    }

    /**
     * One expert entry: C_GB is the text shown in the selection dialog, and C_ID and C_NM are sent
     * as the target id and name of a request.
     */
    class Jitem{
        private String C_GB;
        private String C_ID;
        private String C_NM;
        public Jitem(String cgb,String cid,String cnm) {
            C_GB = cgb;
            C_ID = cid;
            C_NM = cnm;
        }
        public String getC_GB(){ return C_GB;}
        public String getC_ID(){ return C_ID;}
        public String getC_NM(){ return C_NM;}
    }

    /**
     * One reply button: label is its text and also what gets sent, type picks the action ("link",
     * "call" or anything else for a message), and value is the URL, number or intent id.
     */
    class Btnitem{
        private String id;
        private String type;
        private String label;
        private String value;
        public Btnitem(String id,String type,String label,String value) {
            this.id = id;
            this.type = type;
            this.label = label;
            this.value = value;
        }
        public String getid(){ return id;}
        public String gettype(){ return type;}
        public String getlabel(){ return label;}
        public String getvalue(){ return value;}

    }

    /**
     * One chat row. suserid decides how it is drawn (the user's id, "admin", "getanswer" or any
     * other sender), susername links the question, reply and placeholder of one expert request,
     * and blist holds buttons only for rows shown in this session.
     */
    class Sitem{
        private String roomno;
        private String suserid;
        private String susername;
        private String msg;
        private String dtime;
        private String readcnt;
        private ArrayList<Btnitem> blist;
        /**
         * totcount records the row's button count. scnt is the index of the pressed button, -1
         * while none is pressed, and that button is drawn disabled.
         */
        private int totcount;
        private int scnt;
        public Sitem(String roomno, String suserid,String susername,String msg,String dtime,String readcnt,ArrayList<Btnitem> bli) {
            this.roomno = roomno;
            this.suserid = suserid;
            this.susername = susername;
            this.msg = msg;
            this.dtime = dtime;
            this.readcnt = readcnt;
            this.blist = bli;
            this.totcount=0;
            this.scnt=-1;
        }
        public String getroomno(){ return roomno;}
        public String getsuserid(){ return suserid;}
        public String getsusername(){ return susername; }
        public String getmsg(){ return msg; }
        public String getdtime(){ return dtime; }
        public String getreadcnt(){ return readcnt; }
        public ArrayList<Btnitem> getblist(){
            return blist;
        }
        public int gettotcount(){
            return totcount;
        }
        public int getscnt(){
            return scnt;
        }
        public void settotcount(int val){
            this.totcount=val;
        }
        public void setscnt(int val){
            this.scnt=val;
        }
        public void setsusername(String val){
            this.susername=val;
        }
    }

    /**
     * Draws rows from the list it is given, which is m_orders1 itself, so changes to m_orders1
     * show after notifyDataSetChanged.
     */
    private class subitemAdapter extends ArrayAdapter<Sitem> {
        private ArrayList<Sitem> items;
        public subitemAdapter(Context context, int textViewResourceId,ArrayList<Sitem> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }
        /**
         * A recycled view is reused, and every part that depends on the row is set again below,
         * including the buttons in the bubble.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            final Sitem item = items.get(position);
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Rows are inflated from chatitem3 regardless of the resource id given to the
                // constructor.
                v = vi.inflate(R.layout.chatitem3, null);
            }
            if (item != null) {
                final LinearLayout l1 = (LinearLayout) v.findViewById(R.id.lin_left);
                final LinearLayout l2 = (LinearLayout) v.findViewById(R.id.lin_right);
                final LinearLayout ltalk = (LinearLayout) v.findViewById(R.id.ltalkbox);

                // "getanswer" placeholders get their own bubble background here and, further down,
                // a different icon and a delete action instead of the expert request.
                if(item.getsuserid().equals("getanswer")){
                    ltalk.setBackgroundResource(R.drawable.chat_talk_sendbg3);
                }else{
                    ltalk.setBackgroundResource(R.drawable.chat_talk_sendbg2);
                }

                //보낸챗			오른쪽
                if(Xidstory_main.xidid.equals(item.getsuserid())){
                    l1.setVisibility(View.GONE);
                    l2.setVisibility(View.VISIBLE);
                }
                //받은챗			왼쪽 채팅내용
                else{
                    l2.setVisibility(View.GONE);
                    l1.setVisibility(View.VISIBLE);
                }
                final TextView talktext = (TextView) v.findViewById(R.id.talktext);
                final TextView rtalktext = (TextView) v.findViewById(R.id.rtalktext);
                final TextView errtext = (TextView) v.findViewById(R.id.errtext);
                final TextView exptext = (TextView) v.findViewById(R.id.exptext);
                LinearLayout expline = (LinearLayout) v.findViewById(R.id.expline);
                final ImageView proimage = (ImageView) v.findViewById(R.id.proimage);

                // With chatfsize "13", message text is 13 sp and the label lines are 12 sp.
                talktext.setTextSize(Integer.parseInt(chatfsize));
                rtalktext.setTextSize(Integer.parseInt(chatfsize));
                errtext.setTextSize(Integer.parseInt(chatfsize)-1);
                exptext.setTextSize(Integer.parseInt(chatfsize)-1);

                // The expert-answer line is hidden on the user's own rows and on admin rows, and
                // shown for every other sender, such as engine replies and placeholders.
                if(item.getsuserid().equals("admin")||Xidstory_main.xidid.equals(item.getsuserid())){
                    expline.setVisibility(View.GONE);
                }else{
                    expline.setVisibility(View.VISIBLE);
                }
                if(item.getsuserid().equals("getanswer")){
                    exptext.setText("삭제");
                }else{
                    exptext.setText("전문가답변");
                }


                exptext.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {

                        //삭제기능
                        if(m_orders1.size() >(position+1)){
                            // When the next row is a "getanswer" placeholder the tap does nothing;
                            // the last row has no next row and uses the dialogs in the outer else
                            // branch.
                            Sitem tempitem = m_orders1.get(position+1);
                            if(tempitem.getsuserid().equals("getanswer")){

                            }else{
                                // From here on the tapped row decides the action: a placeholder
                                // offers deletion, and any other row offers to forward it to an
                                // expert.
                                if(item.getsuserid().equals("getanswer")){
                                    AlertDialog.Builder alert_confirm = new AlertDialog.Builder(ChatingActivityDanBee.this);
                                    alert_confirm.setTitle("삭제").setMessage("해당내용을 삭제하시겠습니까?").setIcon(R.drawable.icon).setPositiveButton("삭제",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Deleting an answer placeholder also clears the
                                                    // question and the bot reply it was asked for, which
                                                    // pushmessage gave the placeholder's request number
                                                    // as susername, wherever they stand.
                                                    Sitem sr = m_orders1.get(position);


                                                    SQLiteDatabase db = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
                                                    db.execSQL("CREATE TABLE if not exists chatbot(sun INTEGER PRIMARY KEY AUTOINCREMENT,roomno TEXT,suserid TEXT,susername TEXT,msg TEXT,dtime TEXT,readcnt TEXT)");
                                                    db.execSQL("update chatbot set readcnt=\"0\" where susername=?", new Object[]{sr.getsusername()});
                                                    db.close();
                                                    // The rows are removed from the highest index down,
                                                    // so the indexes still to be checked point to the
                                                    // same items after each removal.
                                                    for(int i=m_orders1.size()-1;i>=0;i--){
                                                        if(m_orders1.get(i).getsusername().equals(sr.getsusername()))m_orders1.remove(i);
                                                    }
                                                    m_adapter1.notifyDataSetChanged();
                                                }
                                            }).setNegativeButton("취소",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }).show();
                                }else{
                                    // Confirming opens the expert list for this row through
                                    // getmng, which passes the position on to pushmessage.
                                    AlertDialog.Builder alert_confirm = new AlertDialog.Builder(ChatingActivityDanBee.this);
                                    alert_confirm.setTitle("담당직원(전문가) 문의").setMessage("해당내용을 담당직원(전문가)에게 문의하여 답변을 요청하시겠습니까?").setIcon(R.drawable.chatbot02).setPositiveButton("문의",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    //리스트뽑아오기
                                                    getmng(position);

                                                }
                                            }).setNegativeButton("취소",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            }).show();
                                }
                            }
                        }else{
                            //삭제기능
                            if(item.getsuserid().equals("getanswer")){
                                // The last row gets the same two choices, without the check on a
                                // following row.
                                AlertDialog.Builder alert_confirm = new AlertDialog.Builder(ChatingActivityDanBee.this);
                                alert_confirm.setTitle("삭제").setMessage("해당내용을 삭제하시겠습니까?").setIcon(R.drawable.icon).setPositiveButton("삭제",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Sitem sr = m_orders1.get(position);

                                                SQLiteDatabase db = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
                                                db.execSQL("CREATE TABLE if not exists chatbot(sun INTEGER PRIMARY KEY AUTOINCREMENT,roomno TEXT,suserid TEXT,susername TEXT,msg TEXT,dtime TEXT,readcnt TEXT)");
                                                db.execSQL("update chatbot set readcnt=\"0\" where susername=?", new Object[]{sr.getsusername()});
                                                db.close();
                                                for(int i=m_orders1.size()-1;i>=0;i--){
                                                    if(m_orders1.get(i).getsusername().equals(sr.getsusername()))m_orders1.remove(i);
                                                }
                                                m_adapter1.notifyDataSetChanged();
                                            }
                                        }).setNegativeButton("취소",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();
                            }else{
                                AlertDialog.Builder alert_confirm = new AlertDialog.Builder(ChatingActivityDanBee.this);
                                alert_confirm.setTitle("담당직원(전문가) 문의").setMessage("해당내용을 담당직원(전문가)에게 문의하여 답변을 요청하시겠습니까?").setIcon(R.drawable.chatbot02).setPositiveButton("문의",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                //리스트뽑아오기
                                                getmng(position);

                                            }
                                        }).setNegativeButton("취소",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).show();
                            }

                        }
                    }
                });

                // Placeholders get a separate icon image; both bitmaps are decoded each time a row
                // is bound.
                if(proimage!=null){
                    Bitmap bm00 = BitmapFactory.decodeResource(getResources(), R.drawable.chat_img_chatbot);
                    Bitmap bm01 = BitmapFactory.decodeResource(getResources(), R.drawable.chatbot03);
                    if(item.getsuserid().equals("getanswer")){
                        proimage.setImageBitmap(bm01);
                    }else{
                        proimage.setImageBitmap(bm00);
                    }
                }

                if(talktext!=null){
                    // Newlines become <br> because Html.fromHtml treats a raw newline as white
                    // space; Linkify then makes web, email, phone and map text in the bubble
                    // tappable.
                    String updatemsg = item.getmsg().replaceAll("\n", "<br>");
                    talktext.setText(Html.fromHtml(updatemsg));
                    Linkify.addLinks(talktext,Linkify.ALL);
                    talktext.setMovementMethod(LinkMovementMethod.getInstance());

                    // Both bubbles get the text, and the visibility set above decides which one is
                    // seen.
                    rtalktext.setText(Html.fromHtml(updatemsg));
                    Linkify.addLinks(rtalktext,Linkify.ALL);
                    rtalktext.setMovementMethod(LinkMovementMethod.getInstance());


                    // A recycled view may still hold the option buttons of the message it showed
                    // before; they are removed so the bubble holds just its text child.
                    if(ltalk.getChildCount()>1)ltalk.removeViews(1,ltalk.getChildCount()-1);
                    if(item.getblist()!=null){
                        // Buttons are added only while the bubble holds just its text child.
                        if(ltalk.getChildCount()==1){
                            // Buttons are created fresh on each bind and added after the text
                            // child, in the order of blist.
                            for(int i=0;i<item.getblist().size();i++){
                                Button bt = new Button(ChatingActivityDanBee.this);
                                bt.setText(item.getblist().get(i).getlabel());
                                bt.setTextColor(Color.parseColor("#ffffff"));
                                bt.setTextSize(Integer.parseInt(chatfsize));
                                bt.setSingleLine(true);
                                // After the second button is pressed scnt is 1, so the button at
                                // index 1 is drawn disabled and the others stay enabled.
                                if(item.getscnt()==i){
                                    bt.setEnabled(false);
                                }else{
                                    bt.setEnabled(true);
                                }

                                bt.setBackground(getResources().getDrawable(R.drawable.chat_btn));

                                final String gubun=item.getblist().get(i).gettype();
                                final String msg=item.getblist().get(i).getlabel();
                                final String intentid=item.getblist().get(i).getvalue();
                                final int scnt=i;
                                bt.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // "link" opens value as a URI, "call" opens the dialer
                                        // with "tel:" plus value, and any other type marks this
                                        // button as pressed and sends its label with value as the
                                        // intent id.
                                        if(gubun.equals("link")){
                                            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(intentid));
                                            startActivity(it);
                                        }else if(gubun.equals("call")){
                                            String uri = "tel:"+intentid;
                                            Intent it = new Intent(Intent.ACTION_DIAL,Uri.parse(uri));
                                            startActivity(it);
                                        }else{
                                            // scnt is set before sending because sendmessage's
                                            // showchat sets a new adapter, and that redraw shows
                                            // this button disabled.
                                            item.setscnt(scnt);
                                            sendmessage(msg,intentid);
                                        }
                                    }
                                });
                                ltalk.addView(bt);
                            }
                        }
                        item.settotcount(item.getblist().size());
                    }
                }//if
            }//if
            return v;
        }//getView

    }
    private BroadcastReceiver XidCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle aval=intent.getExtras();
            String gubun=aval.getString("gubun");
            gubun.equals(kdusernm);
        }
    };

    /**
     * Returns false when the mobile or Wi-Fi network is connected, and true, after the
     * no-connection toast, when neither is; any exception returns false, so the caller sends
     * anyway.
     */
    public boolean get_internet() {
        try {
            ConnectivityManager mConnect = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE) ;
            // The mobile network info is checked for null first, since a device without one
            // returns null; in that case only Wi-Fi decides.
            if(mConnect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)!=null && mConnect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()!=null){
                if (mConnect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()== android.net.NetworkInfo.State.CONNECTED || mConnect.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()== android.net.NetworkInfo.State.CONNECTED){
                    if (mConnect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()== android.net.NetworkInfo.State.CONNECTED || mConnect.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()== android.net.NetworkInfo.State.CONNECTED){
                        return false;
                    }else{
                        toastshow(getText(R.string.chmsg_str4).toString());
                        return true;
                    }
                }else{
                    toastshow(getText(R.string.chmsg_str4).toString());
                    return true;
                }
            }else if(mConnect.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()== android.net.NetworkInfo.State.CONNECTED){
                return false;
            }else{
                toastshow(getText(R.string.chmsg_str4).toString());
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * A long press on a bot reply past the first two rows offers to forward it to an expert; rows
     * from the user, admin rows and placeholders are ignored.
     */
    private AdapterView.OnItemLongClickListener LitemClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View v, final int pos, long id) {
            // Positions 0 and 1 are ignored, which also keeps pos-1 in pushmessage inside the
            // list.
            if(pos<=1){

        }else{



            Sitem sr = m_orders1.get(pos);
            if(sr.getsuserid().equals("getanswer")){

            }else if(sr.getsuserid().equals("admin")){

            }else{
                if(Xidstory_main.xidid.equals(sr.getsuserid())){

                }else{
                    AlertDialog.Builder alert_confirm = new AlertDialog.Builder(ChatingActivityDanBee.this);
                    alert_confirm.setTitle("담당직원(전문가) 문의").setMessage("해당내용을 담당직원(전문가)에게 문의하여 답변을 요청하시겠습니까?").setIcon(R.drawable.chatbot02).setPositiveButton("문의",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    //리스트뽑아오기

                                    getmng(pos);

                                }
                            }).setNegativeButton("취소",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                }
            }
        }
            // Returning true consumes the long press in every case, so no normal item click
            // follows it.
            return true;
        }
    };

}//main
