/*
 * Lets a user reset a password after proving by SMS code that they own a mobile number. Tapping
 * the request button asks the SMS SDK for a code and starts a background thread that counts down
 * 60 seconds on that button. The SDK's callbacks are forwarded as Messages to the handler, which
 * updates the buttons and sets smsVerified once a code is accepted. Only after that flag is set
 * does submit check the password fields and POST the verified number and the new password to the
 * server. The counter thread, the handler and the submit check all share the volatile countDown
 * and smsVerified fields, and initSDK must run in onCreate so that SDK results reach the handler.
 */
package com.quaretra.kuguajob;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.kugua.kuguajob.R;
import com.quaretra.kuguajob.app.AppConfig;
import com.quaretra.kuguajob.app.AppController;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends ActionBarActivity {
	public final String TAG = "["+getClass().getSimpleName()+"] ";
	
	private LinearLayout 	ll_changepassword_ab_back;
	private TextView 		tvbtn_changepassword_mobileverify,
							tvbtn_changepassword_confirmverifycode,
							tvbtn_changepassword_submit;
	private EditText		et_changepassword_mobilephone,
							et_changepassword_verifycode,
							et_changepassword_pwd,
							et_changepassword_confirmpwd;
	
	/**
	 * Number captured when a code is requested; both code submission and the password POST use
	 * this value, not the current text of the phone field.
	 */
	private String 			phoneNums;
	/**
	 * smsSENT records that initSDK registered the SDK event handler, so onDestroy knows to
	 * unregister it; smsVerified is the gate for the final submit.
	 */
	private volatile Boolean	smsSENT = false, smsVerified = false;
	
	/**
	 * Seconds left before a new code can be requested; the counter thread decrements it, and the
	 * handler sets it to 0 on success to end the countdown early.
	 */
	private volatile int 	countDown = 60;
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views. It receives both the local countdown messages, which use negative what
	 * codes, and SDK results, which keep the default what of 0 from new Message() and carry the
	 * event in arg1 and the result in arg2.
	 */
	Handler handler = new Handler(){
	  @Override
	  public void handleMessage(Message msg) {
	    // Redraws the resend label with the remaining seconds, for example 57 after three ticks.
	    if (msg.what == MSG_COUNT_DOWN_RESET) {
	      tvbtn_changepassword_mobileverify.setText("重新发送(" + countDown + ")");
	    } else if (msg.what == MSG_REFRESH_BUTTON) {
	      // The countdown ended without verification, so the label is restored and the user can
	      // ask for a new code.
	      tvbtn_changepassword_mobileverify.setText("获取验证码");
		  tvbtn_changepassword_mobileverify.setClickable(true);
	    } else {
	      int event = msg.arg1;
	      int result = msg.arg2;
	      Object data = msg.obj;
	      Log.d("==>Log<==", TAG+ "event =" +event);
	      Log.d("==>Log<==", TAG+ "result =" +result);
	      Log.d("==>Log<==", TAG+ "data =" +data);
	      // SMS SDK result: -1 = complete
	      if (result == SMSSDK.RESULT_COMPLETE) {
	    	  // calling back after verification code submitted
	        if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
	          Log.d("==>Log<==", TAG+ "Submit Code");
	          Toast.makeText(getApplicationContext(),"提交验证码成功", Toast.LENGTH_SHORT).show();
	          // Makes the counter thread leave its loop at the next check, and locks both verify
	          // buttons so the verified number cannot be replaced.
	          smsVerified = true;
	          countDown = 0;
	          tvbtn_changepassword_mobileverify.setClickable(false);
	          tvbtn_changepassword_mobileverify.setText("验证成功");
	          tvbtn_changepassword_confirmverifycode.setClickable(false);
	          tvbtn_changepassword_confirmverifycode.setText("验证成功");
	          tvbtn_changepassword_submit.setClickable(true);
	          // calling back after verification code sent
	        } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
	          Log.d("==>Log<==", TAG+ "Get Code");
	          Toast.makeText(getApplicationContext(),"验证码已经发送", Toast.LENGTH_SHORT).show();
	          // calling back after submission fail
	        } else {
	          ((Throwable) data).printStackTrace();
	        }
	      } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
	        // A rejected code leaves smsVerified false, so submit stays blocked while the
	        // countdown keeps running.
	        Toast.makeText(getApplicationContext(), "错误验证码\n请确认您的验证码\n或重新获取验证码", Toast.LENGTH_LONG).show();
	      }
	    }
	  }
	};
	
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_change_password);
    // Views must be bound before listeners are attached to them, and the SDK callback is
    // registered before the user can tap anything.
    setViewComponent();
    setListener();
    initSDK();
  }
  
  public void setViewComponent(){
	  tvbtn_changepassword_mobileverify			=	(TextView) findViewById(R.id.tvbtn_changepassword_mobileverify);
	  tvbtn_changepassword_confirmverifycode 	=	(TextView) findViewById(R.id.tvbtn_changepassword_confirmverifycode);
	  tvbtn_changepassword_submit				=	(TextView) findViewById(R.id.tvbtn_changepassword_submit);
	  
	  ll_changepassword_ab_back						=	(LinearLayout) findViewById(R.id.ll_changepassword_ab_back);
	  
	  et_changepassword_mobilephone		=	(EditText) findViewById(R.id.et_changepassword_mobilephone);
	  et_changepassword_verifycode		=	(EditText) findViewById(R.id.et_changepassword_verifycode);
	  et_changepassword_pwd 			=	(EditText) findViewById(R.id.et_changepassword_pwd);
	  et_changepassword_confirmpwd 		=	(EditText) findViewById(R.id.et_changepassword_confirmpwd);
  }
  
  public void setListener(){
	  ll_changepassword_ab_back.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				onBackPressed();		
			}
		});
	  
	  tvbtn_changepassword_mobileverify.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				phoneNums = et_changepassword_mobilephone.getText().toString();
				// Only a valid 11-digit number starts a request; judgePhoneNums shows its own
				// toast when the number fails.
				if (judgePhoneNums(phoneNums)) {
			          // Requests a code for country code 86; the outcome comes back through the
			          // EventHandler registered in initSDK.
			          SMSSDK.getVerificationCode("86", phoneNums);
			          tvbtn_changepassword_mobileverify.setClickable(false);
			          tvbtn_changepassword_mobileverify.setText("重新发送(" + countDown + ")");
			          // Background ticker that sends one redraw message per second and then
			          // decrements countDown, so starting from 60 the loop runs 60 times before
			          // the counter reaches 0.
			          new Thread(new Runnable() {
			            @Override
			            public void run() {
			              while (countDown > 0) {
			                handler.sendEmptyMessage(MSG_COUNT_DOWN_RESET);
			                // Covers countDown being dropped to 0 after the loop test; the counter
			                // is restored to 60 for the next request.
			                if (countDown <= 0) {
			            		countDown = 60;
			            		break;
			                }
			                try {
			                  Thread.sleep(1000);
			                } catch (InterruptedException e) {
			                  e.printStackTrace();
			                }
			                countDown--;
			              }
			              // Only an unverified run restores countDown to 60 and asks the handler
			              // to re-enable the request button.
			              if (smsVerified) {
			            	  handler.sendEmptyMessage(MSG_ENABLE_BUTTON);
			              } else {
			            	  countDown = 60;
				              handler.sendEmptyMessage(MSG_REFRESH_BUTTON);
			              }
			            }
			          }).start();
			        }
			}
		});
	  
      tvbtn_changepassword_confirmverifycode.setOnClickListener(new View.OnClickListener() {
		
    			@Override
    			public void onClick(View v) {
        			Log.d("==>Log<==", TAG+ "phoneNums = " + phoneNums);
        			Log.d("==>Log<==", TAG+ "verify code = " + et_changepassword_verifycode.getText().toString());
    				// Sends the typed code for the number held in phoneNums; acceptance or
    				// rejection reaches the handler as EVENT_SUBMIT_VERIFICATION_CODE.
    				SMSSDK.submitVerificationCode("86", phoneNums, et_changepassword_verifycode.getText().toString());
    			}
    		});
	  
	  tvbtn_changepassword_submit.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				sendChangePwdRequest();				
			}
		});
  }
  
  
  
  /**
   * Same endpoint as ChangePassword_LoggedIn, posted with the tag changepwd.
   */
  private static final String URL_CHANGE_PASSWORD = AppConfig.ipAddress + "change_password_personalinfo.php";
  
  public void sendChangePwdRequest(){
	  // Builds one message that names every empty field: the fixed prefix, then the label of each
	  // blank field in order, then the not-entered suffix.
	  String error_str="您的";
	  String mobile 		= et_changepassword_mobilephone.getText().toString();
	  if(mobile.isEmpty()){
		  error_str+=" 手机号";
	  }
	  String pwd 			= et_changepassword_pwd.getText().toString();
	  if(pwd.isEmpty()){
		  error_str+=" 密码";
	  }
	  String pwd_verify 	= et_changepassword_confirmpwd.getText().toString();
	  if(pwd_verify.isEmpty()){
		  error_str+=" 密码确认";
	  }
	  error_str+=" 未输入";
	  Log.d("==>Log<==", TAG+ "In sendChangePwdRequest. mobile : " + mobile);
	  // Checks run in a fixed order: SMS verification, then empty fields, then matching passwords,
	  // then the network. An unverified user is therefore told to verify first even when all
	  // fields are blank.
	  if(!smsVerified){
		  Toast.makeText(this, "请先完成手机验证", Toast.LENGTH_SHORT).show();
	  } else if(pwd.isEmpty() || mobile.isEmpty() || pwd_verify.isEmpty()){
		  Toast.makeText(this, error_str, Toast.LENGTH_LONG).show();
	  } else if(pwd.equals(pwd_verify) ){
		// Posts phoneNums, the verified number; the phone field's text is only checked for
		// emptiness here. Without a connection, a dialog offers to quit or reload.
		if(AppController.getInstance().checkNetworkConnected(TAG))
			sendRequst(phoneNums, pwd);
		else
			NetWorkConfirmDialog();
	  } else {
		  Toast.makeText(this, "两次输入的密码不相符", Toast.LENGTH_SHORT).show();
	  }
	  
  }
  
  public void sendRequst(final String mMobile, final String mPwd){
	  // POSTs the number and the new password; the reply must be JSON with a boolean error field.
	  StringRequest strReq = new StringRequest(Request.Method.POST, URL_CHANGE_PASSWORD, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				Log.d("==>Log<==", TAG+ "Params are = : " + mMobile);
				Log.d("==>Log<==", TAG+ "ChangePassword Response: " + response.toString());
				try {
					JSONObject jObj = new JSONObject(response);
					boolean error = jObj.getBoolean("error");
					// Success opens the login page without finishing this activity.
					if(!error){
						Toast.makeText(ChangePassword.this, "密码已更新,请用新密码登入", Toast.LENGTH_LONG).show();
						Intent intent = new Intent(ChangePassword.this, LoginPage.class);
						startActivity(intent);
					} else {
						// A server error flag, malformed JSON and a network failure all go through
						// ConnectError, which leaves this screen.
						ConnectError();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ConnectError();
				}
			}
			}, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e(TAG, " in sendRequst ErrorResponse");
					ConnectError();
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
			          // Decodes the body as UTF-8 whatever charset the response headers declare;
			          // caching still follows the response headers.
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
  
  
  /**
   * Negative what codes keep these local messages apart from SDK results, which are posted with
   * what 0.
   */
  private static final int MSG_COUNT_DOWN_RESET = -9;
  private static final int MSG_REFRESH_BUTTON = -8;
  private static final int MSG_ENABLE_BUTTON = -7;
  
  /**
   * Registers a callback that copies each SDK event, result and data into a Message, so handling
   * moves onto the handler's main-thread loop.
   */
  public void initSDK() {
	  SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
	    EventHandler eventHandler = new EventHandler() {
	      @Override
	      public void afterEvent(int event, int result, Object data) {
	        super.afterEvent(event, result, data);
	        Message msg = new Message();
	        msg.arg1 = event;
	        msg.arg2 = result;
	        msg.obj = data;
	        handler.sendMessage(msg);
	      }
	    };
	    SMSSDK.registerEventHandler(eventHandler);
	    // Tells onDestroy that an SDK handler is registered.
	    smsSENT = true;
  }
  
  /**
   * A number must pass both the length test and the pattern. For example, 13812345678 passes,
   * while 12812345678 fails on its second digit.
   */
  private boolean judgePhoneNums(String phoneNums) {
	    if (isMatchLength(phoneNums, 11)
	        && isMobileNO(phoneNums)) {
	      return true;
	    }
	    Toast.makeText(this, "输入号码有误，请重新输入", Toast.LENGTH_SHORT).show();
	    return false;
  }

  /**
   * 判断str是否符合长度要求
   */
  public static boolean isMatchLength(String str, int length) {
	  // Empty input fails before the length comparison.
	  if (str.isEmpty()) {
		  return false;
	  } else {
		  return str.length() == length;
	  }
  }

  public static boolean isMobileNO(String mobileNums) {
	  // A 1, then 3, 5 or 8, then nine more digits, which makes eleven digits in total and agrees
	  // with the length check in judgePhoneNums.
	  String telRegex = "[1][358]\\d{9}";
	  if (TextUtils.isEmpty(mobileNums)) {
		  return false;
	  } else {
		  return mobileNums.matches(telRegex);
	  }
  }
  
  
  @Override
  protected void onDestroy() {
    // Unregisters every SDK event handler, not just this screen's, so callbacks no longer reach
    // this activity once it is destroyed.
    if (smsSENT) {
      SMSSDK.unregisterAllEventHandler();
    }
    super.onDestroy();
  }
  
  
  	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_change_password, menu);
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
	
	private void NetWorkConfirmDialog(){
		
		// Not cancelable, so the user must choose: the positive button ends the whole process, and
		// the negative one restarts this activity with its original intent.
		AlertDialog.Builder networkalert = new AlertDialog.Builder(this);

		networkalert.setCancelable(false);
		networkalert.setTitle("没有网路");
		networkalert.setMessage("请在连上网路後按 重整 来刷新页面\n或是按 关闭 离开苦瓜打工网App");

		networkalert.setPositiveButton("關閉",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				try {
					moveTaskToBack(true);
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(1);
				} catch (Exception e) {

				}
			} // end onClick
		}); // end setPositiveButton

		networkalert.setNegativeButton("重整", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					Intent intent = getIntent();
					// Finishing and then starting the same intent gives a fresh instance, which
					// runs onCreate again and registers the SDK handler again.
					finish();
					startActivity(intent);
				} catch (Exception e) {
				}
			}
		});
		

		networkalert.show();
		
        return;
	}
	
	public void ConnectError(){
		// Uses the application context so the toast outlives this activity, which finishes right
		// after opening the login page.
		Toast.makeText(getApplicationContext(), 
              "连线发生错误..请重试", Toast.LENGTH_LONG).show();
		
		Intent it = new Intent(this, LoginPage.class);
		startActivity(it);
		finish();
	}
	
	
	

}
