/*
 * Shows the user's classes for the current week in two forms: a scrolling list and a
 * Monday-to-Friday time grid. The data is fetched once, when the window first gains focus.
 * listshowtimetable posts to the timetable endpoint, passes the body through shinc.sdecrypt, and
 * keeps each course's dated sessions that fall in this calendar week, writing them to the SQLite
 * table newtimetable and collecting them as Feed rows for FeedAdapter. timetable_refresh then
 * reads newtimetable back, merges sessions that share a key into one span per day, and lays the
 * spans out with addsay spacers and addtime blocks. The grid must be built after layout, because
 * block heights are scaled from col1's measured height.
 */
package com.evnerix.dsu_abookn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class timetable3 extends Activity implements View.OnTouchListener {
	/**
	 * Static, so the last fetched rows and the adapter outlive this activity instance; the list is
	 * rebuilt from scratch on each successful response.
	 */
	static ArrayList<Feed> m_orders;
	static FeedAdapter m_adapter;
	static ListView mylistview;
	static ScrollView scr1;

	LinearLayout col1,col2,col3,col4,col5;
	LinearLayout mainlinear;
	LinearLayout centermainline,yline;
	LinearLayout centermainline2;
	LinearLayout centermainline3;

	static ImageButton backbutton;
	/**
	 * Guards onWindowFocusChanged so the fetch and grid build run once per onCreate; it is reset
	 * to 0 there and set to 1 after the first focus event.
	 */
	static int startchk=0;
	static Button homebutton;

	private LinearLayout container;
	/**
	 * Colour index for grid blocks, cycled 1..15 by addtime; being static, the sequence continues
	 * across days and across activity instances instead of restarting at 1.
	 */
	static int imgsun;

	/**
	 * Static, so the chosen view, "list" or "grid", carries over when the activity is recreated in
	 * the same process.
	 */
	static String viewstyle="list";
	Handler bthandler;
	TextView text1011,text1022,text1033,text1044,text1055;
	TextView text001,text002,text003,text004,text005,text006,text007,text008,text009,text010;
	TextView text011,text012,text013,text014,text015,text016,text017,text018,text019,text020;
	TextView text021,text022,text023,text024,text025,text026,text027,text028,text029,text030;
	TextView text031,text032;
	TextView text101,text102,text103,text104,text105,text106,text107,text108,text109,text110,text111;

	kisa shinc;

	Toast t=null; 
	/**
	 * Reuses one Toast so a new message replaces the text of the visible one instead of queuing
	 * behind it.
	 */
	public void toastshow(String msg){
		if(t==null){
			t=Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		}else{
			t.setText(msg);
		}
		t.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timetableview2);

		centermainline= (LinearLayout)findViewById(R.id.centermainline);
		mainlinear=(LinearLayout) findViewById(R.id.mainlinear);
		yline=(LinearLayout) findViewById(R.id.yline);
		col1= (LinearLayout)findViewById(R.id.col1);
		col2= (LinearLayout)findViewById(R.id.col2);
		col3= (LinearLayout)findViewById(R.id.col3);
		col4= (LinearLayout)findViewById(R.id.col4);
		col5= (LinearLayout)findViewById(R.id.col5);

		backbutton=(ImageButton) findViewById(R.id.backbutton);
		homebutton=(Button) findViewById(R.id.homebutton);
		scr1=(ScrollView) findViewById(R.id.scr1);
		mylistview=(ListView) findViewById(R.id.mlist);
		container = (LinearLayout)findViewById(R.id.centermainline3);
		centermainline2=(LinearLayout)findViewById(R.id.centermainline2);
		centermainline3=(LinearLayout)findViewById(R.id.centermainline3);

		text1011=(TextView)findViewById(R.id.text1011);
		text1022=(TextView)findViewById(R.id.text1022);
		text1033=(TextView)findViewById(R.id.text1033);
		text1044=(TextView)findViewById(R.id.text1044);
		text1055=(TextView)findViewById(R.id.text1055);

		// Each weekday header gets its label plus this week's date; getCurWeek returns MMdd, which
		// is split here into "MM/dd", so "0304" displays as "03/04".
		text1011.setText(this.getText(R.string.sub3_string1).toString()+"\n"+getCurWeek(1).substring(0, 2)+"/"+getCurWeek(1).substring(2, 4));
		text1022.setText(this.getText(R.string.sub3_string2).toString()+"\n"+getCurWeek(2).substring(0, 2)+"/"+getCurWeek(2).substring(2, 4));
		text1033.setText(this.getText(R.string.sub3_string3).toString()+"\n"+getCurWeek(3).substring(0, 2)+"/"+getCurWeek(3).substring(2, 4));
		text1044.setText(this.getText(R.string.sub3_string4).toString()+"\n"+getCurWeek(4).substring(0, 2)+"/"+getCurWeek(4).substring(2, 4));
		text1055.setText(this.getText(R.string.sub3_string5).toString()+"\n"+getCurWeek(5).substring(0, 2)+"/"+getCurWeek(5).substring(2, 4));

		text001=(TextView)findViewById(R.id.text001);
		text002=(TextView)findViewById(R.id.text002);
		text003=(TextView)findViewById(R.id.text003);
		text004=(TextView)findViewById(R.id.text004);
		text005=(TextView)findViewById(R.id.text005);
		text006=(TextView)findViewById(R.id.text006);
		text007=(TextView)findViewById(R.id.text007);
		text008=(TextView)findViewById(R.id.text008);
		text009=(TextView)findViewById(R.id.text009);
		text010=(TextView)findViewById(R.id.text010);
		text011=(TextView)findViewById(R.id.text011);
		text012=(TextView)findViewById(R.id.text012);
		text013=(TextView)findViewById(R.id.text013);
		text014=(TextView)findViewById(R.id.text014);
		text015=(TextView)findViewById(R.id.text015);
		text016=(TextView)findViewById(R.id.text016);
		text017=(TextView)findViewById(R.id.text017);
		text018=(TextView)findViewById(R.id.text018);
		text019=(TextView)findViewById(R.id.text019);
		text020=(TextView)findViewById(R.id.text020);
		text021=(TextView)findViewById(R.id.text021);
		text022=(TextView)findViewById(R.id.text022);
		text023=(TextView)findViewById(R.id.text023);
		text024=(TextView)findViewById(R.id.text024);
		text025=(TextView)findViewById(R.id.text025);
		text026=(TextView)findViewById(R.id.text026);
		text027=(TextView)findViewById(R.id.text027);
		text028=(TextView)findViewById(R.id.text028);
		text029=(TextView)findViewById(R.id.text029);
		text030=(TextView)findViewById(R.id.text030);
		text031=(TextView)findViewById(R.id.text031);
		text032=(TextView)findViewById(R.id.text032);

		text101=(TextView)findViewById(R.id.text101);
		text102=(TextView)findViewById(R.id.text102);
		text103=(TextView)findViewById(R.id.text103);
		text104=(TextView)findViewById(R.id.text104);
		text105=(TextView)findViewById(R.id.text105);
		text106=(TextView)findViewById(R.id.text106);
		text107=(TextView)findViewById(R.id.text107);
		text108=(TextView)findViewById(R.id.text108);
		text109=(TextView)findViewById(R.id.text109);
		text110=(TextView)findViewById(R.id.text110);
		text111=(TextView)findViewById(R.id.text111);


		// Half-hour labels for the grid's vertical axis, 32 rows from 08:00 to 23:30, matching the
		// 08:00 to 24:00 span that the grid blocks are scaled to.
		text001.setText("08:00");text002.setText("08:30");text003.setText("09:00");text004.setText("09:30");text005.setText("10:00");
		text006.setText("10:30");text007.setText("11:00");text008.setText("11:30");text009.setText("12:00");text010.setText("12:30");
		text011.setText("13:00");text012.setText("13:30");text013.setText("14:00");text014.setText("14:30");text015.setText("15:00");
		text016.setText("15:30");text017.setText("16:00");text018.setText("16:30");text019.setText("17:00");text020.setText("17:30");
		text021.setText("18:00");text022.setText("18:30");text023.setText("19:00");text024.setText("19:30");text025.setText("20:00");
		text026.setText("20:30");text027.setText("21:00");text028.setText("21:30");text029.setText("22:00");text030.setText("22:30");
		text031.setText("23:00");text032.setText("23:30");

		// Period captions, each with its start time; text104 holds only a time and no period name.
		text101.setText("Z교시\n08:10");
		text102.setText("A교시\n09:30");
		text103.setText("B교시\n11:00");
		text104.setText("12:30\n");
		text105.setText("C교시\n13:30");
		text106.setText("D교시\n15:00");
		text107.setText("E교시\n16:30");
		text108.setText("F교시\n18:00");
		text109.setText("G교시\n19:30");
		text110.setText("H교시\n21:00");
		text111.setText("I교시\n22:30");

		// Any message received clears queued messages with what 0; nothing in this class posts to
		// this handler.
		bthandler = new Handler() {
			public void handleMessage(Message msg) {
				bthandler.removeMessages(0);
			}
		};

		backbutton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				timetable3.this.finish();
			}
		});

		// Flips the static viewstyle, switches the button label between chmsg_str64 and
		// chmsg_str65, and shows exactly one of the grid container (centermainline2) and the list
		// container (centermainline3).
		homebutton.setOnClickListener(new View.OnClickListener(){ 
			public void onClick(View v){
				if(viewstyle.equals("grid")){
					viewstyle="list";
					homebutton.setText(getText(R.string.chmsg_str64).toString());
					centermainline2.setVisibility(viewstyle.equals("list")?View.GONE:View.VISIBLE);
					centermainline3.setVisibility(viewstyle.equals("list")?View.VISIBLE:View.GONE);
				}else{
					viewstyle="grid";
					homebutton.setText(getText(R.string.chmsg_str65).toString());
					centermainline2.setVisibility(viewstyle.equals("list")?View.GONE:View.VISIBLE);
					centermainline3.setVisibility(viewstyle.equals("list")?View.VISIBLE:View.GONE);
				}
			}
		});

		// Opens in the view last chosen; in list mode the grid stays invisible, as the layout has it.
		if(viewstyle.equals("grid")){
			homebutton.setText(getText(R.string.chmsg_str65).toString());
			centermainline2.setVisibility(View.VISIBLE);
			centermainline3.setVisibility(View.GONE);
		}

		// startchk is reset here so the first focus event after each creation rebuilds the data,
		// even if the static value is still 1 from an earlier instance.
		shinc=new kisa();
		startchk=0;
	}

	/**
	 * The fetch starts on the first focus event rather than in onCreate because addsay and addtime
	 * read col1.getHeight(), which is only non-zero once layout has run.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if(startchk==0){
			Log.e("col1",Integer.toString(col1.getHeight()));
			// Makes the grid area 1.6 times the height of mainlinear so it overflows and scr1
			// scrolls; for example, a 1000 px mainlinear gives a 1600 px grid.
			LinearLayout.LayoutParams myline = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(mainlinear.getHeight()*1.6)); 
			centermainline.setLayoutParams(myline);
			listshowtimetable();
			startchk=1;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Returns the MMdd date of the given weekday (1 is Monday, 7 is Sunday) within the current
	 * Calendar week; for example, on a Friday, mode 3 returns the date two days earlier. Which
	 * week counts as current follows Calendar's first day of week for the default locale, so in a
	 * Sunday-first locale mode 7 gives the Sunday that opens the week. Any other mode leaves
	 * today's date.
	 */
	public static String getCurWeek(int mode){
		SimpleDateFormat sdf = new SimpleDateFormat("MMdd");
		Calendar tempdate = Calendar.getInstance();
		switch(mode){
		case 1:tempdate.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);break;
		case 2:tempdate.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);break;
		case 3:tempdate.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);break;
		case 4:tempdate.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);break;
		case 5:tempdate.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);break;
		case 6:tempdate.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);break;
		case 7:tempdate.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);break;
		}
		return sdf.format(tempdate.getTime()); 
	}
	
	/**
	 * Fetches and stores this week's timetable, and does nothing when get_internet reports no
	 * connection. Results arrive asynchronously in onSuccess, which fills newtimetable and
	 * m_orders and then draws the grid and the list.
	 */
	public void listshowtimetable(){
		if(get_internet())return;
		String httpurl=Xidstory_main.MainURL(getApplicationContext(),"")+"timetable";
		// Users with studentgubun 2 are sent to the professor endpoint; everyone else uses the
		// plain timetable endpoint.
		if(Xidstory_main.studentgubun==2){
			httpurl=Xidstory_main.MainURL(getApplicationContext(),"")+"timetable_for_professor";
		}
		AsyncHttpClient client = new AsyncHttpClient();
		// Shares Xidstory_main's cookie store so the request carries the existing login session; a
		// request without a session comes back as xmsg "NoLogin".
		client.setCookieStore(Xidstory_main.myCookieStoremain);
		client.setTimeout(25000);
		client.setUserAgent(Xidstory_main.useragentstr);

		client.post(httpurl, null,new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String txt1="";
				if(response != null){
					try {
						// The raw body is passed through shinc.sdecrypt before JSON parsing; a
						// null body leaves txt1 empty.
						txt1=shinc.sdecrypt(new String(response));
					} catch (UnsupportedEncodingException e) {	e.printStackTrace();}
				}
				// An empty result shows an error toast, and the JSONObject constructor below then
				// throws, ending in the catch with neither the list nor the grid changed.
				if(txt1.equals(""))toastshow(getText(R.string.all_message1).toString());
				Log.e("timetable",txt1);
				try {
					JSONObject jsonObj = new JSONObject(txt1);
					JSONObject xidedu = jsonObj.getJSONObject("xidedu");
					String xmsg=xidedu.getString("xmsg");

					m_orders = new ArrayList<Feed>(1);
					if(m_orders!=null)m_orders.clear();
					// Opens the login screen in prelogin mode at most once per 10 seconds, using
					// the shared Xidstory_main.logouttime, so repeated NoLogin replies don't stack
					// login activities.
					if(xmsg.equals("NoLogin")){
						if(System.currentTimeMillis()-Xidstory_main.logouttime>10000){
							Xidstory_main.logouttime=System.currentTimeMillis();
							Intent intent = new Intent(timetable3.this.getApplicationContext(), loginActivity.class);
							intent.putExtra("mode", "prelogin");
							startActivity(intent);
						}
					}
					// Only an "Ok" reply rebuilds the table; its rollbook array holds one object
					// per course, with numbered session keys.
					if (xmsg.equals("Ok")){
						JSONArray sugang = jsonObj.getJSONArray("rollbook");
						int suctotal=sugang.length();

						SQLiteDatabase oxid_menu = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
						// Drops and recreates newtimetable on each successful fetch, so rows from
						// an earlier response never mix with the new ones.
						oxid_menu.execSQL("drop table if exists newtimetable");
						oxid_menu.execSQL("create table if not exists newtimetable(sun INTEGER PRIMARY KEY AUTOINCREMENT,sugang_code TEXT,sugang_name TEXT,professor_name TEXT,class_room TEXT,sugang_string_time TEXT,sugang_starttime TEXT,sugang_endtime TEXT,sugang_sub_code TEXT,day TEXT);");
						// Weekdays 1 to 6 (Monday to Saturday) are collected; Saturday rows reach
						// the list and the table, but timetable_refresh draws only days 1 to 5.
						for(int weekday=1;weekday<7;weekday++){
							// Per-day state: cnt numbers the merged spans, sugangcode_temp and
							// endtime remember the previous matched session, and compstr records
							// whether the day's first row has been emitted.
							int cnt=0;
							String sugangcode_temp="",sugangcode_temp2="";
							String dayname="";
							String compstr="";
							if(weekday==1)dayname=getText(R.string.timetable_string1).toString();
							if(weekday==2)dayname=getText(R.string.timetable_string2).toString();
							if(weekday==3)dayname=getText(R.string.timetable_string3).toString();
							if(weekday==4)dayname=getText(R.string.timetable_string4).toString();
							if(weekday==5)dayname=getText(R.string.timetable_string5).toString();
							if(weekday==6)dayname=getText(R.string.timetable_string6).toString();
							if(weekday==7)dayname=getText(R.string.timetable_string7).toString();
							int endtime=0;
							for(int i=0;i<suctotal;i++){
								// Session keys are probed as sugang_order_1_date through
								// sugang_order_19_date; missing numbers are skipped, so gaps in
								// the numbering are allowed.
								for(int j=1;j<20;j++){
									if(!sugang.getJSONObject(i).has("sugang_order_"+Integer.toString(j)+"_date"))continue;
									String d_temp="";
									String sstarttime=sugang.getJSONObject(i).getString("sugang_starttime");
									String setime=sugang.getJSONObject(i).getString("sugang_endtime");
									String sroom=sugang.getJSONObject(i).getString("class_room");

									d_temp=sugang.getJSONObject(i).getString("sugang_order_"+Integer.toString(j)+"_date");
									String tempdate=sugang.getJSONObject(i).getString("sugang_order_"+Integer.toString(j)+"_modify_date");
									String s_stime=sugang.getJSONObject(i).getString("sugang_order_"+Integer.toString(j)+"_modify_stime");
									String s_etime=sugang.getJSONObject(i).getString("sugang_order_"+Integer.toString(j)+"_modify_etime");
									String s_room=sugang.getJSONObject(i).getString("sugang_order_"+Integer.toString(j)+"_modify_room");
									// A modify_date of "00000000" keeps the scheduled date;
									// otherwise characters 4 to 7 of the modified date replace it,
									// giving the four-character form compared with getCurWeek.
									// Times of "0000" likewise keep the scheduled start and end.
									d_temp=tempdate.equals("00000000")?d_temp:tempdate.substring(4, 8);
									sstarttime=s_stime.equals("0000")?sstarttime:s_stime;
									setime=s_etime.equals("0000")?setime:s_etime;
									// The room override is ignored when it is Java null or the
									// literal text "null".
									sroom=s_room==null?sroom:s_room.equals("null")?sroom:s_room;
									// Only sessions whose date equals this week's date for the
									// current weekday are kept, so each session matches at most
									// one weekday.
									if(d_temp.equals(getCurWeek(weekday))){
										int stime=0;
										int etime=0;
										String timeclass="";
										// "1" marks the first class of the day, "2" the following ones
										timeclass=dayname.equals(compstr)?"2":"1";

										sugangcode_temp2=sugang.getJSONObject(i).getString("sugang_code");
										// Splits the course code on "-". With at least four parts,
										// the third is shown as the class number, and the merge
										// key always drops the last part. For example,
										// "AB-12-03-1" gives classno "03" and key base "AB-12-03";
										// a code without "-" stays whole in both.
										String[] sugangcode_temp3 = sugangcode_temp2.split("-"); 
										String classno=sugangcode_temp3.length>=4?sugangcode_temp3[2]:sugangcode_temp2;

										if(sugangcode_temp3.length!=0){
											sugangcode_temp2=sugangcode_temp3[0];
											for(int ii=1;ii<sugangcode_temp3.length-1;ii++){
												sugangcode_temp2+="-"+sugangcode_temp3[ii];
											}
										}

										// Times are HHmm strings turned into minutes after
										// midnight; "0930" gives 9*60+30 = 570. The start is
										// parsed only when the end string is longer than three
										// characters; otherwise stime stays 0.
										if(setime.length()>3){
											int sstarttime1=Integer.parseInt(sstarttime.substring(0, 2))*60;
											int sstarttime2=Integer.parseInt(sstarttime.substring(2, 4));
											stime=sstarttime1+sstarttime2; //시작시간
										}

										// The end time is converted the same way; "1050" gives
										// 10*60+50 = 650.
										int setime1=Integer.parseInt(setime.substring(0, 2))*60;
										int setime2=Integer.parseInt(setime.substring(2, 4));
										etime=setime1+setime2; //끝나는시간;

										// Sessions of the same course on one day share a cnt, and
										// so a merge key, while the distance between the previous
										// session's end and this start is at most 20 minutes. For
										// example, 09:00-09:50 then 10:00-10:50 is a gap of 10 and
										// gets one key, drawn later as a single 09:00-10:50 block;
										// a gap of 30 starts a new key. Only the immediately
										// previous matched session of the day is compared.
										if(sugangcode_temp.equals(sugangcode_temp2)==false){
											cnt++;
											sugangcode_temp=sugangcode_temp2;
										}else{
											String intstr=Integer.toString(stime-endtime);
											Log.e("int", intstr);
											if(Math.abs(stime-endtime)>20)cnt++;
										}
										// endtime is updated for every matched session, including
										// ones the filter below excludes, so those still affect
										// the next gap test.
										endtime=etime;

										// ccnt, the key base followed by cnt, is stored as
										// sugang_sub_code and is the key that timetable_refresh
										// groups on.
										String ccnt=sugangcode_temp2+Integer.toString(cnt);
										// Students keep every session; professors keep only
										// sessions whose professor_id equals their own xidid.
										if(Xidstory_main.xidid.equals(sugang.getJSONObject(i).getString("professor_id"))||Xidstory_main.studentgubun==1){
											if(timeclass.equals("1"))compstr=dayname;
											String sql="insert into newtimetable(sugang_code,sugang_name,professor_name,class_room,sugang_string_time,sugang_starttime,sugang_endtime,sugang_sub_code,day"+
													" ) values(?,?,?,?,?,?,?,?,?);";
											Log.e("sql", sql);
											oxid_menu.execSQL(sql,new Object[]{sugang.getJSONObject(i).getString("sugang_code"),sugang.getJSONObject(i).getString("sugang_name"),sugang.getJSONObject(i).getString("professor_name"),sroom,
													sugang.getJSONObject(i).getString("sugang_string_time"),sstarttime,setime,ccnt,Integer.toString(weekday)});

											// The list label is the course name followed, in
											// parentheses, by the class number and main_string1;
											// timeclass decides whether the row shows the weekday
											// name.
											Feed co = new Feed(sugang.getJSONObject(i).getString("sugang_name")+"("+classno+getText(R.string.main_string1).toString()+")", sstarttime, setime,sroom ,sugang.getJSONObject(i).getString("professor_name"), dayname ,timeclass);
											m_orders.add(co);
										}
									}
								}
							}
						}
						oxid_menu.close();

						// The grid is drawn from the freshly written table, after the database
						// used for the inserts has been closed.
						timetable_refresh();
					}

					// Replaces the list's adapter with one over the rebuilt rows; on a "NoLogin"
					// or other non-Ok reply m_orders is a new empty list, so the list is cleared.
					if (m_orders != null) {
						m_adapter = new FeedAdapter(getApplicationContext(), R.layout.sub2item, m_orders);
						mylistview.setDividerHeight(1);
						mylistview.setAdapter(m_adapter);
						m_adapter.notifyDataSetChanged();
					}

				}catch(JSONException e){
					Log.e("shin",e.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,Throwable e){
				// Any HTTP failure, including the 25 s timeout, shows a toast and closes the
				// screen.
				toastshow(getText(R.string.all_message2).toString());
				finish();
			}
		});

	}


	/**
	 * Lays out the grid column for each weekday 1 to 5 from newtimetable. Positions use units of a
	 * tenth of an hour, from 80 (08:00) to 240 (24:00), so each column spans 160 units, which
	 * addsay and addtime scale to pixels. The create-if-not-exists keeps the queries valid when no
	 * fetch has filled the table.
	 */
	public void timetable_refresh(){
		// Starts at the bottom of the grid and drops to the earliest block start seen in the week.
		int earlieststart=240;
		SQLiteDatabase oxid_menu = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
		oxid_menu.execSQL("create table if not exists newtimetable(sun INTEGER PRIMARY KEY AUTOINCREMENT,sugang_code TEXT,sugang_name TEXT,professor_name TEXT,class_room TEXT,sugang_string_time TEXT,sugang_starttime TEXT,sugang_endtime TEXT,sugang_sub_code TEXT,day TEXT);");
		for(int i=1;i<6;i++){
			// Fill position for the current column, starting at 08:00.
			int getnowtime=80;
			// One row per merge key for the day, in order of start time; each key becomes one
			// block.
			Cursor cursor1 = oxid_menu.rawQuery("select sugang_sub_code from newtimetable where day='"+Integer.toString(i)+"' group by sugang_sub_code  order by sugang_starttime",null);
			cursor1.moveToFirst();
			Log.e("1cnt",Integer.toString(cursor1.getCount()));
			for(int j=0;j<cursor1.getCount();j++){
				// Collapses all sessions of one key to a single span from the earliest start to
				// the latest end; four-digit HHmm strings order correctly as text.
				Cursor cursor2 = oxid_menu.rawQuery("select sugang_code,sugang_name,professor_name,class_room,min(sugang_starttime),max(sugang_endtime),sugang_sub_code from newtimetable where sugang_sub_code=? and day='"+Integer.toString(i)+"' group by sugang_sub_code",new String[]{cursor1.getString(0)});
				cursor2.moveToFirst();
				if(cursor2.getCount()!=0){
					Log.e("sugang_sub_code",cursor1.getString(0)+"  -  "+cursor2.getString(6)+"  :  " +cursor2.getString(4));
					// 10 units per hour
					int starttime=Integer.parseInt(cursor2.getString(4).substring(0, 2))*10+(int)((float)Integer.parseInt(cursor2.getString(4).substring(2,4))/10*1.67);
					// The end uses the same conversion as the start. For example, "0930" gives 90
					// + (int)(3.0*1.67) = 95, and "1050" gives 100 + (int)(5.0*1.67) = 108.
					int endtime=Integer.parseInt(cursor2.getString(5).substring(0, 2))*10+(int)((float)Integer.parseInt(cursor2.getString(5).substring(2,4))/10*1.67);
					// If no class of the week starts before 150 (15:00) the grid scrolls to the bottom.
					earlieststart= earlieststart>=starttime?starttime:earlieststart;
					// A block that starts before the fill position overlaps one already drawn and
					// is skipped; otherwise a spacer covers the gap and the block follows. For
					// example, the 95-108 span on an empty column adds a 15-unit spacer and a
					// 13-unit block, leaving the fill position at 108.
					if(getnowtime<=starttime){
						addsay(i,(starttime-getnowtime));
						String temp_sang=getText(R.string.sub3_string10).toString()+" : "+cursor2.getString(1)+"\n"+getText(R.string.sub3_string11).toString()+" : "+cursor2.getString(4).substring(0, 2)+":"+cursor2.getString(4).substring(2, 4)+"~"+cursor2.getString(5).substring(0, 2)+":"+cursor2.getString(5).substring(2, 4)+"\n"+getText(R.string.chmsg_str63).toString()+" : "+cursor2.getString(2)+"\n"+getText(R.string.sub3_string12).toString()+" : "+cursor2.getString(3);
						addtime(i,(endtime-starttime),cursor2.getString(1),cursor2.getString(3),temp_sang);
						getnowtime=endtime;
					}
				} 
				cursor2.close();
				cursor1.moveToNext();
			}
			cursor1.close();
			// Pads the rest of the column to 240; after the example above, that is 132 units.
			addsay(i,(240-getnowtime));
		}
		oxid_menu.close();
		Log.e("yachk",Integer.toString(earlieststart));
		if(earlieststart>150)scr1.fullScroll(ScrollView.FOCUS_DOWN);
	}

	/**
	 * Converts pixels to dp by dividing by densityDpi/160; for example, 100 px at 320 dpi gives 50
	 * dp.
	 */
	public static float convertPixelsToDp(float px, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	/**
	 * Appends a blank spacer of cnt grid units to the column of weekday mode (1..5).
	 */
	public void addsay(int mode,int cnt){
		Log.e("addsay",Integer.toString(mode)+":"+Integer.toString(cnt));
		LinearLayout curcol=null;
		switch(mode){
		case 1:curcol=col1;break;
		case 2:curcol=col2;break;
		case 3:curcol=col3;break;
		case 4:curcol=col4;break;
		case 5:curcol=col5;break;
		}

		// All columns use col1's height mapped over the 160-unit span; a 1600 px column gives 10
		// px per unit, so cnt 15 is 150 px. Integer truncation means the stacked heights can fall
		// a few pixels short of the column.
		int colheight=col1.getHeight();int blockheight=(int)(colheight/160f*cnt);
		Log.e("height", Integer.toString(colheight));
		Log.e("cnt", Integer.toString(blockheight));
		// Modes outside 1..5 leave curcol null, so the method returns before using it.
		if(mode>5||mode<1)return;

		LinearLayout.LayoutParams myline = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, blockheight); 
		LinearLayout newcolpapa1 = new LinearLayout(this);
		newcolpapa1.setOrientation(LinearLayout.VERTICAL);
		newcolpapa1.setLayoutParams(myline);
		newcolpapa1.setBackgroundDrawable(getResources().getDrawable(R.drawable.time0));
		// A zero-length gap adds no view, so back-to-back blocks touch directly.
		if(cnt!=0)curcol.addView(newcolpapa1);
	}

	/**
	 * Appends a coloured class block of cnt units, with the title above the room; tapping either
	 * text opens a dialog showing sangtext, the full class details.
	 */
	public void addtime(int mode,int cnt,String title,String room,final String sangtext){
		// Advances the shared colour index, wrapping from 15 back to 1; the same index picks both
		// the room text colour and the background drawable, so the two stay paired. The index
		// advances even when mode is out of range and nothing is drawn.
		imgsun++;
		if(imgsun>15)imgsun=1;
		Log.e("addtime",Integer.toString(mode)+":"+Integer.toString(cnt)+":"+title+":"+room);
		int colheight=col1.getHeight();int blockheight=(int)(colheight/160f*cnt);
		Log.e("cnt", Integer.toString(blockheight));
		LinearLayout curcol=null;
		switch(mode){
		case 1:curcol=col1;break;
		case 2:curcol=col2;break;
		case 3:curcol=col3;break;
		case 4:curcol=col4;break;
		case 5:curcol=col5;break;
		}
		if(mode>5||mode<1)return;

		// Weight 1 on both texts splits the block height evenly; the title sits at the bottom of
		// its half and the room at the top of its half, so they meet in the middle.
		LinearLayout.LayoutParams newtextmy =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
		final TextView titletext=new TextView(this);
		titletext.setLayoutParams(newtextmy);
		titletext.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		titletext.setText(title);
		titletext.setTextColor(Color.parseColor("#000000"));
		titletext.setTextSize(11);
		titletext.setTypeface(null,Typeface.BOLD);
		titletext.setOnClickListener(new View.OnClickListener(){ 
			public void onClick(View v){
				new AlertDialog.Builder(timetable3.this,AlertDialog.THEME_HOLO_LIGHT)  
				.setTitle(getText(R.string.main_menu6).toString())  
				.setMessage(sangtext)  
				.setIcon(R.drawable.icon)  
				.setPositiveButton(getText(R.string.main_string6).toString(), new DialogInterface.OnClickListener() {  
					@Override  
					public void onClick(DialogInterface dialog, int which) {
					}  
				})  
				.show();
			}
		}); 

		LinearLayout.LayoutParams newtextmy2 =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
		final TextView roomtext=new TextView(this);
		roomtext.setLayoutParams(newtextmy2);
		roomtext.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
		roomtext.setText(room);
		switch(imgsun){
		case 1:roomtext.setTextColor(Color.parseColor("#9B2D2A"));break;
		case 2:roomtext.setTextColor(Color.parseColor("#498113"));break;
		case 3:roomtext.setTextColor(Color.parseColor("#2D4D91"));break;
		case 4:roomtext.setTextColor(Color.parseColor("#A15329"));break;
		case 5:roomtext.setTextColor(Color.parseColor("#3D853D"));break;
		case 6:roomtext.setTextColor(Color.parseColor("#5046A4"));break;
		case 7:roomtext.setTextColor(Color.parseColor("#C0943A"));break;
		case 8:roomtext.setTextColor(Color.parseColor("#1C7958"));break;
		case 9:roomtext.setTextColor(Color.parseColor("#583881"));break;
		case 10:roomtext.setTextColor(Color.parseColor("#B8A334"));break;
		case 11:roomtext.setTextColor(Color.parseColor("#2B939D"));break;
		case 12:roomtext.setTextColor(Color.parseColor("#8F469A"));break;
		case 13:roomtext.setTextColor(Color.parseColor("#839F2B"));break;
		case 14:roomtext.setTextColor(Color.parseColor("#2B658B"));break;
		case 15:roomtext.setTextColor(Color.parseColor("#6F6F6F"));break;
		}
		roomtext.setTextSize(10);
		roomtext.setSingleLine(true);

		roomtext.setOnClickListener(new View.OnClickListener(){ 
			public void onClick(View v){
				new AlertDialog.Builder(timetable3.this,AlertDialog.THEME_HOLO_LIGHT)  
				.setTitle(getText(R.string.main_menu6).toString())  
				.setMessage(sangtext)  
				.setIcon(R.drawable.icon)  
				.setPositiveButton(getText(R.string.main_string6).toString(), new DialogInterface.OnClickListener() {  
					@Override  
					public void onClick(DialogInterface dialog, int which) {
					}  
				})  
				.show();
			}
		});

		LinearLayout.LayoutParams myline = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, blockheight); 
		LinearLayout newcolpapa = new LinearLayout(this);
		newcolpapa.setOrientation(LinearLayout.VERTICAL);
		newcolpapa.setLayoutParams(myline);

		switch(imgsun){
		case 1:newcolpapa.setBackgroundDrawable(getResources().getDrawable(R.drawable.time1));break;
		case 2:newcolpapa.setBackgroundDrawable(getResources().getDrawable(R.drawable.time2));break;
		case 3:newcolpapa.setBackgroundDrawable(getResources().getDrawable(R.drawable.time3));break;
		case 4:newcolpapa.setBackgroundDrawable(getResources().getDrawable(R.drawable.time4));break;
		case 5:newcolpapa.setBackgroundDrawable(getResources().getDrawable(R.drawable.time5));break;
		case 6:newcolpapa.setBackgroundDrawable(getResources().getDrawable(R.drawable.time6));break;
		case 7:newcolpapa.setBackgroundDrawable(getResources().getDrawable(R.drawable.time7));break;
		case 8:newcolpapa.setBackgroundDrawable(getResources().getDrawable(R.drawable.time8));break;
		case 9:newcolpapa.setBackgroundDrawable(getResources().getDrawable(R.drawable.time9));break;
		case 10:newcolpapa.setBackgroundDrawable(getResources().getDrawable(R.drawable.time10));break;
		case 11:newcolpapa.setBackgroundDrawable(getResources().getDrawable(R.drawable.time11));break;
		case 12:newcolpapa.setBackgroundDrawable(getResources().getDrawable(R.drawable.time12));break;
		case 13:newcolpapa.setBackgroundDrawable(getResources().getDrawable(R.drawable.time13));break;
		case 14:newcolpapa.setBackgroundDrawable(getResources().getDrawable(R.drawable.time14));break;
		case 15:newcolpapa.setBackgroundDrawable(getResources().getDrawable(R.drawable.time15));break;
		}
		newcolpapa.addView(titletext);
		newcolpapa.addView(roomtext);
		curcol.addView(newcolpapa);
	}

	/**
	 * One list row: course label, start and end as HHmm, room, professor, weekday name, and tchk,
	 * which decides how the weekday cell is drawn.
	 */
	class Feed {
		private String tname;
		private String tstime;
		private String tetime;
		private String troom;
		private String tpname;
		private String tweek;
		/**
		 * Set to "1" for the first row of a day and "2" for later rows in onSuccess; FeedAdapter
		 * also treats "0" as a row that only fills the weekday text.
		 */
		private String tchk;

		public Feed(String tname, String tstime, String tetime,String troom, String tpname, String tweek,String tchk){
			this.tname=tname;
			this.tstime=tstime;
			this.tetime=tetime;
			this.troom=troom;
			this.tpname=tpname;
			this.tweek=tweek;
			this.tchk=tchk;
		}

		public String gettname() { return tname; }
		public String gettstime() { return tstime; }
		public String gettetime() { return tetime; }
		public String gettroom() { return troom; }
		public String gettpname() { return tpname; }
		public String getweek() { return tweek; }
		public String getchk() { return tchk; }
		public void settname(String tname) { this.tname=tname; }
		public void settstime(String tstime) { this.tstime=tstime; }
		public void settetime(String tetime) { this.tetime=tetime; }
		public void settroom(String troom) { this.troom=troom; }
		public void settpname(String tpname) { this.tpname=tpname; }
		public void setweek(String tweek) { this.tweek=tweek; }
		public void setchk(String tchk) { this.tchk=tchk; }
	}

	@Override
	public boolean onTouch(View s, MotionEvent ev) {
		return false;
	}

	/**
	 * Turns an HHmm string into a 12-hour label: "0930" gives "AM 09:30", "1230" gives "PM 12:30",
	 * and "1415" gives "PM 02:15". The input needs at least four characters, with digits in the
	 * first two.
	 */
	public String timechange(String originaltime){
		String temptime1="";
		String temptime2="";
		String returntime="";
		temptime1=originaltime.substring(0, 2);
		temptime2=originaltime.substring(2, 4);

		if(Integer.parseInt(temptime1)<12){
			returntime="AM "+temptime1+":"+temptime2;
		}else if(Integer.parseInt(temptime1)==12){
			returntime="PM 12:"+temptime2;
		}else{
			// Hours 13 to 21 are padded to two digits; 22 and 23 give "PM 10" and "PM 11".
			if((Integer.parseInt(temptime1)-12)<10){
				returntime="PM 0"+Integer.toString(Integer.parseInt(temptime1)-12)+":"+temptime2;
			}else{
				returntime="PM "+Integer.toString(Integer.parseInt(temptime1)-12)+":"+temptime2;
			}
		}

		return returntime;
	}

	private class FeedAdapter extends ArrayAdapter<Feed> {
		private ArrayList<Feed> items;

		public FeedAdapter(Context context, int textViewResourceId, ArrayList<Feed> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		/**
		 * Reuses the recycled row view when one is given and otherwise inflates timetableitem2.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			Feed o = items.get(position);
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.timetableitem2,null);
			}
			LinearLayout subline=(LinearLayout)v.findViewById(R.id.subline);

			if (o != null) {
				if(o.getchk().equals("0")){
					TextView ptext=(TextView)v.findViewById(R.id.wd);
					if (ptext != null)ptext.setText(o.getweek());
				}else{
					TextView timetext=(TextView)v.findViewById(R.id.timetext);
					TextView roomtext=(TextView)v.findViewById(R.id.roomtext);
					TextView subtext=(TextView)v.findViewById(R.id.subtext);
					TextView protext=(TextView)v.findViewById(R.id.protext);
					TextView ptext=(TextView)v.findViewById(R.id.wd);
					if (ptext != null){
						// The first row of a day shows the weekday name. Monday, Wednesday and
						// Friday (timetable_string1, 3 and 5) get bg1 and the other days bg2, so
						// day groups alternate. Later rows blank the weekday text and use the "_0"
						// variants of the same backgrounds; both branches set text and background
						// because the view may have shown a different row before.
						if(o.getchk().equals("1")){
							ptext.setText(o.getweek());
							if(o.getweek().equals(getText(R.string.timetable_string1).toString())){
								subline.setBackgroundResource(R.drawable.ttb_month_bg1);
							}else if(o.getweek().equals(getText(R.string.timetable_string3).toString())){
								subline.setBackgroundResource(R.drawable.ttb_month_bg1);
							}else if(o.getweek().equals(getText(R.string.timetable_string5).toString())){
								subline.setBackgroundResource(R.drawable.ttb_month_bg1);
							}else{
								subline.setBackgroundResource(R.drawable.ttb_month_bg2);
							}
						}else{
							ptext.setText("");
							if(o.getweek().equals(getText(R.string.timetable_string1).toString())){
								subline.setBackgroundResource(R.drawable.ttb_month_bg1_0);
							}else if(o.getweek().equals(getText(R.string.timetable_string3).toString())){
								subline.setBackgroundResource(R.drawable.ttb_month_bg1_0);
							}else if(o.getweek().equals(getText(R.string.timetable_string5).toString())){
								subline.setBackgroundResource(R.drawable.ttb_month_bg1_0);
							}else{
								subline.setBackgroundResource(R.drawable.ttb_month_bg2_0);
							}
						}
					}
					// Times display as 12-hour ranges through timechange, for example "AM 09:30 -
					// AM 10:50".
					if (timetext != null)timetext.setText(timechange(o.gettstime())+" - "+timechange(o.gettetime()));
					if (roomtext != null) roomtext.setText(o.gettroom());
					if (subtext != null)subtext.setText(o.gettname());
					if (protext != null)protext.setText(o.gettpname());
				}
			}
			return v;
		}
	}

	/**
	 * Returns true when there is no connection, which makes listshowtimetable skip the fetch, and
	 * shows a toast in that case. Without mobile network info only Wi-Fi is checked; with it,
	 * either network being CONNECTED counts as online. Any exception is swallowed and yields
	 * false, so the fetch is still attempted.
	 */
	public boolean get_internet(){
		boolean networkchk=false;
		try {
			ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
			if(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null || cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == null) {
				if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)return networkchk;
				networkchk=true;
				toastshow(this.getText(R.string.chmsg_str4).toString());
			}else{
				if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
						cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

				}else{
					networkchk=true;
					toastshow(this.getText(R.string.chmsg_str4).toString());
				}
			}
		}catch (Exception e){
		}
		return networkchk;
	}

}
