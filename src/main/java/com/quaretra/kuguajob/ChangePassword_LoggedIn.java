/*
 * Changes the password of the user already stored on the device, with no SMS step. onCreate reads
 * the stored user details from SQLiteHandler and keeps the mobile number. Submit checks that both
 * password fields are filled and equal, then POSTs that number and the new password to the same
 * endpoint, in the same payload format, as ChangePassword. Success opens the login page; any
 * failure only shows a toast and leaves the user on this screen.
 */
package com.quaretra.kuguajob;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.kugua.kuguajob.R;
import com.quaretra.kuguajob.app.AppConfig;
import com.quaretra.kuguajob.app.AppController;
import com.quaretra.kuguajob.helper.SQLiteHandler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword_LoggedIn extends ActionBarActivity {
	
	private static final String TAG = "["+ChangePassword_LoggedIn.class.getSimpleName()+"]";
	
	private LinearLayout 	ll_changepassword_loggedin_ab_back;
	private TextView 		tvbtn_changepassword_loggedin_submit;
	private EditText		et_changepassword_loggedin_pwd,
							et_changepassword_loggedin_confirmpwd;
	
	/**
	 * Local user store, read once in onCreate.
	 */
	private SQLiteHandler   db;
	/**
	 * Account key sent with the request, taken from the stored record rather than typed in by the
	 * user.
	 */
	private String 			mobile;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password__logged_in);
		setViewComponent();
		setListener();
		
		db = new SQLiteHandler(getApplicationContext());
		Log.d("==>Log<==", TAG+ "Start HashMap!!!!"); 
		// Fetching user details from SQLite
        HashMap<String, String> user = db.getUserDetails();
        // Takes the stored number; this screen expects a logged-in user record with a mobile entry
        // to exist.
        this.mobile = user.get("mobile");
        Log.d("==>Log<==", TAG+ "mobile = " + user.get("mobile").toString());
	}
	
	  public void setViewComponent(){
		  tvbtn_changepassword_loggedin_submit 	=	(TextView) findViewById(R.id.tvbtn_changepassword_loggedin_submit);
		  
		  ll_changepassword_loggedin_ab_back	=	(LinearLayout) findViewById(R.id.ll_changepassword_loggedin_ab_back);
		  
		  et_changepassword_loggedin_pwd		=	(EditText) findViewById(R.id.et_changepassword_loggedin_pwd);
		  et_changepassword_loggedin_confirmpwd =	(EditText) findViewById(R.id.et_changepassword_loggedin_confirmpwd);
	  }
	  
	  public void setListener(){
		  ll_changepassword_loggedin_ab_back.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					onBackPressed();		
				}
			});
		  
		  tvbtn_changepassword_loggedin_submit.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					sendChangePwdRequest();				
				}
			});
	  }
	  
	  
	  
	  private static final String URL_CHANGE_PASSWORD_LOGGEDIN = AppConfig.ipAddress + "change_password_personalinfo.php";
	  
	  public void sendChangePwdRequest(){
		  // Names each empty field in the message, as ChangePassword does, but only the two
		  // password fields are checked here.
		  String error_str="您的";
		  String pwd 			= et_changepassword_loggedin_pwd.getText().toString();
		  if(pwd.isEmpty()){
			  error_str+=" 密码";
		  }
		  String pwd_verify 	= et_changepassword_loggedin_confirmpwd.getText().toString();
		  if(pwd_verify.isEmpty()){
			  error_str+=" 密码确认";
		  }
		  error_str+=" 未输入";
		  // Checks run in order: empty fields, then equality. No network check comes before the
		  // request, so an offline device ends in the Volley error listener's toast.
		  if(pwd.isEmpty() || pwd_verify.isEmpty()){
			  Toast.makeText(this, error_str, Toast.LENGTH_LONG).show();
		  } else if(pwd.equals(pwd_verify) ){
			sendRequst(mobile, pwd);		
		  } else {
			  Toast.makeText(this, "两次输入的密码不相符", Toast.LENGTH_SHORT).show();
		  }
		  
	  }
	  
	  /**
	   * Sends the same POST fields as ChangePassword.sendRequst: tag changepwd, mobile and pwd.
	   */
	  public void sendRequst(final String mMobile, final String mPwd){
		  StringRequest strReq = new StringRequest(Request.Method.POST, URL_CHANGE_PASSWORD_LOGGEDIN, new Response.Listener<String>() {
				
				@Override
				public void onResponse(String response) {
					Log.d("==>Log<==", TAG+ "Params are = : " + mMobile);
					Log.d("==>Log<==", TAG+ "ChangePassword_LOGGEDIN Response: " + response.toString());
					try {
						JSONObject jObj = new JSONObject(response);
						boolean error = jObj.getBoolean("error");
						// Success opens the login page but does not finish this activity. Unlike
						// ChangePassword, errors keep the user on this screen.
						if(!error){
							Toast.makeText(ChangePassword_LoggedIn.this, "密码已更新", Toast.LENGTH_LONG).show();
							Intent intent = new Intent(ChangePassword_LoggedIn.this, LoginPage.class);
							startActivity(intent);
						} else {
							Toast.makeText(ChangePassword_LoggedIn.this, "连线发生错误..请重试", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(ChangePassword_LoggedIn.this, "连线发生错误..请重试", Toast.LENGTH_LONG).show();
					}
				}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(ChangePassword_LoggedIn.this, "连线发生错误..请重试", Toast.LENGTH_LONG).show();
					}
				}) {
					
					/**
				     * Passing the POST parameters
				     * */

				    @Override
				    protected Map<String, String> getParams() {
				      Map<String, String> params = new HashMap<String, String>();
				      params.put("tag", "changepwd");
				      params.put("mobile", mMobile);
				      params.put("pwd", mPwd);
				      return params;
				    }
				    
				    @Override
				    protected Response<String> parseNetworkResponse(NetworkResponse response) {
				      String parsed;
				      try {
				          // Decodes the body as UTF-8 whatever charset the response declares.
				          parsed = new String(response.data, "utf-8");
				      } catch (UnsupportedEncodingException e) {
				          parsed = null;
				          e.printStackTrace();
				      }
				      return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
				    }

				};

				// Adding request to request queue
				AppController.getInstance().addToRequestQueue(strReq, null);
	  }
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_change_password__logged_in, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
