/*
 * Shows one company's profile screen. When the network is up and the session is logged in,
 * onCreate reads the user and company IDs from AppController and builds four carousel image URLs
 * for a ViewFlipper. It then queues two Volley POST requests keyed by com_id: one fills the detail
 * text views and stores the map coordinates, the other fills the recruitment list and resizes the
 * ListView to fit its rows. One non-cancelable progress dialog, shared by both requests, is shown
 * first and dismissed by the list response, the info error branch or ConnectError. ConnectError
 * also leaves for Home and finishes this screen. Every touch passes through a GestureDetector
 * whose flings flip the carousel, and without network a blocking alert offers to kill the process
 * or restart this activity.
 */
package com.quaretra.kuguajob;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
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
import android.widget.LinearLayout;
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
import com.android.volley.toolbox.StringRequest;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.kugua.kuguajob.R;
import com.quaretra.kuguajob.adapter.EnterpriseRecruitListAdapter;
import com.quaretra.kuguajob.app.AppConfig;
import com.quaretra.kuguajob.app.AppController;
import com.quaretra.kuguajob.helper.SessionManager;
import com.quaretra.kuguajob.model.EnterpriseScheduleList;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseIntro extends ActionBarActivity {
	/**
	 * Tag for the error-level debug lines, while TAG below is put in front of each message so
	 * lines read like "[EnterpriseIntro] ...".
	 */
	public static final String TAG2="WTDBG";

	/**
	 * All three endpoints are built from AppConfig.ipAddress, and each is sent com_id as a POST
	 * parameter; the favorite endpoint also gets user_id.
	 */
	private static final String URL_SHOW_ENTERPRISE_POSITION_LIST = AppConfig.ipAddress + "show_enterprise_position_list.php";
	private static final String URL_SHOW_ENTERPRISE_INFO = AppConfig.ipAddress + "show_enterprise_intro.php";
	private static final String URL_ADD_TO_FAVORITECOM = AppConfig.ipAddress + "add_to_favoriteCom.php";

	private GestureDetector gestureDetector=null;
	private ViewFlipper viewFlipper =null;
	private TextView tvbtn_ab_enterpriseintro_subtitle;
	private TextView tv_erterpriseintro_contents_showonmap,tv_enterpriseIntro_contents_showonmappin,tv_enterpriseintro_displayname_data,
						tv_enterpriseintro_info_data,

						tv_enterpriseintro_fullname_data,tv_enterpriseintro_telphone_data,tv_enterpriseintro_fax_data,
						tv_enterpriseintro_website_data,tv_enterprise_intro_industry_data,

						tv_enterprise_intro_job_nature_data,tv_enterprise_intro_dimensions_data, tv_jobdetail_contents_address;

	private LinearLayout ll_enterpriseintro_ab_back;

	/**
	 * Set only by a successful info response; until it arrives these stay null and showOnMap
	 * passes null extras to MapSearch.
	 */
	private String latitude;
	private String longitude;

	/**
	 * Holds session.isLoggedIn() as an int; onCreate treats any nonzero value as logged in, while
	 * the subtitle click requires exactly 1.
	 */
	private int isLoggedIn;//判断是否为登陆状态
	private SessionManager session;
	private ListView lv_enterpriseRecuritpositionlist;
	final public String TAG = "[" + this.getClass().getSimpleName() + "] ";
	/**
	 * Filled in onCreate before any request is queued; each request's getParams reads these fields
	 * when Volley sends it, not when it is built.
	 */
	private String gCom_id;
	private String gUser_id;
	/**
	 * Starts as a placeholder and is overwritten by the displayname field of the info response.
	 */
	private String gDisplayname="company name";

	private ImageButton imgbtn_navi_home_home,imgbtn_navi_home_search,imgbtn_navi_home_settings,imgbtn_havi_home_myfavorite;

	//Set View Flipper
	int gImageNumber = 4;
	/**
	 * The array is sized from gImageNumber when the field is initialised (4 slots), so SetImageUrl
	 * and setViewFlipper rely on gImageNumber keeping that value.
	 */
	String[] imageUrlString = new String[gImageNumber];

	/**
	 * Shared by reference with the list adapter; the position response only appends to it and
	 * never clears it, so each response adds to the rows already there.
	 */
	private List<EnterpriseScheduleList> enterpriseRecuritPositionList = new ArrayList<EnterpriseScheduleList>();
	private ProgressDialog pDialog;
	private EnterpriseRecruitListAdapter enterpriseRecruitListAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enterprise_intro);

		// Created before the network check so showDialog and hideDialog always have a dialog to
		// test.
		pDialog = new ProgressDialog(this);
		pDialog.setCancelable(false);
		pDialog.setMessage("读取中 ...");

		if (AppController.getInstance().checkNetworkConnected(TAG)) {
			//先判断是否为登陆状态
			session = new SessionManager(getApplicationContext());
			isLoggedIn = session.isLoggedIn();
			// The non-cancelable dialog stays up until the position-list response, the info error
			// branch, the not-logged-in branch or ConnectError dismisses it. A successful info
			// response alone leaves it showing.
			showDialog();
			setNaviBar();
			// setViewComponent must run before setListener, which attaches listeners to the views
			// it finds, and before any response arrives, since the callbacks write into those
			// views.
			setViewComponent();
			setListener();
			if (session.isLoggedIn() != 0) {
				gUser_id = AppController.getInstance().getKuguaUserID(TAG);
				// The company shown is read from the app-wide KuguaData, not from this activity's
				// Intent.
				gCom_id = AppController.getInstance().getKuguaData().getComID(TAG);
				// Must precede setViewFlipper, which loads imageUrlString; Integer.valueOf inside
				// throws NumberFormatException if the stored com_id is not numeric.
				SetImageUrl(gCom_id);
				setViewFlipper();
				showEnterpriseInfo();// 调取企业详细信息
				// Both requests are queued together and may answer in either order; only the list
				// response dismisses the dialog on success.
				showEnterprisePositionList(); //调取企业招聘职位列表
				tv_enterpriseintro_displayname_data.requestFocus();
			}else {
				// Not logged in: the dialog is dropped and LoginPage is opened, but this activity
				// is not finished and stays in the back stack.
				hideDialog();
				Toast.makeText(EnterpriseIntro.this,"请先注册登入",Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(EnterpriseIntro.this,LoginPage.class);
				startActivity(intent);
			}
		}else {
			NetWorkConfirmDialog();
		}
	}

	public void showEnterprisePositionList(){
		// The adapter is attached before the request so that notifyDataSetChanged and
		// setListViewHeightBasedOnChildren find it when the response lands.
		enterpriseRecruitListAdapter = new EnterpriseRecruitListAdapter(EnterpriseIntro.this, enterpriseRecuritPositionList);
		lv_enterpriseRecuritpositionlist.setAdapter(enterpriseRecruitListAdapter);

		Log.d("==>Log<==", TAG + "In showEnterprisePositionList, ");

		StringRequest strReq = new StringRequest(Request.Method.POST, URL_SHOW_ENTERPRISE_POSITION_LIST, new Response.Listener<String> () {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jObj = new JSONObject(response);
					boolean error = jObj.getBoolean("error");
					Log.d("==>Log<==", TAG + "In showEnterprisePositionList, onResponse. ERROR= " + error);
					
				// Check for error node in jason
					if (!error) {
	
						JSONArray jArray = jObj.getJSONArray("com_position_list"); //ajax's echo array name= com_position_list
						Log.d("==>Log<==", TAG + "jArray: " + jArray.toString());
						// Each array element becomes one EnterpriseScheduleList from seven string
						// fields; a missing key makes getString throw, which reaches the catch and
						// leaves the screen through ConnectError.
						for (int i = 0; jArray.length() > i; i++) {
							EnterpriseScheduleList postionItem = new EnterpriseScheduleList();
							JSONObject tmpObj = jArray.getJSONObject(i);
							postionItem.setSchedule_id(tmpObj.getString("schedule_id"));
							postionItem.setPosition(tmpObj.getString("position"));
							postionItem.setDate_start(tmpObj.getString("date_start"));
							postionItem.setDate_end(tmpObj.getString("date_end"));
							postionItem.setSalary_min(tmpObj.getString("salary_min"));
							postionItem.setSalary_max(tmpObj.getString("salary_max"));
							postionItem.setShift(tmpObj.getString("shift"));
	
							enterpriseRecuritPositionList.add(postionItem);
						}
						
						// Heights are summed over jArray.length() rows, which equals the adapter
						// count only while the list was empty before this response.
						setListViewHeightBasedOnChildren(lv_enterpriseRecuritpositionlist, jArray.length());
						Log.d("==>Log<==", TAG + "enterprisePositionList: " + enterpriseRecuritPositionList.toString());
					}
					// Runs whether or not the server flagged an error, so the dialog is closed in
					// both cases.
					enterpriseRecruitListAdapter.notifyDataSetChanged();
					hideDialog();

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG2,TAG+"in showEnterprisePositionList JSONException"+e.toString());
					ConnectError();
				}
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("==>Log<==", TAG + "In showEnterprisePositionList. Error msg: " + error.getMessage());
				ConnectError();
				VolleyLog.d("==>Log<==", TAG + "Error: " + error.getMessage());
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				Log.d("==>Log<==", TAG + "showEnterprisePositionList Sending parameters: com_id => " + gCom_id);
				// A null gCom_id is put here as is; the value comes from KuguaData in onCreate.
				params.put("com_id", gCom_id);
				return params;
			}
			@Override
			protected Response<String> parseNetworkResponse(
					NetworkResponse response) {
				// The body is decoded as UTF-8 whatever charset the headers declare; UTF-8 is a
				// charset every Java runtime must support, so the catch does not trigger in
				// practice.
				String str = null;
				try {
					str = new String(response.data, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
	
				return Response.success(str,
						HttpHeaderParser.parseCacheHeaders(response));
			}
		};
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq, null);
	}
	public void showEnterpriseInfo(){
		Log.e(TAG2, TAG+"into showEnterpirseInfo()");
		// The info response only fills views and coordinates; it leaves the progress dialog to the
		// list request unless the server reports an error.
		StringRequest strReq = new StringRequest(Request.Method.POST, URL_SHOW_ENTERPRISE_INFO, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.d("==>Log<==", TAG + "Job Detail: " + response.toString());

				try {
					JSONObject jObj = new JSONObject(response);

					boolean error = jObj.getBoolean("error");

					Log.d("==>Log<==",TAG+"isLoggedIn "+ isLoggedIn);
					// Check for error node in jason
					if (!error) {
						
						// Every detail sits in the nested object show_enterprise_intro, and each
						// getString below throws if its key is absent.
						JSONObject job = jObj.getJSONObject("show_enterprise_intro");
						// The value is discarded; the call only makes a missing com_id key fail
						// into the JSONException path.
						job.getString("com_id");
						String enterprise_info_fullname = job.getString("fullname");
						gDisplayname = job.getString("displayname");
						String enterprise_info_about = job.getString("introduction");
						String enterprise_info_hy_id = job.getString("hy_id");
						Log.e(TAG2, TAG+"enterprise_info_hy_id is = "+enterprise_info_hy_id);
						String enterprise_info_com_size = job.getString("com_size");
						Log.e(TAG2, TAG+"enterprise_info_com_size is = "+enterprise_info_com_size);
						String enterprise_info_com_property = job.getString("com_property");
						Log.e(TAG2, TAG+"enterprise_info_com_property is = "+enterprise_info_com_property);

						// The industry field shows the raw hy_id string as the server sent it.
						tv_enterprise_intro_industry_data.setText(enterprise_info_hy_id);
						tv_enterprise_intro_job_nature_data.setText(enterprise_info_com_property);
						tv_enterprise_intro_dimensions_data.setText(enterprise_info_com_size);

						String enterprise_info_fax = job.getString("fax");
						String enterprise_info_website = job.getString("website");
						String enterprise_info_telphone = job.getString("phonenumber");

						// Kept in fields, not views, because showOnMap reads them later when a map
						// link is tapped.
						latitude = job.getString("latitude");
						Log.d("==>Log<==",TAG+"latitude ===> "+latitude);
						longitude = job.getString("longitude");
						Log.d("==>Log<==",TAG+"longitude ===> "+longitude);
						String enterprise_info_address = job.getString("fulladdress");

						tv_enterpriseintro_displayname_data.setText(gDisplayname);
						tv_enterpriseintro_fullname_data.setText(enterprise_info_fullname);
						tv_enterpriseintro_info_data.setText(enterprise_info_about);
						tv_enterpriseintro_telphone_data.setText(enterprise_info_telphone);
						tv_enterpriseintro_fax_data.setText(enterprise_info_fax);
						tv_enterpriseintro_website_data.setText(enterprise_info_website);
						tv_jobdetail_contents_address.setText(enterprise_info_address);

					} else {
						// Error in showing. Get the error message
						String errorMsg = jObj.getString("error_msg");
						Log.d("==>Log<==",TAG+"Login error ===> "+errorMsg);
						// Closes the shared dialog even though the list request may still be
						// loading.
						hideDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG2,TAG+"in showEnterpriseInfo JSONException"+e.toString());
					ConnectError();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("==>Log<==", TAG + "in showEnterpriseInfo ErrorResponse");
				ConnectError();
				VolleyLog.d("==>Log<==", TAG + "Error: " + error.getMessage());
			}
		}) {

			@Override

			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				Log.d("==>Log<==",TAG+"showEnterpriseInfo Sending parameters: com_id => "+gCom_id);
				params.put("com_id", gCom_id);
				return params;
			}
			@Override
			protected Response<String> parseNetworkResponse(
					NetworkResponse response) {
				String str = null;
				try {
					str = new String(response.data, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return Response.success(str,
						HttpHeaderParser.parseCacheHeaders(response));
			}
		};
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq, null);
		Log.e(TAG2, TAG+"Leave showEnterpirseInfo");
	}

	public void setViewComponent(){
		// Each lookup needs setContentView to have run; the map-pin field is bound to the id
		// spelled tv_erterpriseintro_contents_showonmappin.
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper2);
		ll_enterpriseintro_ab_back =(LinearLayout) findViewById(R.id.ll_enterpriseintro_ab_back);
		tv_erterpriseintro_contents_showonmap = (TextView) findViewById(R.id.tv_erterpriseintro_contents_showonmap);
		tv_enterpriseIntro_contents_showonmappin = (TextView) findViewById(R.id.tv_erterpriseintro_contents_showonmappin);
		lv_enterpriseRecuritpositionlist = (ListView) findViewById(R.id.lv_enterpriseintropositionlist);
		tv_enterpriseintro_displayname_data = (TextView) findViewById(R.id.tv_enterpriseintro_displayname_data);
		tv_enterpriseintro_info_data = (TextView) findViewById(R.id.tv_enterprise_intro_info_data);
		tv_enterpriseintro_fullname_data =(TextView) findViewById(R.id.tv_enterpriseintro_fullname_data);
		tvbtn_ab_enterpriseintro_subtitle = (TextView) findViewById(R.id.tvbtn_ab_enterpriseintro_subtitle);
		tv_enterpriseintro_telphone_data = (TextView) findViewById(R.id.tv_enterpriseintro_telphone_data);
		tv_enterpriseintro_fax_data = (TextView) findViewById(R.id.tv_enterpriseintro_fax_data);
		tv_enterpriseintro_website_data = (TextView) findViewById(R.id.tv_enterpriseintro_website_data);
		tv_enterprise_intro_industry_data =(TextView) findViewById(R.id.tv_enterprise_intro_industry_data);
		tv_enterprise_intro_job_nature_data = (TextView) findViewById(R.id.tv_enterprise_intro_job_nature_data);
		tv_enterprise_intro_dimensions_data = (TextView) findViewById(R.id.tv_enterprise_intro_dimensions_data);
		tv_jobdetail_contents_address = (TextView) findViewById(R.id.tv_jobdetail_contents_address);
	}
	public void setListener(){
		tvbtn_ab_enterpriseintro_subtitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-queries the session on every tap, so logging in elsewhere and returning
				// enables the favorite action without recreating this screen.
				if(session.isLoggedIn()==1){
					Log.d("==>Log<==", TAG + "In AddToFavoriteCom click listener.");
					addToFavoriteCom();
				}else {
					Toast.makeText(EnterpriseIntro.this,"您尚未登入",Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(EnterpriseIntro.this,LoginPage.class);
					startActivity(intent);
				}
			}
		});
		ll_enterpriseintro_ab_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Because dispatchTouchEvent feeds every touch to this detector, a fling anywhere on the
		// screen flips the carousel, not only one over the flipper.
		gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e){
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
				Log.d(TAG2,TAG+"onShowPress");
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {}

			// Only horizontal distance counts, against a 120 px threshold: a drag from x=300 to
			// x=450 (+150) shows the previous image with right-push animations, one to x=150
			// (-150) shows the next; velocity is ignored.
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
								   float velocityX, float velocityY) {

				// 向右滑动
				if( e2.getX()-e1.getX()>120){
					Animation rInAnim = AnimationUtils.loadAnimation(EnterpriseIntro.this, R.anim.push_right_in);
					Animation rOutAnim = AnimationUtils.loadAnimation(EnterpriseIntro.this, R.anim.push_right_out);

					viewFlipper.setInAnimation(rInAnim);
					viewFlipper.setOutAnimation(rOutAnim);

					//以动画的方式切换到上一个View
					viewFlipper.showPrevious();
				}
				// 向左滑动
				else if(e2.getX()-e1.getX()< -120  ){
					Animation rInAnim = AnimationUtils.loadAnimation(EnterpriseIntro.this, R.anim.push_left_in);
					Animation rOutAnim = AnimationUtils.loadAnimation(EnterpriseIntro.this, R.anim.push_left_out);
					// 设置View切换动画
					viewFlipper.setInAnimation(rInAnim);
					viewFlipper.setOutAnimation(rOutAnim);
					// 以动画的方式切换到下一个View
					viewFlipper.showNext();
				}
				// The fling is reported as consumed even when the distance is under the threshold
				// and nothing flipped.
				return true;
			}
		});
		tv_erterpriseintro_contents_showonmap.setOnClickListener(new View.OnClickListener() {//click to map listener
			@Override
			public void onClick(View v) {
				showOnMap();
			}
		});
		tv_enterpriseIntro_contents_showonmappin.setOnClickListener(new View.OnClickListener() {//click to map listener
			@Override
			public void onClick(View v) {
				showOnMap();
			}
		});
		lv_enterpriseRecuritpositionlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The result is unused, but the call still throws IndexOutOfBoundsException for a
				// position beyond the list.
				enterpriseRecuritPositionList.get(position);
				Intent intentToJobDetail = new Intent(EnterpriseIntro.this,JobDetail.class);
				// JobDetail learns which schedule to show from KuguaData rather than an Intent
				// extra; REORDER_TO_FRONT brings an existing JobDetail in the task forward instead
				// of stacking a new one.
				AppController.getInstance().getKuguaData().setScheduleID(enterpriseRecuritPositionList.get(position).getSchedule_id().toString(), TAG);

				intentToJobDetail.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intentToJobDetail);
			}
		});
	}
	/**
	 * Returns true as soon as the request is queued, before the server answers, so the return
	 * value says nothing about the outcome.
	 */
	public boolean addToFavoriteCom() {

		StringRequest strRequest = new StringRequest(Request.Method.POST, URL_ADD_TO_FAVORITECOM,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jObj = new JSONObject(response);

							Log.d("==>Log<==",TAG+"In addToFavoriteCom ==> jObj = "+jObj.toString());
							boolean error = jObj.getBoolean("error");
							Log.d("==>Log<==",TAG+"In addToFavoriteCom ==> ERROR = "+error);
							// Any server-side error flag is shown as "already in favorites",
							// whatever its cause.
							if (!error) {
								Toast.makeText(getApplicationContext(),"加入您的企业收藏", Toast.LENGTH_LONG).show();
							}else {
								Toast.makeText(getApplicationContext(),"已存在您的企业收藏", Toast.LENGTH_LONG).show();
							}
						}catch (JSONException e) {
							e.printStackTrace();
							Log.e(TAG2,TAG+"in addToFavoriteCom JSONException"+e.toString());
							// A malformed reply leaves this screen through ConnectError, like a
							// network failure.
							ConnectError();
						}
					}
				},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("==>Log<==", TAG + "in addToFavoriteCom ErrorResponse");
				ConnectError();
				VolleyLog.d("==>Log<==", TAG + "Error: " + error.getMessage());
			}
		}) {
			@Override
			protected Map<String, String> getParams(){
				Log.d("==>Log<==", TAG + "In addToFavorite => com_id: " + gCom_id + " user_id: " + gUser_id);
				//Posting parameters to add to favorite
				Map<String, String> params = new HashMap<String, String>();
				params.put("com_id", gCom_id);
				// gUser_id is set only on the logged-in path of onCreate, which is also the only
				// path that builds this screen's listeners' data.
				params.put("user_id", gUser_id);

				return params;
			}
		};

		AppController.getInstance().addToRequestQueue(strRequest, null);
		return true;
	}
	/**
	 * Passes the coordinates as Bundle strings and sets the shared from-job-detail flag on
	 * KuguaData before MapSearch starts.
	 */
	public void showOnMap(){
		Intent intent = new Intent(this,MapSearch.class);
		Bundle bundle_click_showonmap_data = new Bundle();
		bundle_click_showonmap_data.putString("latitude",latitude);
		bundle_click_showonmap_data.putString("longitude",longitude);
		intent.putExtras(bundle_click_showonmap_data);
		AppController.getInstance().getKuguaData().setFromJobDetail(true);
		startActivity(intent);
	}

	@Override//will be invoked before onTouchEvent().
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees each event first, but its result is ignored, so normal dispatch to
		// child views continues unchanged.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	@Override//will be invoked last if no sub views handle the event
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}
	public void setViewFlipper(){
		// Adds one ImageView per URL; each image loads asynchronously with default_big as
		// placeholder, and a second call would append another set of views.
		for (int i = 0; i < gImageNumber; i++) {
			ImageView iv = new ImageView(this);
			UrlImageViewHelper.setUrlDrawable(iv,imageUrlString[i],R.drawable.default_big);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			viewFlipper.addView(iv);
		}
		//ViewFlipper从数组循环播放
		viewFlipper.setAutoStart(true);
		// Flips every 3000 ms and wraps round the four images.
		viewFlipper.setFlipInterval(3000);
		// 开始自动翻页
		if (viewFlipper.isAutoStart()&& !viewFlipper.isFlipping()) {
			viewFlipper.startFlipping();
		}
		viewFlipper.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 停止自动翻页
				viewFlipper.stopFlipping();
				// Any touch on the flipper stops auto-flipping for the rest of this activity
				// instance, since nothing restarts it.
				viewFlipper.setAutoStart(false);
				// 手势继续监听屏幕
				return gestureDetector.onTouchEvent(event);
			}
		});
	}
	//动态调用更改listview高度
	public static void setListViewHeightBasedOnChildren(ListView listView, int listAdapterCount) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();

		// Without an adapter there are no rows to measure and the height is left unchanged.
		if (listAdapter == null) {
			Log.d("ListView", "listadapter is null");
			return;
		}
		// Width is wrapped in an UNSPECIFIED spec; if the ListView has not been laid out yet
		// getWidth() is 0.
		int desireWidth=View.MeasureSpec.makeMeasureSpec(listView.getWidth(),View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < listAdapterCount; i++) {
			// The previous row view is passed back as convertView so one view is reused for every
			// measurement.
			view = listAdapter.getView(i, view, listView);
			if (i == 0){
				view.setLayoutParams(new ViewGroup.LayoutParams(desireWidth,ViewGroup.LayoutParams.WRAP_CONTENT));

			}
			// 计算子项view 的宽高
			view.measure(desireWidth,0);
			// 计算所有子项的高度和
			totalHeight += view.getMeasuredHeight();
		}
		Log.d("==>Log<==","totalHeight =====>"+totalHeight);
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		Log.d("==>Log<==","finalHeight +++++>"+(totalHeight+listView.getDividerHeight() * (listAdapter.getCount() - 1)));
		// Rows plus the gaps between them: three 100 px rows with a 2 px divider give 300 + 2*2 =
		// 304; Math.max keeps an empty adapter at 0 instead of subtracting one divider.
		params.height = totalHeight+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		Log.d("ListView", "params.height is ====>"+params.height);

		listView.setLayoutParams(params);
		// requestLayout makes the parent re-measure the list with the new fixed height.
		listView.requestLayout();
	}

	public void setNaviBar(){

		imgbtn_navi_home_home = (ImageButton) findViewById(R.id.imgbtn_navi_home_home);
		imgbtn_navi_home_search = (ImageButton) findViewById(R.id.imgbtn_navi_home_search);
		imgbtn_navi_home_settings = (ImageButton) findViewById(R.id.imgbtn_navi_home_settings);
		imgbtn_havi_home_myfavorite = (ImageButton) findViewById(R.id.imgbtn_navi_home_myfavorite);
		imgbtn_navi_home_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent int_navi_home = new Intent(EnterpriseIntro.this,Home.class);
				startActivity(int_navi_home);
			}
		});
		imgbtn_navi_home_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent int_navi_search = new Intent(EnterpriseIntro.this,SearchPage.class);
				startActivity(int_navi_search);
			}
		});
		imgbtn_havi_home_myfavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent int_navi_myfavorite = new Intent(EnterpriseIntro.this,MyFavorite.class);
				startActivity(int_navi_myfavorite);
			}
		});
		imgbtn_navi_home_settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The settings button opens LoginPage, not a settings screen.
				Intent int_navi_settings = new Intent(EnterpriseIntro.this,LoginPage.class);
				startActivity(int_navi_settings);
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_enterprise_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed here but triggers no action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onBackPressed() {

		// Only defers to the default, which finishes this activity; the back-arrow layout calls
		// this too.
		super.onBackPressed();
	}
	private void showDialog(){
		// The guard makes showDialog safe to call when the dialog is already visible.
		if (!pDialog.isShowing()) {
			pDialog.show();
		}
	}
	private void hideDialog(){
		// Both requests and their error branches call this, so the check keeps repeat calls
		// harmless.
		if(pDialog.isShowing()){
			pDialog.dismiss();
		}
	}
	//Return to home page when connection error appears
	public void ConnectError(){
		// When both requests fail, this runs once per failure, each time starting Home and
		// finishing this activity.
		hideDialog();
		Toast.makeText(getApplicationContext(),"连线发生错误..请重试", Toast.LENGTH_LONG).show();
		Intent it = new Intent(EnterpriseIntro.this, Home.class);
		startActivity(it);
		finish();
	}
	//设置viewpager切页时调用的url格式
	public void SetImageUrl(String com_id){

		// Below ten images the number is zero-padded: com_id "42" with four images gives
		// ServerImagePath + "42/img01.jpg" up to "42/img04.jpg"; Integer.valueOf also turns "007"
		// into 7.
		if (gImageNumber<10){
			for (int i = 0; i<gImageNumber;i++){
				imageUrlString[i]=AppConfig.ServerImagePath+Integer.valueOf(com_id)+"/img0"+(i+1)+".jpg";
			}
		}else{
			for (int i = 0; i<gImageNumber;i++){
				imageUrlString[i]=AppConfig.ServerImagePath+Integer.valueOf(com_id)+"/img"+(i+1)+".jpg";
			}
		}
	}
	private void NetWorkConfirmDialog(){
		AlertDialog.Builder networkalert = new AlertDialog.Builder(this);
		// Non-cancelable, so the user must choose one of the two buttons.
		networkalert.setCancelable(false);
		networkalert.setTitle("没有网路");
		networkalert.setMessage("请在连上网路後按 重整 来刷新页面或是按 关闭 离开示例求职App" );
		networkalert.setPositiveButton("關閉", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,int whichButton)
			{
				try {
					// 当妳需要在Android程式中關閉整个Activity群组時呼叫此method可完整關閉您的Android程式
					moveTaskToBack(true);
					// The task goes to the background first, then the process is killed;
					// System.exit only runs if the kill returns.
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(1);

				} catch (Exception e){
				}
			}
		});
		networkalert.setNegativeButton("重整", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton)
			{
				try {
					//如有特殊需求可使用Bundle或是直接在此设定起始要进入的Activity
					Intent intent=getIntent();
					// Finishing and restarting with the same Intent re-runs onCreate and its
					// network check.
					finish();
					startActivity(intent);

				} catch (Exception e){
				}
			}
		});
		networkalert.show();
	}
}
