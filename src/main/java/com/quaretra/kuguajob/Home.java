/*
 * Runs the app's home screen: it loads the job list from the server in pages, rotates an image
 * banner and links to the other screens. Loading is a chain. showCounts fetches the total job
 * count, calcLoadingData splits that total into pages, and showComList fetches page zero into the
 * comList buffer. LoadmoreShow then moves the buffered page into comListShow, which the list
 * adapter displays, advances LEVEL_NUMBER and prefetches the next page with getComList. Later
 * pages move on HOME_LOAD_MORE broadcasts, HOME_REFLASH resets the whole chain, and
 * HOME_RELOAD_FLPHOTO rebuilds the banner.
 */
package com.quaretra.kuguajob;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.kugua.kuguajob.R;
import com.quaretra.kuguajob.adapter.ComListAdapter;
import com.quaretra.kuguajob.app.AppConfig;
import com.quaretra.kuguajob.app.AppController;
import com.quaretra.kuguajob.helper.SessionManager;
import com.quaretra.kuguajob.model.ComList;
import com.quaretra.kuguajob.pullreflash.HomeListener;
import com.quaretra.kuguajob.pullreflash.PullToRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen with a paged job list, an image banner that flips on a timer or by swipe, shortcut
 * buttons and the bottom navigation bar. Paging and refresh are driven by broadcasts registered in
 * onCreate.
 */
public class Home extends Activity {

	/**
	 * Prefixed to every log message and passed as the caller label to AppController, session and
	 * app-info calls; TAG2 is the log tag itself.
	 */
	public final String TAG = "[" + this.getClass().getSimpleName() + "] ";
	public static final String TAG2 = "WTDBG";
	private ImageButton imgbtn_ab_home_search ;
	private ViewFlipper viewFlipper;

	/**
	 * Used only in onResume, to offer an update with the stored download link and
	 * release_content1.
	 */
	private UpdateManager mUpdateManager;
	
	private ListView lv_home_latest_com;

	private TextView tv_home_ab_logotext , tv_home_news_content_latestnoleft , tv_home_news_content_latestnoright;

	private ImageButton ib_home_location, ib_home_latestnews, ib_home_hot, ib_home_salary;	

	//抓取資料
	private ProgressDialog pDialog;
	
	/**
	 * Endpoint paths are appended to AppConfig.ipAddress; this one takes POST parameters
	 * start_count and query_count and answers with a schedule_list array.
	 */
	private static final String URL_SHOW_COMLIST = AppConfig.ipAddress + "show_all_company_athome.php";
	private static final String GET_APP_UPDATE_INFO = AppConfig.ipAddress	+ "get_app_Update_Info.php";
	private static String URL_GET_COUNTS = AppConfig.ipAddress + "getCounts.php";

	/**
	 * comList holds one fetched page waiting to be shown, and comListShow holds every row
	 * displayed so far; LoadmoreShow copies from the first into the second and then empties the
	 * first.
	 */
	private List<ComList> comList = new ArrayList<ComList>();
	private List<ComList> comListShow = new ArrayList<ComList>();
	/**
	 * Assigned only in onCreate's connected branch; the refresh receiver and LoadmoreShow both use
	 * it.
	 */
	private ComListAdapter comListAdapter;

	// 底部nav bar
	private ImageButton imgbtn_navi_home_home ,imgbtn_navi_home_search  , imgbtn_navi_home_settings , imgbtn_navi_home_myfavorite; 
	/**
	 * Filled by checkUpdateInfo from the last entry of appUpdateInfo; release_content1 becomes the
	 * update prompt text in onResume.
	 */
	String created_at, release_content1, release_content2;
	/**
	 * Created in setListener and registered in onCreate, each with a one-action filter; onDestroy
	 * unregisters all three.
	 */
	BroadcastReceiver rec_homeReflash , rec_loadMoro , rec_reloadFLPhoto;


	//Flag
	int gImageNumber = 4; 
	/**
	 * Built in setListener; both the banner's touch listener and dispatchTouchEvent feed events
	 * into it.
	 */
	private GestureDetector gestureDetector = null;
	private SessionManager session;
	/**
	 * Set from the session only when a connection existed at startup.
	 */
	int isLoggedIn;

	//Loading Data
	private int POSITION_TOTAL_COUNT = 30;//提供資訊
	/**
	 * Page size used for the request offset (LEVEL_NUMBER * 10) and for how many rows a full page
	 * adds to the display.
	 */
	private final int EACH_LOAD_COUNT = 10;
	/**
	 * TOTAL_LEVEL is the number of full pages and REMAINDER_COUNT the size of the final partial
	 * page, both derived in calcLoadingData; LEVEL_NUMBER is the index of the next page to show or
	 * fetch.
	 */
	private int TOTAL_LEVEL = 10;
	private int LEVEL_NUMBER = 0;
	private int REMAINDER_COUNT = 0;
	/**
	 * These counters are only logged, and the refresh receiver zeroes them.
	 */
	private int showComList_count = 0;
	private int getComList_count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		((PullToRefreshLayout) findViewById(R.id.refresh_view))
				.setOnRefreshListener(new HomeListener());

		// Not cancellable, so it stays up until showCounts answers or ConnectError dismisses it.
		pDialog = new ProgressDialog(this);
		pDialog.setCancelable(false);
		pDialog.setMessage("读取中 ...");

		// Views must be looked up before setListener attaches listeners to them, and setListener
		// must run before registerReceiver because it is what creates the three receivers.
		setViewComponent();
		setListener();
		registerReceiver(rec_homeReflash,HomeReflashNotice());
		registerReceiver(rec_loadMoro,HomeLoadMordNotice());
		registerReceiver(rec_reloadFLPhoto,HomeReLoadFLPhotoNotice());
		setNaviBar();

		mUpdateManager = new UpdateManager(this);
		// ConnectError depends on this session to clear the login state.
		session = new SessionManager(getApplicationContext());

		// The adapter is set up only when a connection exists. Otherwise the dialog
		// offers reload or close.
		if (AppController.getInstance().checkNetworkConnected(TAG) ){

			showDialog();

			// The adapter wraps comListShow itself, so rows added to that list appear after
			// notifyDataSetChanged.
			comListAdapter = new ComListAdapter(this, comListShow);
			lv_home_latest_com.setAdapter(comListAdapter);
			// Starts the loading chain; the first page is requested only after the count response
			// arrives.
			showCounts();

			isLoggedIn = session.isLoggedIn();

			tv_home_ab_logotext.requestFocus();

		} else {

			NetWorkConfirmDialog();

		}	
	}//END OF onCreate()

	/**
	 * Fetches page zero and, on success, parses each entry into comList and calls LoadmoreShow to
	 * display it and start the prefetch. A JSON parse failure or network error goes to
	 * ConnectError, which logs the user out and closes this screen. When the server's error flag
	 * is true, nothing is added and nothing more happens.
	 */
	public void showComList(){ //載入第一批資料

		showComList_count ++; 
		Log.i(TAG2, TAG + "第一次取得資料 showComList_count = " + showComList_count  );
		StringRequest strReq = new StringRequest(Request.Method.POST, URL_SHOW_COMLIST,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				try {
					JSONObject jObj = new JSONObject(response);
					boolean error = jObj.getBoolean("error");
					// Check for error node in json
					if (!error) {

						JSONArray jArray = jObj.getJSONArray("schedule_list");
						for (int i = 0 ; jArray.length() > i ; i++) {

							ComList com = new ComList();
							JSONObject tmpObj = jArray.getJSONObject(i);
							com.setDisplayname(tmpObj.getString("displayname"));

							// Example: salary_min 3000 and salary_max 4500 give "¥3000 - 4500".
							// getInt throws on a non-numeric value, which ends parsing of the
							// whole page and leaves through ConnectError.
							String salary_min = "¥"+ tmpObj.getInt("salary_min");// 最小薪資
							String salary_max = " - " + tmpObj.getInt("salary_max");// 最大薪資
							String salary = salary_min+ salary_max;
							com.setSalaryToShow(salary);
							com.setWorkPosition(tmpObj.getString("position"));
							com.setWorklocation(tmpObj.getString("location"));
							com.setThumbnailUrl(tmpObj.getString("com_id"));
							com.setSchedule_id(tmpObj.getString("schedule_id"));
							// LEVEL_NUMBER is still 0 while parsing, because LoadmoreShow
							// increments it only after the loop, so the first entry's updated_at
							// is stored as the data's last update time.
							if (LEVEL_NUMBER == 0 && i ==0) {
								String updatetime = tmpObj.getString("updated_at");
								Log.e(TAG2, TAG + "第一次時間 updatetime = "+updatetime);
								AppController.getInstance().setLast_UpdateTime(updatetime);//記錄當前資料的更新時間
							}
							comList.add(com);
						}

						// Runs once, after the whole array has been parsed, so the display never
						// receives half a page.
						LoadmoreShow();

					}
				} catch (JSONException e) {
					e.printStackTrace();
					ConnectError();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG2, TAG + "In showComList. Error msg: " + error.getMessage());
				VolleyLog.d(TAG2, TAG + "Error: " + error.getMessage());
				ConnectError();

			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				// Volley calls getParams when it builds the request body, so LEVEL_NUMBER is read
				// then. Example: total 25 gives TOTAL_LEVEL 2, so page 0 asks for start 0 and
				// count 10.
				int start_count = LEVEL_NUMBER * EACH_LOAD_COUNT;
				int query_count;

				// On the final page only the remainder is requested. Example: total 7 gives
				// TOTAL_LEVEL 0, so at LEVEL_NUMBER 0 this branch asks for start 0 and count 7.
				if (LEVEL_NUMBER == TOTAL_LEVEL) { //最後一筆資料

					query_count = REMAINDER_COUNT;//剩餘資料

				} else {

					if (EACH_LOAD_COUNT > POSITION_TOTAL_COUNT) {//如果有筆總資料數量小於10筆特別寫的
						query_count = POSITION_TOTAL_COUNT;
					} else {
						query_count = EACH_LOAD_COUNT;
					}

				}
				Log.e(TAG2, TAG + "showComList parameters: start_count => "	+ start_count + " end_count => " + query_count
						+ "  TOTAL_LEVEL =>" + TOTAL_LEVEL );
				params.put("start_count", String.valueOf(start_count));
				params.put("query_count", String.valueOf(query_count));

				return params;
			}

			// Decodes the body as UTF-8 whatever charset the headers name, and keeps Volley's
			// cache metadata from the headers.
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				String str = null;
				try {
					str = new String(response.data, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
			};

		};
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq, null);

		showComList_count ++ ; 
		
	}//END OF showComList()


	/**
	 * Prefetches the page at LEVEL_NUMBER into comList without showing it; the next LoadmoreShow,
	 * on a HOME_LOAD_MORE broadcast, displays it. Failures only raise AppController's
	 * load-more-failed flag, so the screen stays open. An error flag of true just logs that no
	 * data came and leaves comList empty.
	 */
	public void getComList(){ //背景載入下一批資料


		getComList_count ++; 
		Log.i(TAG2, TAG + "背景載入崗位項目 getComList_count = " + getComList_count + " LEVEL_NUMBER = " + LEVEL_NUMBER );
		StringRequest strReq = new StringRequest(Request.Method.POST, URL_SHOW_COMLIST,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				Log.w(TAG2, TAG + "in getComList onResponse" + response.toString());
				try {
					JSONObject jObj = new JSONObject(response);
					boolean error = jObj.getBoolean("error");
					// Check for error node in json
					if (!error) {

						JSONArray jArray = jObj.getJSONArray("schedule_list");
						for (int i = 0 ; jArray.length() > i ; i++) {

							ComList com = new ComList();
							JSONObject tmpObj = jArray.getJSONObject(i);
							com.setDisplayname(tmpObj.getString("displayname"));
							String salary_min = "¥"+ tmpObj.getInt("salary_min");// 最小薪資
							String salary_max = " - " + tmpObj.getInt("salary_max");// 最大薪資
							String salary = salary_min+ salary_max;
							com.setSalaryToShow(salary);
							com.setWorkPosition(tmpObj.getString("position"));
							com.setWorklocation(tmpObj.getString("location"));
							com.setThumbnailUrl(tmpObj.getString("com_id"));
							com.setSchedule_id(tmpObj.getString("schedule_id"));
							if (LEVEL_NUMBER == 0 && i ==0) {
								String updatetime = tmpObj.getString("updated_at");
								Log.e(TAG2, TAG + "updatetime = "+updatetime);
								AppController.getInstance().setLast_UpdateTime(updatetime);//記錄當前資料的更新時間
							}							
							comList.add(com);
						}

					}else {
						Log.w(TAG2, TAG + "No More Data !!!!");		
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse error part-way through drops the entries already added, so a partial
					// page is never shown.
					comList.clear();
					AppController.getInstance().setLoadMoreDataFail(true);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG2, TAG + "In getComList. Error msg: " + error.getMessage());
				VolleyLog.d(TAG2, TAG + "Error: " + error.getMessage());
				AppController.getInstance().setLoadMoreDataFail(true);


			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				// Example: total 25, after page 0 is shown LEVEL_NUMBER is 1, giving start 10 and
				// count 10; at level 2 this gives start 20 and count 5.
				int start_count = LEVEL_NUMBER * EACH_LOAD_COUNT;
				int query_count;

				if (LEVEL_NUMBER == TOTAL_LEVEL) { //最後一筆資料

					query_count = REMAINDER_COUNT;

				} else {

					query_count = EACH_LOAD_COUNT;

				}
				Log.i(TAG2, TAG + "getComList parameters: start_count => "	+ start_count + " query_count => " + query_count 
						+ " TOTAL_LEVEL => " + TOTAL_LEVEL );
				
				params.put("start_count", String.valueOf(start_count));
				params.put("query_count", String.valueOf(query_count));

				return params;
			}

			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				String str = null;
				try {
					str = new String(response.data, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
			};

		};
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq, null);

		
		
	}//END OF getComList()


	/**
	 * GETs the user and job totals, sets POSITION_TOTAL_COUNT from schedule_count, recomputes
	 * paging and then requests page zero. calcLoadingData must come before showComList so its
	 * parameters see the new TOTAL_LEVEL and a LEVEL_NUMBER reset to 0. The two counters are
	 * written to the screen only when the error flag is false, and the progress dialog is
	 * dismissed here.
	 */
	public void showCounts(){
		Log.i(TAG2, TAG + "into showCounts " );


		StringRequest strReq = new StringRequest(Request.Method.GET, URL_GET_COUNTS, new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jObj = new JSONObject(response);
					boolean error = jObj.getBoolean("error");
					
					Log.d(TAG2, TAG + "error:" +error);

					// Only the first element of the counts array is read, and it is read before
					// the error flag is looked at.
					JSONArray jArray = jObj.getJSONArray("counts");
					String user_count,schedule_count;
					user_count = jArray.getJSONObject(0)
							.getString("user_count").toString();

					schedule_count = jArray.getJSONObject(0)
							.getString("schedule_count").toString();
					
					Log.d(TAG2, TAG + "user_count = " + user_count + " schedule_count = "+schedule_count);
					
					POSITION_TOTAL_COUNT = Integer.valueOf(schedule_count) ;
					calcLoadingData();
					showComList();
					// Check for error node in json
					if (!error) {
						tv_home_news_content_latestnoleft.setText(user_count);// 最新公告	
						tv_home_news_content_latestnoright.setText(schedule_count);// 委託崗位	
					} else {
						Log.d(TAG2, TAG + "In showCounts. response ERROR is TRUE.");
					}
					hideDialog();

				} catch (JSONException e) {
					e.printStackTrace();

				}

			}//End of onResponse

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG2, TAG + "In showCounts. ERROR response.");

				// A network failure here goes to ConnectError, which closes the screen.
				ConnectError();

			}
		}) ;

		AppController.getInstance().addToRequestQueue(strReq , null);
		
	}

	/**
	 * Looks up the fixed views of activity_home; setListener relies on these fields being set
	 * first.
	 */
	public void  setViewComponent(){

		imgbtn_ab_home_search = (ImageButton) findViewById(R.id.imgbtn_ab_home_search);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		lv_home_latest_com = (ListView) findViewById(R.id.lv_home_latest_com);//ListView
		tv_home_ab_logotext = (TextView) findViewById(R.id.tv_home_ab_logotext);//TextView
		tv_home_news_content_latestnoleft = (TextView) findViewById(R.id.tv_home_news_content_latestnoleft);
		tv_home_news_content_latestnoright = (TextView) findViewById(R.id.tv_home_news_content_latestnoright);
		ib_home_salary = (ImageButton) findViewById(R.id.ib_home_salary);
		ib_home_hot = (ImageButton) findViewById(R.id.ib_home_hot);
		ib_home_location = (ImageButton) findViewById(R.id.ib_home_location);
		ib_home_latestnews = (ImageButton) findViewById(R.id.ib_home_latestnews);

	}

	/**
	 * Wires the click handlers, the banner swipe detector and the three broadcast receivers;
	 * onCreate registers those receivers right after this returns.
	 */
	public void setListener(){

		imgbtn_ab_home_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// REORDER_TO_FRONT brings an existing MapSearch instance to the front of the task
				// instead of stacking a new one.
				Intent int_ab_mapsearch = new Intent(Home.this, MapSearch.class);
				int_ab_mapsearch.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(int_ab_mapsearch);
			}
		});

		ib_home_location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Home.this, MapSearch.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);

			}
		});

		ib_home_latestnews.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Home.this, LatestNews.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);

			}
		});

		ib_home_salary.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The salary shortcut opens SearchResult with flag "salary", a salary of "3500"
				// and every other filter empty.
				String position_toPHP = "";
				String location = "";
				String salary = "3500";

				String shift = "";
				String keyword = "";
				Intent intent = new Intent(Home.this, SearchResult.class);
				Bundle bundle = new Bundle();
				bundle.putString("flag", "salary");
				bundle.putString("location", location);
				bundle.putString("salary", salary);
				bundle.putString("position", position_toPHP);
				bundle.putString("shift", shift);
				bundle.putString("keyword", keyword);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		ib_home_hot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The hot-jobs shortcut sends flag "hot_position" with every filter empty.
				String position_toPHP = "";
				String location = "";
				String salary = "";
				String keyword = "";
				String shift = "";
				Intent intent = new Intent(Home.this, SearchResult.class);
				Bundle bundle = new Bundle();
				bundle.putString("flag", "hot_position");
				bundle.putString("location", location);
				bundle.putString("salary", salary);
				bundle.putString("position", position_toPHP);
				bundle.putString("shift", shift);
				bundle.putString("keyword", keyword);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		lv_home_latest_com.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override 
			public void onItemClick(AdapterView<?> parent, final View view,
                    int position, long id) 
			{ 	 
				Intent intent = new Intent(Home.this, JobDetail.class);
				// The position indexes comListShow, the same list the adapter displays; the
				// schedule ID goes through AppController's shared data rather than intent extras.
				Log.d(TAG2, TAG + comListShow.get(position));
				//傳送排程ID	
				AppController.getInstance().getKuguaData().setScheduleID(comListShow.get(position).getSchedule_id().toString(),TAG);
				startActivity(intent);

			}  });
		
		
		// Only onFling acts; the other callbacks do nothing and return false.
		gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {

			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {

			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {

				// A horizontal travel of more than 120 pixels moves the banner. Example: touching
				// down at x=300 and lifting at x=150 gives -150, so it slides left and shows the
				// next image. A travel within ±120 changes nothing, but true is still returned.
				if ((e2.getX() - e1.getX()) > 120) {

					Animation inAnim = AnimationUtils.loadAnimation(Home.this, R.anim.push_right_in);
					Animation outAnim = AnimationUtils.loadAnimation(Home.this, R.anim.push_right_out);
					viewFlipper.setInAnimation(inAnim);
					viewFlipper.setOutAnimation(outAnim);
					viewFlipper.showPrevious();

				} else if ((e2.getX() - e1.getX()) < -120) {
					Animation inAnim = AnimationUtils.loadAnimation(Home.this, R.anim.push_left_in);
					Animation outAnim = AnimationUtils.loadAnimation(Home.this, R.anim.push_left_out);
					viewFlipper.setInAnimation(inAnim);
					viewFlipper.setOutAnimation(outAnim);
					viewFlipper.showNext();
				}
				return true;
			}

		});
		
		// Only when online does this discard every row, shrink the list to zero height, reset the
		// paging position and the fail flag, and restart from showCounts. It uses comListAdapter,
		// which exists only if startup had a connection.
		rec_homeReflash = new BroadcastReceiver() { 
			@Override 
			public void onReceive(Context context, Intent intent) { 

				Log.e(TAG2, TAG + " rec_homeReflash onReceive");

				if (AppController.getInstance().checkNetworkConnected(TAG)){
					
					if (comListAdapter.getCount() != 0) { 
						comListAdapter.clearData();

						Log.w(TAG2, TAG + "clearData!!!!!!!");
					}
					
					comList.clear(); // 清除資料
					comListShow.clear();
					
					// A count of 0 skips the measuring loop, so the height becomes just the
					// dividers for whatever the adapter still reports.
					Home.setListViewHeightBasedOnChildren(lv_home_latest_com, 0);
					comListAdapter.notifyDataSetChanged();// 刷新
					LEVEL_NUMBER = 0 ; 
					AppController.getInstance().setLoadMoreDataFail(false);
					showComList_count = 0 ; 
					getComList_count = 0 ; 
					showCounts();//從全新抓取
					Log.w(TAG2, TAG + "資料已更新!!!!!");


				} else {

					Log.e(TAG2, TAG + "No Internet!!");

				}
			} 

		};

		// Shows the page that getComList prefetched and triggers the next prefetch, or marks the
		// end of the data.
		rec_loadMoro = new BroadcastReceiver() { 
			@Override 
			public void onReceive(Context context, Intent intent) { 

				Log.e(TAG2, TAG + " rec_loadMoro onReceive ");

				LoadmoreShow();
			} 

		};


		rec_reloadFLPhoto = new BroadcastReceiver() { 
			@Override 
			public void onReceive(Context context, Intent intent) { 

				Log.e(TAG2, TAG + " rec_reloadFLPhoto onReceive ");

				setViewFlipper();
				
			} 

		};

	}//END OF setListener()

	/**
	 * Rebuilds the banner from AppController's photo count. It builds the URLs, replaces every
	 * child with a fresh image view and flips every 3000 ms. The first touch stops the automatic
	 * flipping, and only another rebuild restarts it.
	 */
	public void setViewFlipper(){
		gImageNumber = AppController.getInstance().getFLPhotoPhotoCount() ; 
		SetImageUrl("home_ad");

		//ViewFlipper 將ImageView讀入
		viewFlipper.removeAllViews();
		for (int i = 0; i < gImageNumber; i++) {
			ImageView iv = new ImageView(this);
			// default_big is shown until the downloaded image replaces it.
			UrlImageViewHelper.setUrlDrawable(iv, imageUrlString[i],R.drawable.default_big, 0L);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			viewFlipper.addView(iv);

		}
		// 自動播放
		viewFlipper.setAutoStart(true);
		// 播放間隔
		viewFlipper.setFlipInterval(3000);
		// 開始播放
		if (viewFlipper.isAutoStart() && !viewFlipper.isFlipping()) {
			viewFlipper.startFlipping();
		}

		viewFlipper.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				viewFlipper.stopFlipping();
				viewFlipper.setAutoStart(false);

				// The detector's result is returned, so the banner consumes the touch only when
				// the detector reports a fling.
				return gestureDetector.onTouchEvent(event);// 執行左右滑動
			}
		});

	}

	// 確認app版本
	public void checkUpdateInfo() {
		// Requests the server's app version info and stores the version, download link and release
		// notes. When there are several entries, the last one's values remain. It is called from
		// onResume while no server version has arrived, and a later onResume compares the stored
		// result. A network error goes to ConnectError.
		Log.e("==>Log<==", TAG + "In checkUpdateInfo()");

		JsonObjectRequest objRequest = new JsonObjectRequest(
				Request.Method.GET, GET_APP_UPDATE_INFO, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							boolean error = response.getBoolean("error");
							Log.d(TAG2, TAG + "In checkUpdateInfo, onResponse. ERROR= " + error);
							// Check for error node in json
							if (!error) {

								JSONArray jArray = response.getJSONArray("appUpdateInfo");
								Log.d(TAG2, TAG + "jArray: " + jArray.toString());
								for(int i=0;jArray.length()>i;i++)
								{
									JSONObject tmpObj = jArray.getJSONObject(i);
									String StrTmpapp_version = tmpObj
											.getString("app_version");
									// The version string is parsed as a float because AppInfo
									// compares versions numerically.
									AppController.getInstance().AppInfo().setServerVersion(Float.valueOf(StrTmpapp_version));

									release_content1 = tmpObj
											.getString("release_content1");
									release_content2 = tmpObj
											.getString("release_content2");
									AppController.getInstance().AppInfo().setDownload_link(tmpObj.getString("download_link"),TAG) ; 
									created_at = tmpObj.getString("created_at");
									Log.e(TAG2, TAG + " release_content1 "
											+ release_content1
											+ " release_content2 "
											+ release_content2
											+ " download_link "
											+ AppController.getInstance().AppInfo().getDownload_link(TAG)
											+ " created_at " + created_at);
								}//end of for
							}//end of if(!error)

						} catch (JSONException e) {
							e.printStackTrace();
							Log.e(TAG2, TAG + "checkUpdateInfo JSONException = " + e.toString() );
						}
					}// End of onResponse

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG2, TAG + " in checkUpdateInfo ErrorResponse");
						ConnectError();
						VolleyLog.d("==>Log<==", TAG + "Error: " + error.getMessage());
					}
				});

		// Uses the queue method without a tag, unlike the list requests, which pass null
		// explicitly.
		AppController.getInstance().addToRequestQueue(objRequest);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed with no action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// 底部nav bar
	public void setNaviBar() {

		// Binds the bottom bar. Home and Search use REORDER_TO_FRONT, and so does My Favorite;
		// Settings opens LoginPage with no flag.
		imgbtn_navi_home_home = (ImageButton) findViewById(R.id.imgbtn_navi_home_home);
		imgbtn_navi_home_search = (ImageButton) findViewById(R.id.imgbtn_navi_home_search);
		imgbtn_navi_home_settings = (ImageButton) findViewById(R.id.imgbtn_navi_home_settings);
		imgbtn_navi_home_myfavorite = (ImageButton) findViewById(R.id.imgbtn_navi_home_myfavorite);

		//Home
		imgbtn_navi_home_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Targeting Home itself with REORDER_TO_FRONT brings the running instance forward
				// without creating another.
				Intent int_navi_home = new Intent(Home.this, Home.class);// 前頁到HOME
				int_navi_home.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(int_navi_home);
			}
		});	

		//Search
		imgbtn_navi_home_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent int_navi_search = new Intent(Home.this, SearchPage.class);
				int_navi_search.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(int_navi_search);
			}
		});	
		
		//MyFavorite
		imgbtn_navi_home_myfavorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent int_navi_myfavorite = new Intent(Home.this, MyFavorite.class);
				int_navi_myfavorite.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(int_navi_myfavorite);
			}
		});	

		//Settings
		imgbtn_navi_home_settings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent int_navi_settings = new Intent(Home.this, LoginPage.class);
				startActivity(int_navi_settings);
			}
		});	

	}//END OF setNaviBar()

	//=======================================================================================================
	@Override
	protected void onResume() {
		// The update check runs at most once per AppController flag. If the server version is
		// still 0 (not received), the info is fetched again; otherwise the versions are compared,
		// a prompt is shown when they differ, and the check is marked done. After that the banner
		// check is requested, and the list check too once a page is on screen.
		super.onResume();
		Log.e(TAG2, TAG+ "In onResume");


		//App檢查升級
		if (!AppController.getInstance().AppInfo().getUpdateCheckStatus(TAG)) { //如果沒進行升級判斷

			if ( (AppController.getInstance().AppInfo().getServerVersion() != 0 )) {//判斷是否由伺服器抓到版號

				if (!AppController.getInstance().AppInfo().verCheckResult()) {//如果App與伺服器版號不一樣

					Log.e(TAG2, TAG + "app有出新版本，該升級了!! local_app_vsreion = " + AppController.getInstance().AppInfo().getLocalVersion()
							+ " server_app_version = " + AppController.getInstance().AppInfo().getServerVersion());
					mUpdateManager.checkUpdateInfoCustom(AppController.getInstance().AppInfo().getDownload_link(TAG),release_content1);


				}//end of if verCheckResult
				// Marked done after a comparison whether or not a prompt was shown, so later
				// resumes take the else branch.
				AppController.getInstance().AppInfo().setUpdateCheckIsOk(true,TAG) ;

			}else{ //無法升級App

				Log.e(TAG2, TAG + " ==============網路延遲 開機升級檢查失敗 !!!!!! ");
				checkUpdateInfo(); //再次嘗試

			}//end of if ( (AppController.getInstance().AppInfo().getServerVersion() != 0 ))

		}else{

			Log.e(TAG2,TAG+"檢查升級完成 " );

		} //END OF if (!AppController.getInstance().AppInfo().getUpdateCheckStatus()) 

		// The banner changes only if a HOME_RELOAD_FLPHOTO broadcast later reaches
		// rec_reloadFLPhoto.
		KuguaCheckReloadFLPhoto();

		// LEVEL_NUMBER stays 0 until the first page is displayed, so no refresh check is requested
		// while the initial load is still running.
		if (LEVEL_NUMBER !=0) {
			KuguaCheckReflash();
		}


	}//END OF onResume()

	@Override
	protected void onDestroy() {
      super.onDestroy();
      LogoPage.setFIRST_LOADED_FLAG(true);
			Log.d(TAG2, TAG+ "In onDestroy");
      // Each receiver was registered once in onCreate, so each is unregistered once here.
      unregisterReceiver(rec_homeReflash);
			unregisterReceiver(rec_loadMoro);
			unregisterReceiver(rec_reloadFLPhoto);
      // Releases UrlImageViewHelper's cached images for this app context.
      UrlImageViewHelper.cleanup(getApplicationContext(), 0L);
  }
  
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch anywhere in the activity reaches the detector before normal dispatch, so a
		// fling anywhere moves the banner. The detector's result is ignored, so list clicks still
		// work.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);// 将所有的点击事件传递为父类
	}

	/**
	 * Measures the first listAdapterCount rows and sets the ListView's height to their sum, plus
	 * one divider between each pair of all adapter items. Example: 3 rows of 100 px with a 2 px
	 * divider and an adapter count of 3 gives 300 + 2 × 2 = 304.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView,
			int listAdapterCount) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// With no adapter the height is left unchanged.
		if (listAdapter == null) {
			Log.d("ListView", "listadapter is null");
			return;
		}
		int totalHeight = 0;
		// 测量View的宽高，以能正确获取View总高度
		int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				View.MeasureSpec.UNSPECIFIED);
		View view = null;
		for (int i = 0; i < listAdapterCount; i++) {
			// The previous row view is handed back as the convertView, so a single view object is
			// rebound and measured for each position.
			view = listAdapter.getView(i, view, listView);
			if (i == 0) {
				view.setLayoutParams(new ViewGroup.LayoutParams(width,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			view.measure(width, 0);
			totalHeight += view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
		listView.setLayoutParams(params);
		listView.requestLayout();

	}//END OF setListViewHeightBasedOnChildren()



	/**
	 * Called when showComList, showCounts or checkUpdateInfo fails. It dismisses the dialog, shows
	 * a toast and writes a login state of 0. It then opens LoginPage if the session reads back 0
	 * and LogoPage otherwise. This activity is finished in every case.
	 */
	public void ConnectError(){
		hideDialog();
		Toast.makeText(getApplicationContext(),
				"连线发生错误..请重新登入", Toast.LENGTH_LONG)
				.show();
		session.setLogin(0);
		if (session.isLoggedIn() == 0) {
			Intent it = new Intent(this, LoginPage.class);
			startActivity(it);
		} else {
			Intent it = new Intent(this, LogoPage.class);
			startActivity(it);
		}
		finish();

	}


	/**
	 * Written by SetImageUrl and read by setViewFlipper, one URL per banner image.
	 */
	String[] imageUrlString;


	/**
	 * Builds gImageNumber URLs under the given folder. Below 10 images, numbers are padded to two
	 * digits: 3 images give .../home_ad/img01.jpg through img03.jpg. With 10 or more there is no
	 * padding, so 12 images give img1.jpg through img12.jpg.
	 */
	public void SetImageUrl(String com_id){

		imageUrlString = new String[gImageNumber];
		if (gImageNumber < 10) {
			for (int i = 0; i < gImageNumber; i++) {
				imageUrlString[i] = AppConfig.ServerImagePath + com_id + "/img0"
						+ (i + 1) + ".jpg";
			}
		} else {
			for (int i = 0; i < gImageNumber; i++) {
				imageUrlString[i] = AppConfig.ServerImagePath + com_id + "/img"
						+ (i + 1) + ".jpg";

			}
		}

	}

	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++|抓取資料|
	private void showDialog() {
		// The isShowing checks make repeated show or hide calls harmless.
		if (!pDialog.isShowing())
			pDialog.show();
	}

	private void hideDialog() {
		if (pDialog.isShowing())
			pDialog.dismiss();
	}
	//+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++|抓取資料|

	//-------------------------------------------------------------------|Error|

	//無網路警告
	private void NetWorkConfirmDialog() {
		// The dialog cannot be dismissed without a choice. "關閉" sends the task back, kills the
		// process and calls System.exit. "重整" finishes and restarts this activity with its
		// original intent, so onCreate checks the connection again. Exceptions from either action
		// are swallowed.
		AlertDialog.Builder networkalert = new AlertDialog.Builder(this);
		networkalert.setCancelable(false);
		networkalert.setTitle("没有网路");
		networkalert.setMessage("请在连上网路後按 重整 来刷新页面\n或是按 关闭 离开苦瓜打工网App");
		networkalert.setPositiveButton("關閉",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					moveTaskToBack(true);
					android.os.Process.killProcess(android.os.Process
							.myPid());
					System.exit(1);
				} catch (Exception e) {
				}
			}
		});
		networkalert.setNegativeButton("重整",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					Intent intent = getIntent();
					finish();
					startActivity(intent);

				} catch (Exception e) {
				}
			}
		});
		networkalert.show();
	}
	
	public void KuguaCheckReflash() {

		// Sends the implicit broadcast CHECK_HOME_REFLASH_SERVICE with no extras. The list itself
		// is reset only when a HOME_REFLASH broadcast reaches rec_homeReflash.
		Log.e(TAG2, TAG + "請求被背景服務檢查崗位資料是否需要被更新 ");
		
		String HOME_BROATCAST_STRING = "CHECK_HOME_REFLASH_SERVICE" ; 

		Log.d(TAG2, TAG + "call KuguaCheckReflashCheck");

		Intent intent = new Intent(); 
		intent.setAction(HOME_BROATCAST_STRING); 
		sendBroadcast(intent);
	}
	

	public void KuguaCheckReloadFLPhoto() {

		// Sends CHECK_HOME_RELOADFLPHOTO_SERVICE the same way, with no extras.
		Log.e(TAG2, TAG + "請求被背景服務檢查Flipper Photo資料是否需要被更新 ");
		
		String HOME_BROATCAST_STRING = "CHECK_HOME_RELOADFLPHOTO_SERVICE" ; 

		Log.d(TAG2, TAG + "call KuguaCheckReloadCheck");

		Intent intent = new Intent(); 
		intent.setAction(HOME_BROATCAST_STRING); 
		sendBroadcast(intent);
	}
	
	
	private static IntentFilter HomeReflashNotice(){

		// Each of these static builders returns a new filter matching exactly one action string.
		String KUGUA_BROATCAST_STRING = "HOME_REFLASH" ; 
		IntentFilter if_homeReflash = new IntentFilter() ;
		if_homeReflash.addAction(KUGUA_BROATCAST_STRING);
		return  if_homeReflash;
	}

	private static IntentFilter HomeReLoadFLPhotoNotice(){

		String KUGUA_BROATCAST_STRING = "HOME_RELOAD_FLPHOTO" ; 
		IntentFilter if_homeReload_flphoto = new IntentFilter() ;
		if_homeReload_flphoto.addAction(KUGUA_BROATCAST_STRING);
		return  if_homeReload_flphoto;
	}

	private static IntentFilter HomeLoadMordNotice(){

		String KUGUA_BROATCAST_STRING = "HOME_LOAD_MORE" ; 
		IntentFilter if_homeLoadMore = new IntentFilter() ;
		if_homeLoadMore.addAction(KUGUA_BROATCAST_STRING);
		return  if_homeLoadMore;
	}


	/**
	 * Splits the total into full pages and a remainder, and rewinds to page 0. Example: 25 gives
	 * TOTAL_LEVEL 2 and REMAINDER_COUNT 5, meaning pages of 10, 10 and 5. 30 gives 3 and 0, and 7
	 * gives 0 and 7, so a single page of 7.
	 */
	public void calcLoadingData(){

		TOTAL_LEVEL = POSITION_TOTAL_COUNT / EACH_LOAD_COUNT;

		REMAINDER_COUNT = POSITION_TOTAL_COUNT %EACH_LOAD_COUNT;
		LEVEL_NUMBER = 0;
		// Clears the end-of-data flag that LoadmoreShow sets once every row is shown.
		AppController.getInstance().setNoMoreData(false);
		Log.i(TAG2, TAG + "calcLoadingData "
				+ " LEVEL_NUMBER = " + LEVEL_NUMBER
				+ " POSITION_TOTAL_COUNT = " + POSITION_TOTAL_COUNT
				+ " TOTAL_LEVEL = " + TOTAL_LEVEL
				+ " REMAINDER_COUNT = " + REMAINDER_COUNT ) ;
	}

	/**
	 * Moves the buffered page into the visible list and acts on LEVEL_NUMBER. Below TOTAL_LEVEL it
	 * adds a full page, advances and prefetches. At TOTAL_LEVEL it adds the remainder and advances
	 * without fetching. With an empty buffer it retries the fetch or marks the data finished.
	 * Example, total 25: 10 rows shown (level 1, fetch 10), 20 shown (level 2, fetch 5), 25 shown
	 * (level 3, no fetch), then an empty buffer with 25 equal to the total sets no-more-data.
	 */
	public void LoadmoreShow(){
		int listview_itemCount ;
		Log.w(TAG2, TAG+"LoadmoreShow");
		if (comList.size() != 0){//comList還有資料可搬移

			// Having data to show clears any earlier load-more failure.
			AppController.getInstance().setLoadMoreDataFail(false);
			if (LEVEL_NUMBER < TOTAL_LEVEL){

				if (EACH_LOAD_COUNT > POSITION_TOTAL_COUNT) {//如果有筆總資料數量小於10筆特別寫的
					Log.e(TAG2, TAG+"LoadmoreShow1 總資料數量小於 "+EACH_LOAD_COUNT+"筆，增加 "+POSITION_TOTAL_COUNT+" 筆資料 " );
					for ( int i = 0 ; i < POSITION_TOTAL_COUNT ; i++ ) {

						comListShow.add(comList.get(i));

					}//end of for
				}else{//如果有筆總資料數量大於或等於10筆適用
					Log.e(TAG2, TAG+"LoadmoreShow1 增加 "+EACH_LOAD_COUNT+" 筆資料 " );
					for ( int i = 0 ; i < EACH_LOAD_COUNT ; i++ ) {

						comListShow.add(comList.get(i));

					}//end of for

				}

				comListAdapter.notifyDataSetChanged();// 刷新
				listview_itemCount = comListShow.size();
				// Resizes to every row shown so far, not just the newly added page.
				setListViewHeightBasedOnChildren(lv_home_latest_com,listview_itemCount); // 調整列表長度

				// Emptying the buffer is what lets the next call take the empty-buffer branch
				// until getComList refills it.
				if (comList.size() != 0) { //將舊的資料清空
					comList.clear(); // 清除資料
				}

				// Incremented before getComList so its parameters request the following page's
				// offset.
				LEVEL_NUMBER++;
				getComList();

			}else if (LEVEL_NUMBER == TOTAL_LEVEL) {

				Log.w(TAG2, TAG+"LoadmoreShow2 增加 " +REMAINDER_COUNT+" 筆資料 " );

				for (int i = 0; i < REMAINDER_COUNT; i++){

					comListShow.add(comList.get(i));
				}//end of for
				comListAdapter.notifyDataSetChanged();// 刷新
				listview_itemCount = comListShow.size();
				setListViewHeightBasedOnChildren(lv_home_latest_com,listview_itemCount); // 調整列表長度

				if ( comListShow.size() != 0 ) {

					for ( int i = 0 ; i < comListShow.size() ; i++ ) {

					}

				}

				if (comList.size() != 0) { //將舊的資料清空
					comList.clear(); // 清除資料
				}
				// No fetch follows here, so the next call with an empty buffer compares the shown
				// count with the total.
				LEVEL_NUMBER++;
				Log.w(TAG2, TAG+"LoadmoreShow2 NoMoreData " );

			}


		}else {//當comList資料被抓完了

			// A shown count below the total with an empty buffer means the prefetch has not
			// arrived or has failed.
			if (comListShow.size() != POSITION_TOTAL_COUNT) { //資料加載未完成

				if ( !AppController.getInstance().checkNetworkConnected(TAG)) {

					Log.e(TAG2, TAG + "加載失敗 ");

				}else{

					Log.e(TAG2, TAG + "有網路啦! ");
					// The fail flag is raised before retrying the same LEVEL_NUMBER and is cleared
					// by the next LoadmoreShow that finds data.
					AppController.getInstance().setLoadMoreDataFail(true);
					getComList();

				}

			}else if(comListShow.size() == POSITION_TOTAL_COUNT){//資料加載完成

				Log.e(TAG2, TAG + "已無有可載入資料 ");
				AppController.getInstance().setLoadMoreDataFail(false);
				// Both flags are set so AppController reports the end of the data rather than a
				// failure.
				AppController.getInstance().setNoMoreData(true);

			}

		}//END OF if (comList.size() == 0)

	}



}
