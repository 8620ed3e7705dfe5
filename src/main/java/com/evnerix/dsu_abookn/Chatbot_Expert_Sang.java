/*
 * Shows a chatbot question and the chatbot's answer received through intent extras, and lets the
 * user type and submit an expert answer through two chained POST requests. Pressing send calls
 * Login, which posts an encoded login payload as "ikey" and decodes the reply. Only when the
 * reply's base.msg is "OK" does it call postanswer, which sends the typed answer for the stored
 * C_L_NUM and closes the screen on "OK". Login must run first because it creates the cookie store
 * that postanswer reuses. The extras and views live in static fields, so every instance shares
 * them.
 */
package com.evnerix.dsu_abookn;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Chatbot_Expert_Sang extends Activity implements View.OnTouchListener {

	/**
	 * Dialog id matched in onCreateDialog to build the spinner dialog.
	 */
	final int DEFAULT_PROGRESS_BAR = 1;
	ProgressDialog dlgProgress;
	kisa shinc;
	/**
	 * These static fields keep the last extras received until a later launch overwrites them;
	 * C_L_NUM is sent as c_l_num when posting the answer.
	 */
	static String C_L_NUM ="";
	static String C_ASKER ="";
	static String C_QUESTION="";
	static String C_TIMESTAMP="";
	static String C_CHAT_ANSWER="";
	static String C_YN="";
	static TextView qtext;
	static TextView catext;
	static EditText atext;
	static Button backbutton;
	static Button sendbtn;
	
	public static PersistentCookieStore expertcookiestore;
	/**
	 * A single Toast is shared so that a new message replaces the text on screen instead of
	 * queuing another toast.
	 */
	static Toast t =null;
	public void toastshow(String s1)
	{
		// The first call creates the toast with this activity as its context; later calls only
		// change its text, even from a newer instance.
		if(t==null)
			t = Toast.makeText(Chatbot_Expert_Sang.this, s1, Toast.LENGTH_SHORT);
		else
			t.setText(s1);
		
		t.show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.expertsang);

		qtext = (TextView) findViewById(R.id.qtext);
		catext = (TextView) findViewById(R.id.catext);
		atext = (EditText) findViewById(R.id.atext);
		backbutton = (Button) findViewById(R.id.backbutton);
		sendbtn = (Button) findViewById(R.id.sendbtn);
		shinc = new kisa();
		backbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});	
		
		sendbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Login();
			}
		});	
		
		// Without extras the static fields keep their earlier values, or "" on first launch, and
		// both labels keep their layout text.
		Bundle extras = getIntent().getExtras(); //PUT데이터 가져오기
		if (extras != null) {
			C_L_NUM = extras.getString("C_L_NUM");
			C_ASKER = extras.getString("C_ASKER");
			C_QUESTION = extras.getString("C_QUESTION");
			C_TIMESTAMP = extras.getString("C_TIMESTAMP");
			C_CHAT_ANSWER = extras.getString("C_CHAT_ANSWER");
			C_YN = extras.getString("C_YN");
			qtext.setText("질문 :"+C_QUESTION);
			catext.setText("챗봇답변 :"+C_CHAT_ANSWER);
		}
}
	

/////////////////////////////////// Chat///////////////////////////////////

	public void onResume() {
		super.onResume();
	};

	public void Login() {

		// The endpoint is the chatboturl string resource with the path appended, so the resource
		// must end where the path can follow.
		String loadurl = getResources().getString(R.string.chatboturl)+"c_mng_login";
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		JSONObject jObject1 = new JSONObject();

		try {
			jObject1.put("userid", Xidstory_main.xidid);
			jObject1.put("usernm", Xidstory_main.xidpass);
			jObject1.put("device_gb", "Android");
			jObject1.put("device_id", Xidstory_main.did);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// If encoding throws, msg stays empty and the request is still sent with that value.
		String msg = "";
		try {
			msg = shinc.sencrypt(jObject1.toString());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		params.put("ikey", msg);

		try {
			client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
			// The cookie store is kept in a static field so that postanswer sends the same cookies
			// that this login response sets.
			expertcookiestore = new PersistentCookieStore(getApplicationContext());
			client.setCookieStore(expertcookiestore);
		} catch (Exception e) {
		};
		client.setUserAgent(Xidstory_main.useragentstr);	
		client.post(loadurl, params, new AsyncHttpResponseHandler() {
			
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String text = "";
				// A null body leaves text empty; new JSONObject("") then throws JSONException,
				// which shows the generic all_message1 toast.
				if (responseBody != null) {
					try {
						text = shinc.sdecrypt(new String(responseBody));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				try {
					JSONObject object = new JSONObject(text);
					JSONObject baseobj = object.getJSONObject("base");
					String msg = baseobj.getString("msg");
					// "OK" chains straight into posting the answer; any other msg only shows the
					// not-registered toast.
					if(msg.equals("OK")){////////////////////OK
						postanswer();						
					}else{
						toastshow("전문가로 등록 되어있지 않습니다.");
					}
				} catch (JSONException e) {
					toastshow(getText(R.string.all_message1).toString());
				}
			}
			
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}
		});
	}

	public void postanswer() {

		String loadurl = getResources().getString(R.string.chatboturl)+"c_answer";
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		JSONObject jObject1 = new JSONObject();

		
		try {
			jObject1.put("userid", Xidstory_main.xidid);
			jObject1.put("c_l_num", C_L_NUM);
			// The Editable is stored as is and written out as its current text when the object is
			// serialized.
			jObject1.put("c_mng_answer", atext.getText());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String msg = "";
		try {
			msg = shinc.sencrypt(jObject1.toString());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		params.put("ikey", msg);

		try {
			client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Uses the store assigned in Login, so calling postanswer without a prior Login sends no
		// cookie store from this screen.
		client.setCookieStore(expertcookiestore);
		client.setUserAgent(Xidstory_main.useragentstr);	
		
		client.post(loadurl, params, new AsyncHttpResponseHandler() {
			
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
				String text = "";
				if (responseBody != null) {
					try {
						text = shinc.sdecrypt(new String(responseBody));
						
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				try {
					JSONObject object = new JSONObject(text);
					JSONObject baseobj = object.getJSONObject("base");
					String msg = baseobj.getString("msg");
					// Any msg other than "OK" leaves the screen open with no message.
					if(msg.equals("OK")){////////////////////OK
						toastshow("답변이 완료되었습니다.");
						finish();
					}
				} catch (JSONException e) {
					toastshow(getText(R.string.all_message1).toString());
				}
			}
			
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {

			}
		});
	}
	/////////////////////////////////// Chat///////////////////////////////////

	public boolean get_internet() {
		// 인터넷 연결 확인
		try {
			// Returns false when mobile or Wi-Fi is connected, and true after a toast when neither
			// is; any exception, such as a missing Wi-Fi entry, falls through to false.
			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
				if (manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() != null) {
					// With a mobile state present, either network being CONNECTED counts as
					// online.
					if (manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
							|| manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

						return false;
					} else {
						toastshow(getText(R.string.chmsg_str4).toString());
						return true;
					}
				} else {
					if (manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

						return false;
					} else {
						toastshow(getText(R.string.chmsg_str4).toString());
						return true;
					}
				}
			} else {
				// No mobile network info at all, so only the Wi-Fi state decides the result.
				if (manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
					return false;
				} else {
					toastshow(getText(R.string.chmsg_str4).toString());
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Show Dialog
	*/	
	protected Dialog onCreateDialog(int id) 
	{
		 // Only id 1 (DEFAULT_PROGRESS_BAR) builds a cancelable, indeterminate spinner; any other
		 // id is passed on to the superclass.
		 switch ( id ) 
		 {
		 	case DEFAULT_PROGRESS_BAR:
		     {
		    	 dlgProgress = new ProgressDialog( this );
		    	 dlgProgress.setMessage(getText(R.string.all_message3).toString());
		    	 dlgProgress.setIndeterminate(true);
		    	 dlgProgress.setProgressStyle( ProgressDialog.STYLE_SPINNER );
		    	 dlgProgress.setCancelable(true);
		    	 return dlgProgress;
		     }
		 }
		 return super.onCreateDialog( id );
	}

@Override
public boolean onTouch(View v, MotionEvent event) {
	// Returning false does not consume the touch, so the view's normal handling still runs.
	return false;
}
	
	
}
