/*
 * Shows the signed-in user's favorite companies in a list and lets the user open one or long-press
 * to remove it. onCreate binds the views and listeners, then checks the network before posting the
 * user ID to the server. showMyFavoriteComList turns the JSON reply into ComList rows in the
 * shared comList, which the adapter displays and deleteUserFavorite later shrinks. An empty
 * favorites reply, or removing the last row, sends the user to MyFavorite and closes this screen.
 * Request and parse failures go through ConnectError, which clears the login state and leaves the
 * screen.
 */
package com.quaretra.kuguajob;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.kugua.kuguajob.R;
import com.quaretra.kuguajob.adapter.MyFavoriteComListAdapter;
import com.quaretra.kuguajob.app.AppConfig;
import com.quaretra.kuguajob.app.AppController;
import com.quaretra.kuguajob.helper.SessionManager;
import com.quaretra.kuguajob.model.ComList;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the company-favorites screen; comList is the single backing list shared by the
 * adapter, the click handlers and the delete callback.
 */
public class UserFavoriteCom extends Activity {
	
	private ImageButton imgbtn_navi_home_home;				//NAVI-HOME 首頁
	private ImageButton imgbtn_navi_home_search;			//NAVI-HOME 仟伯搜寻
	private ImageButton imgbtn_navi_home_myfavorite;		//NAVI-HOME 我的收藏
	private ImageButton imgbtn_navi_home_settings;			//NAVI-HOME 设置
	private LinearLayout ll_userfavoritecom_ab_back;
	
	private ListView lv_myfavorite_com;
	/**
	 * Rows are only appended by the load callback and removed by the delete callback; positions
	 * from the ListView index straight into this list, so it must stay in step with the adapter.
	 */
	private List<ComList> comList = new ArrayList<ComList>();
	private MyFavoriteComListAdapter mFavoriteComListAdapter;
	// Progress dialog
	private ProgressDialog pDialog;
	
	/**
	 * TAG2 is the fixed logcat tag, and TAG is a per-class prefix such as "[UserFavoriteCom] " put
	 * in front of each message.
	 */
	public static final String TAG2 = "WTDBG";
	public final String TAG = "["+getClass().getSimpleName()+"] ";
	
	/**
	 * Both endpoints are built once from AppConfig.ipAddress and receive form-encoded POST bodies
	 * from getParams.
	 */
	private static final String URL_SHOW_MYFAVORITECOM_LIST = AppConfig.ipAddress + "show_myFavoriteCom.php";
	private static final String URL_USER_DELETE_FAVORITECOM = AppConfig.ipAddress + "user_delete_favoriteCom.php";
	
	int gImageNumber = 4;
	/**
	 * The array length comes from gImageNumber, which is the same bound SetImageUrl loops to, so
	 * changing the count resizes both together.
	 */
	String[] imageUrlString = new String[gImageNumber];

	private SessionManager session;
	
	private int isLoggedIn;
	String gUser_id = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfavorite_com);		
		// Created before anything else because hideDialog and ConnectError call isShowing on it,
		// and it is not cancelable so Back cannot dismiss it.
		pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
		
        // Views must be looked up before setNaviBar and setListener attach handlers to them, or
        // those calls would hit null references.
        setViewComponent();
		setNaviBar();
		SetImageUrl("home_ad");
		setListener();
		pDialog.setMessage("读取中 ...");
		// session is created only on this branch; ConnectError reads it, and it is reached only
		// from requests started here, so it is set by then.
		if (AppController.getInstance().checkNetworkConnected(TAG)) {
			session= new SessionManager(getApplicationContext());
			isLoggedIn = session.isLoggedIn();
	        if (isLoggedIn == 1) {
				//判断是否已经登入
	        	gUser_id = AppController.getInstance().getKuguaUserID(TAG);
	        }				
			// gUser_id ends up as whatever getKuguaUserID returns, whether or not the login check
			// above passed.
			gUser_id = AppController.getInstance().getKuguaUserID(TAG);
			showMyFavoriteComList();
		} else {
			NetWorkConfirmDialog();
		}	
	}
	
	/**
	 * Binds a fresh adapter over comList, then queues a POST with user_id; rows arrive later in
	 * onResponse, which appends them and refreshes the adapter.
	 */
	public void showMyFavoriteComList() {
		
		Log.e(TAG2,TAG+"into showMyFavoriteComList()");
		
		// The adapter wraps the same comList object, so the rows added in onResponse show up once
		// notifyDataSetChanged runs.
		mFavoriteComListAdapter = new MyFavoriteComListAdapter(UserFavoriteCom.this, comList);
		lv_myfavorite_com.setAdapter(mFavoriteComListAdapter);
		
		//建立一個新的要求物件
		StringRequest objRequest = new StringRequest(Request.Method.POST,
				URL_SHOW_MYFAVORITECOM_LIST,
				
				//回應成功後的動作
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						
						Log.e(TAG2,TAG + "into onResponse()");
						// A reply that is not valid JSON, or that lacks a boolean "error" key,
						// throws here and is sent to ConnectError by the outer catch.
						try {
				       	    	JSONObject jsonObject = new JSONObject(response); 
				       	    	boolean error = jsonObject.getBoolean("error");
				       	    	Log.e(TAG2,TAG + "error = "+error);
				       	    	if (!error) {
				       	    		try {
				       	    			// error false means the reply must also carry the
				       	    			// "favoritecomData" array, and every object in it needs
				       	    			// all five string keys, or getString throws and the inner
				       	    			// catch calls ConnectError.
				       	    			JSONArray jArray = jsonObject.getJSONArray("favoritecomData");
					       	    		
				       	    			if (jArray.length() > 0) {
					       	    			for (int i=0; jArray.length()>i; i++) {
					       	    				ComList com = new ComList();
					       	    				JSONObject obj = jArray.getJSONObject(i);
					       	    				
					       	    				//取得JSONARRAY裡的物件資料
					       	    				String com_id = obj.getString("com_id");
					       	    				String displayname = obj.getString("displayname");
					       	    				String com_size = obj.getString("com_size");
					       	    				String location_short = obj.getString("location_short");
					       	    				String positionNumber = obj.getString("positionNumber");
					       	    				
					       	    				com.setCom_id(com_id);
					       	    				com.setDisplayname(displayname);
					       	    				// The display labels are stored with their prefixes,
					       	    				// so a com_size of "50" is shown as "公司规模: 50".
					       	    				com.setComSize("公司规模: " + com_size);
					       	    				com.setWorklocation(location_short);
					       	    				com.setPositionNumber("岗位数: " + positionNumber);
					       	    				// The thumbnail field holds the raw com_id, not a
					       	    				// full URL.
					       	    				com.setThumbnailUrl(com_id);
					       	    				comList.add(com);
				
					       	    			}
					       	    			// Measured with the reply's row count so the list
					       	    			// grows to fit every row instead of scrolling on its
					       	    			// own.
					       	    			setListViewHeightBasedOnChildren(lv_myfavorite_com,
													jArray.length());
					       	    			mFavoriteComListAdapter.notifyDataSetChanged();
					       	    			hideDialog();
				       	    			}
				       	    		} catch (JSONException e) {
				       	    			e.printStackTrace();
				       	    			Log.e(TAG2,TAG+"into showMyFavoriteComList JSONException catch " + e.getMessage());
				       	    			ConnectError();
				    	   		   	}
				       	    	} else {
				       	    		// error true is treated as "no favorites": a toast is shown,
				       	    		// then the user is sent to MyFavorite and this screen
				       	    		// finishes.
				       	    		hideDialog();
				       	    		Log.e(TAG2, TAG + "No MyFavoriteCom Data");
				       	    		Toast.makeText(getApplicationContext() , "您尚未有任何企业收藏" , Toast.LENGTH_LONG).show();
				       	    		Intent intentToMyFavorite = new Intent(UserFavoriteCom.this , MyFavorite.class);
				       	    		startActivity(intentToMyFavorite);
				       	    		finish();
				       	    	}
				       	    } catch (JSONException e) {
				       	    	e.printStackTrace();
				       	    	Log.e(TAG2,TAG+"into showMyFavoriteComList jsonObject catch " + e.getMessage());
				       	    	ConnectError();
				       	    }						
					}
				}, 
				//回應失敗時的動作
				new Response.ErrorListener() {
				    @Override
				    public void onErrorResponse(VolleyError error) {
				    	Log.d("==>Log<==", TAG+"in showMyFavoriteComList VolleyError");
				    	ConnectError();
				        VolleyLog.d("==>Log<==", TAG+ "Error: " + error.getMessage());
				    }
				}){
				//呼叫JSON資料格式，在JSON裡面call成函式取值
					@Override
					protected Map<String, String> getParams() {
						// The only POST field is user_id, read from gUser_id when Volley builds
						// the body.
						Map<String, String> params = new HashMap<String, String>();
						params.put("user_id", gUser_id);
						return params;
					}

					// Decodes the body as UTF-8 whatever the response header says, and keeps
					// Volley's cache entry from the response headers.
					protected Response<String> parseNetworkResponse(NetworkResponse response) {
						String parsed;
						try {
							parsed = new String(response.data, "utf-8");
						} catch (UnsupportedEncodingException e) {
							parsed = null;
							e.printStackTrace();
						}
						return Response.success(parsed,
								HttpHeaderParser.parseCacheHeaders(response));
					}
				};
				//將資料加入佇列，後台執行
			AppController.getInstance().addToRequestQueue(objRequest, null);	
			Log.e(TAG2,TAG+"Leave showMyFavoriteComList()");
		}
	
	/**
	 * 设置主画面view
	 */
	public void setViewComponent() {
		// Only the back bar and the list are bound here; the navigation buttons are bound in
		// setNaviBar.
		ll_userfavoritecom_ab_back = (LinearLayout)findViewById(R.id.ll_userfavoritecom_ab_back);
		
		lv_myfavorite_com = (ListView)findViewById(R.id.lv_myfavorite_com);
	}
	
	/**
	 * 设定主画面监听器
	 */
	public void setListener() {
		// The back bar acts the same as the system Back key.
		ll_userfavoritecom_ab_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		//ListView點擊監聽器
		lv_myfavorite_com.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					Intent intent = new Intent(UserFavoriteCom.this ,
			       			EnterpriseIntro.class);
					// The chosen company's ID is written to the app-wide KuguaData before
					// EnterpriseIntro is started.
					AppController.getInstance().getKuguaData().setComID(comList.get(position).getCom_id().toString());
					startActivity(intent);
			}
		});
		
		//ListView長按監聽器
		lv_myfavorite_com.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The row object is captured now, so the delete callback removes this exact object
				// rather than whatever sits at position later.
				final ComList com = comList.get(position);
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(UserFavoriteCom.this);
		    	alertDialog.setTitle("刪除"+comList.get(position).getDisplayname().toString()+"的企业收藏"); 
		    	alertDialog.setCancelable(true);

		    	alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		    	
			    	public void onClick(DialogInterface dialog, int which) { 
			    		// The row is fixed when the long press happens, so a delete finishing
			    		// before this confirm cannot shift it to another company.
			    		deleteUserFavorite(gUser_id ,com.getCom_id().toString() , com);
		       }});
		
		    	alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		    	
			    	public void onClick(DialogInterface dialog, int which) { 
		            	Log.e(TAG2,TAG+"LongClick - NEGATIVE!!! WHCIH = " + which);
		    		}});
		    	
		    	alertDialog.show();
		    	
				// Returning true consumes the long press, so the item click handler does not also
				// open the company.
				return true;
			}
		});
			
	}
	
	/**
	 * Posts user_id and com_id for one favorite; the local row is removed only when the reply
	 * parses and reports error false.
	 */
	public void deleteUserFavorite (final String param_user_id , final String param_com_id , final ComList com) {
				
		Log.e(TAG2,TAG+"into deleteMyfavorite ");
				
				//建立一個新的要求物件
				StringRequest strReq = new StringRequest(Request.Method.POST, URL_USER_DELETE_FAVORITECOM, new Response.Listener<String>() {
				    @Override
				    public void onResponse(String response) {	            
				    	
				    	Log.e(TAG2,TAG + "Params are :  user_id " + param_user_id +" com_id: "+param_com_id);
			            Log.e(TAG2,TAG + "In UserFavoirite/deleteMyfavorite. Response is : " + response.toString());			            
			            try {
			       	    	JSONObject jsonObject = new JSONObject(response);           		       	    	 
			       	    	// On error true the reply is only logged and the row stays in the
			       	    	// list; a JSONException is printed and also leaves the list as it is.
			       	    	boolean error = jsonObject.getBoolean("error");
			       	    	if (!error) {
			       	    		//刪除後的動作
			       	    		Log.e(TAG2, TAG + "Myfavorite Data Delete Finish");
			       	    		// Removes the row captured at long press, only after the
			       	    		// server reports no error. When the last row goes, the screen
			       	    		// hands over to MyFavorite and closes.
			       	    		comList.remove(com);
			       	    		mFavoriteComListAdapter.notifyDataSetChanged();	//必須用到notifyDataSetChanged()
			       	    		Log.e(TAG2, TAG + "mFavoriteComListAdapter.getCount() = "+mFavoriteComListAdapter.getCount());
			       	    		if (mFavoriteComListAdapter.getCount() == 0) {
				   	    			Toast.makeText(getApplicationContext() , "您尚未有任何企业收藏" , Toast.LENGTH_LONG).show();
				   	    			Intent intent = new Intent(UserFavoriteCom.this , MyFavorite.class);
				   	    			startActivity(intent);
				   	    			finish();
			       	    		}
			       	    	} else {
			       	    		Log.e(TAG2, TAG + "Myfavorite No Data Can Delete!!");
			       	    	}                		 
			       	    } catch (JSONException e) {
			       	    	e.printStackTrace();
			       	    }
						
				    }
				}, 
				//回應失敗時的動作
				new Response.ErrorListener() {
				    @Override
				    public void onErrorResponse(VolleyError error) {
				    	Log.d("==>Log<==", TAG+ "In deleteUserFavorite. Error msg: " + error.getMessage());
				    	ConnectError();
				        VolleyLog.d("==>Log<==", TAG+ "Error: " + error.getMessage());
				    }
				}){
				//call參數長按取得的點定
					@Override
					protected Map<String, String> getParams() {
						Map<String, String> params = new HashMap<String, String>();
						params.put("user_id", param_user_id);	//帳號
						params.put("com_id", param_com_id);
						// Along with the two IDs, every delete request sends the fixed db_name
						// value "kuguajob".
						params.put("db_name", "kuguajob");
						
						return params;
					}
					// Same UTF-8 decoding as the list request, so both replies reach onResponse as
					// Java strings.
					protected Response<String> parseNetworkResponse(NetworkResponse response) {
						String parsed;
						try {
							parsed = new String(response.data, "utf-8");
						} catch (UnsupportedEncodingException e) {
							parsed = null;
							e.printStackTrace();
						}
						return Response.success(parsed,
								HttpHeaderParser.parseCacheHeaders(response));
					}				
				};
				//將資料加入佇列
				AppController.getInstance().addToRequestQueue(strReq, null);
			}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.menu_home, menu);
			// Returning true makes the inflated menu_home menu show.
			return true;
	}
	
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();

			//noinspection SimplifiableIfStatement
			if (id == R.id.action_settings) {
				// The settings item is consumed with no action; any other item falls through to
				// the default handling.
				return true;
			}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 设定下方各navi图示监听器
	 */
	
	public void setNaviBar() {
			
		// Binds the four bottom navigation buttons; each starts its screen with REORDER_TO_FRONT,
		// so an open instance of that activity is brought forward instead of a new one being
		// stacked.
		imgbtn_navi_home_home = (ImageButton)findViewById(R.id.imgbtn_navi_home_home);
		imgbtn_navi_home_search = (ImageButton)findViewById(R.id.imgbtn_navi_home_search);
		imgbtn_navi_home_settings = (ImageButton)findViewById(R.id.imgbtn_navi_home_settings);
		imgbtn_navi_home_myfavorite = (ImageButton)findViewById(R.id.imgbtn_navi_home_myfavorite);
		
		imgbtn_navi_home_home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent int_navi_home = new Intent(UserFavoriteCom.this , Home.class);  
				int_navi_home.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);		
			    startActivity(int_navi_home);	
			    
			}
		});
		
		imgbtn_navi_home_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent int_navi_search = new Intent(UserFavoriteCom.this , SearchPage.class);  
				int_navi_search.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);		
			    startActivity(int_navi_search);	
			    
			}
		});
		
		imgbtn_navi_home_myfavorite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent int_navi_myfavorite = new Intent(UserFavoriteCom.this , MyFavorite.class);  
				int_navi_myfavorite.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);		
			    startActivity(int_navi_myfavorite);	
			    
			}
		});
		
		imgbtn_navi_home_settings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The settings button opens LoginPage.
				Intent int_navi_settings = new Intent(UserFavoriteCom.this , LoginPage.class);
				int_navi_settings.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			    startActivity(int_navi_settings);	
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("==>Log<==", "In onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("==>Log<==", "In onPause");
	}
	
	protected void onStop() {
		super.onStop();
		Log.d("==>Log<==", "In onStop");
	}

	protected void onRestart() {
		super.onRestart();
		Log.d("==>Log<==", "In onRestart");
	}

	protected void onDestroy(){
		super.onDestroy();
		// Each time this screen is destroyed, LogoPage's first-loaded flag is set to true.
		LogoPage.setFIRST_LOADED_FLAG(true);
		Log.d("==>Log<==", "In onDestroy");
		}

	
	/**
	 * 设定ListView高度
	 */
	
	public static void setListViewHeightBasedOnChildren(ListView listView ,int listAdapterCount) {  
		// Without an adapter no rows can be measured, so the method returns and leaves the height
		// unchanged.
		ListAdapter listAdapter = listView.getAdapter();   
		if (listAdapter == null) {
			// pre-condition  
			Log.d("ListView", "listadapter is null");
			return;  
		}  

		int totalHeight = 0;  
		// The width is passed as UNSPECIFIED, so each row is measured at its natural width.
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),View.MeasureSpec.UNSPECIFIED);
		View listItem = null;
		for (int i=0; i< listAdapterCount; i++) {
			// The previous row view is passed back in as convertView, so the adapter may reuse one
			// view for every measurement.
			listItem = listAdapter.getView(i, listItem, listView);
			if (i ==0){
				listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,ViewGroup.LayoutParams.WRAP_CONTENT));
					
			}
			// A height spec of 0 is UNSPECIFIED, so getMeasuredHeight reports each row's natural
			// height.
			listItem.measure(desiredWidth,0);  
		 	totalHeight += listItem.getMeasuredHeight(); 
		}  
		Log.d("==>Log<==", "totalHeight =====>"+totalHeight);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		Log.d("==>Log<==", "finalHeight +++++>" + (totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1))));
        // The final height is the rows plus one divider between each pair; for example, 3 rows of
        // 100px with 2px dividers give 300 + 2 × (3 − 1) = 304.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));   
        Log.d("ListView", "params.height is ====>" + params.height);
		listView.setLayoutParams(params);
		listView.requestLayout();
    }  
	
    private void showDialog() {
        // Both dialog helpers check isShowing first, so calling them twice in a row does no harm.
        if (!pDialog.isShowing())
            pDialog.show();
    }
 
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
    
    public void SetImageUrl(String com_id) {
		// With fewer than 10 images the numbers are zero-padded, so for "home_ad" the first of the
		// 4 URLs is ServerImagePath + "home_ad/img01.jpg".
		if (gImageNumber < 10) {//如果圖片張數小於10，那麼檔名需要加0
			for (int i = 0; i < gImageNumber; i++) {
				imageUrlString[i] = AppConfig.ServerImagePath + com_id
						+ "/img0" + (i + 1) + ".jpg";
			}
		} else {
			for (int i = 0; i < gImageNumber; i++) {
				imageUrlString[i] = AppConfig.ServerImagePath + com_id
						+ "/img" + (i + 1) + ".jpg";
			}
		}
	}
    
    private void NetWorkConfirmDialog()
    {		// 建立網路訊息錯誤的訊息視窗	
    	AlertDialog.Builder networkalert = new AlertDialog.Builder(UserFavoriteCom.this);
        // Not cancelable, so the user has to pick one of the two buttons.
        networkalert.setCancelable(false);
    	networkalert.setTitle("没有网路");
    	networkalert.setMessage("请在连上网路後按 重整"+" 来刷新页面\n"+"或是按 关闭 离开苦瓜打工网App");
    	networkalert.setPositiveButton("關閉", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {

				 //Stop the activity
				try {
					// Closing sends the task to the back, then ends the whole app process, not
					// only this activity.
					moveTaskToBack(true);
		            android.os.Process.killProcess(android.os.Process.myPid() );
		            System.exit(1);
				} catch (Exception e) {
				}
			}});

    	networkalert.setNegativeButton("重整", new DialogInterface.OnClickListener() {

    		public void onClick(DialogInterface dialog, int whichButton) {

    			try {
    				// The refresh button restarts this screen with its own intent, which runs
    				// onCreate and the network check again.
    				Intent intent = getIntent();
    				finish();
    				startActivity(intent);
                }				 
                catch (Exception e) {
                 }
    }});

    	networkalert.show();
    }	
    
    public void ConnectError() {
    	hideDialog();
		Toast.makeText(getApplicationContext() , "连线发生错误..请重新登入" , Toast.LENGTH_LONG).show();
		// The login flag is cleared first; LoginPage opens when the session then reports 0,
		// otherwise LogoPage opens, and in both cases this screen finishes.
		session.setLogin(0);
		if (session.isLoggedIn() == 0) {
			Intent it = new Intent(this,LoginPage.class);
			startActivity(it);
		} else {
			Intent it = new Intent(this,LogoPage.class);
			startActivity(it);
		}
	
		finish();
    }
    
}
