/*
 * Runs a sign-up screen that first verifies a mobile number by SMS code and then registers and
 * logs in the user over HTTP. Clicking the verify label checks the number, asks SMSSDK for a code
 * and starts a background thread that counts down from 60, posting tick and finish messages to the
 * handler. SMSSDK results come back through an event handler that forwards them to that same
 * handler, so every view change runs on the UI thread. A correct code sets hasDoneMobileVerify and
 * locks the phone field, and sendRegister needs both before it checks the other fields and calls
 * registerUser. On a success reply registerUser stores the returned user in SQLite and calls
 * checkLogin, which sets the session flag and opens Home; a registration error or network failure
 * gives the submit controls back through enableSubmit.
 */
package com.quaretra.kuguajob;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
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
import com.quaretra.kuguajob.helper.SQLiteHandler;
import com.quaretra.kuguajob.helper.SessionManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose fields hold the form views, the verified phone number, the countdown state shared
 * with the timer thread, and the gender and birthplace values that listeners set and sendRegister
 * reads.
 */
public class UserSignUp extends ActionBarActivity {
    /**
     * Prefixed to every log message, so this screen's lines can be told apart inside the shared
     * "==>Log<==" log tag.
     */
    private static final String TAG = "[" + UserSignUp.class.getSimpleName() + "]";
    /*
     * Members about Permanent Navigator Bar at bottom of window
     */
    private ImageButton imgbtn_navi_home_home;
    private ImageButton imgbtn_navi_home_search;
    private ImageButton imgbtn_navi_home_settings;
    private ImageButton imgbtn_havi_home_myfavorite;
    /*
     * Members about getting verify code
     */
    private LinearLayout ll_usersignup_ab_back;
    /**
     * Row holding the code entry; the handler hides it together with the divider once the code is
     * accepted.
     */
    private LinearLayout ll_usersignup_verifycode;
    private EditText et_usersignup_mobilephone;
    private TextView tvbtn_usersignup_mobileverify;
    private TextView tvbtn_usersignup_confirmverifycode;
    /**
     * Read by the confirm label's click, which sends its text to SMSSDK together with phoneNums.
     */
    private EditText et_usersignup_verifycode;
    private EditText et_usersignup_divider_verifycode;
    /**
     * Number taken from the phone field when the verify label is clicked. The confirm click checks
     * the code against this value, not the field's current text, so editing the field after asking
     * for a code does not change which number is checked.
     */
    private String phoneNums;

    /**
     * Both this label and the action-bar subtitle call sendRegister. sendRegister disables both
     * while a request is in flight, and enableSubmit turns both back on.
     */
    private TextView tvbtn_usersignup_submit;
    private TextView tvbtn_usersignup_ab_subtitle;

    private EditText et_usersignup_name;
    private EditText et_usersignup_pwd;
    private EditText et_usersignup_confirmpwd;
    private EditText et_usersignup_birthday;
    private EditText et_usersignup_height;
    private EditText et_usersignup_introducer;
    private RadioGroup rg_usersignup_gender;
    private RadioButton rb_usersignup_male;
    private RadioButton rb_usersignup_female;
    /**
     * Filled by setAdapter from array_province; its selection listener writes birthplace.
     */
    private Spinner spinner_usersignup_province_birthplace;
    /*
     * Members for SMS Verification
     */
    private Boolean smsSENT = false;
    /**
     * Written on the UI thread when the code is accepted and read by the countdown thread after
     * its loop, to choose between leaving the label alone and sending -8.
     */
    private volatile Boolean smsVerified = false;
    /**
     * Seconds left on the resend countdown, shown in the verify label. It is volatile so the timer
     * thread sees a 0 written by the handler, and the handler sees each decrement made by the
     * timer thread.
     */
    private volatile int countDown = 60;
    /*
     * Some other members
     */
    private String gender;
    /**
     * Entry of aBirthplace at the spinner's selected position. sendRegister refuses null and the
     * "未选择" entry.
     */
    private String birthplace;
    /**
     * Loaded in onCreate from the same array_province resource the spinner adapter uses, so a
     * spinner position indexes the matching entry here.
     */
    private String[] aBirthplace;
    /**
     * Set only by the handler's successful-submit branch; sendRegister shows a toast and sends
     * nothing while it is false.
     */
    private boolean hasDoneMobileVerify = false;
    /*
     * Members for set Spinner Adapter
     */
    private ArrayAdapter<CharSequence> arrayAdapterOfProvince;
    /*
     * Some others
     */
    private ProgressDialog pDialog;
    /**
     * Created in onCreate; registerUser writes the user row the server returns into it.
     */
    private SQLiteHandler db;
    /**
     * isLoggedIn is checked in onCreate to skip sign-up, and checkLogin sets it to 1 after a
     * successful login.
     */
    private SessionManager session;

    /*
     * Handler for messages send by a Thread from SMSSDK
     * and toast according to the status code from SMSSDK
     */
    Handler handler = new Handler() {
        // The what code picks the branch: -9 is a countdown tick and -8 is a countdown that ended
        // unverified. Anything else is taken as an SMSSDK result, with the event in arg1, the
        // result in arg2 and the data in obj, as packed by afterEvent.
        public void handleMessage(Message msg) {
            if (msg.what == -9) {
                // countdown tick
                tvbtn_usersignup_mobileverify.setText("重新发送(" + countDown + ")");
                Log.d("==>Log<==", TAG + "iiiiiiii" + countDown);
            } else if (msg.what == -8) {
                // countdown finished without verification
                tvbtn_usersignup_mobileverify.setText("获取验证码");
                // Clickable again, so the user can ask for a new code; the timer thread has
                // already put countDown back to 60.
                tvbtn_usersignup_mobileverify.setClickable(true);
            } else {
                // SMSSDK messages are built with new Message(), so their what stays 0 and they
                // reach this branch, not the timer branches.
                int event = msg.arg1;
                int result = msg.arg2;
                Object data = msg.obj;
                Log.d("==>Log<==", TAG + "event =" + event);
                Log.d("==>Log<==", TAG + "result =" + result);
                Log.d("==>Log<==", TAG + "data =" + data);
                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        Log.d("==>Log<==", TAG + "Submit Code");

                        Toast.makeText(getApplicationContext(), "提交验证码成功", Toast.LENGTH_SHORT)
                                .show();

                        // Setting countDown to 0 makes the countdown thread leave its loop after its
                        // current one-second sleep. Because smsVerified is set on the line before,
                        // the thread then skips the reset to 60 and the -8 message that would
                        // re-enable the button.
                        smsVerified = true;
                        countDown = 0;  // NULIFY countDown in Timer Thread
                        // Both labels are locked so neither a new code request nor a second
                        // submission can start after success.
                        tvbtn_usersignup_mobileverify.setClickable(false);
                        tvbtn_usersignup_mobileverify.setText("验证成功");
                        tvbtn_usersignup_confirmverifycode.setClickable(false);
                        tvbtn_usersignup_confirmverifycode.setText("验证成功");
                        // The only place this flag becomes true; sendRegister reads it first.
                        hasDoneMobileVerify = true;
                        // The phone field is set back to the number the code was sent to, and with
                        // no key listener it can no longer be edited. The mobile that sendRegister
                        // later reads from this field therefore stays the number that passed
                        // verification.
                        et_usersignup_mobilephone.setText(phoneNums);
                        et_usersignup_mobilephone.setKeyListener(null); // NOT editable
                        // Hiding the code row and its divider leaves only the locked phone field
                        // to show that verification is done.
                        ll_usersignup_verifycode.setVisibility(View.GONE);
                        et_usersignup_divider_verifycode.setVisibility(View.GONE);
                    } else {
                        ((Throwable) data).printStackTrace();
                        // The confirm label stays clickable and the phone field editable, so a
                        // corrected code can be submitted again while the countdown keeps running.
                        Toast.makeText(UserSignUp.this, "错误验证码\n请确认您的验证码\n或重新获取验证码", Toast.LENGTH_LONG).show();
                    }
                }
                // A separate if, not else-if; a message carries one event value, so at most one of
                // the two branches acts on it.
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 获取验证码
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        Log.d("==>Log<==", TAG + "Get Code");
                        // Only a successful request gives a toast; a failed one is just printed,
                        // and the countdown started by the click keeps running either way.
                        Toast.makeText(getApplicationContext(), "验证码已经发送", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        ((Throwable) data).printStackTrace();
                    }
                }
            }
        }
    };


    /*
     * Gender radio group listener
     */
    private RadioGroup.OnCheckedChangeListener rbListner = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            Log.d("==>Log<==", "IN CASE SELECT!!!!" + checkedId);
            // Maps the checked button's id to the gender string. Any other id leaves gender
            // unchanged.
            switch (checkedId) {
                case R.id.rb_usersignup_male:
                    gender = "1";
                    Log.d("==>Log<==", TAG + "IN MALE!!!!!");
                    break;
                case R.id.rb_usersignup_female:
                    gender = "0";
                    Log.d("==>Log<==", TAG + "IN FEMALE!!!!");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps after setContentView need the inflated layout: setNaviBar and setViewComponent
        // look views up by id, setListener attaches to those views, and setAdapter fills the
        // spinner found by setViewComponent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_sign_up);
        setNaviBar();
        setViewComponent();
        setListener();
        setAdapter();
        // Registers the SMSSDK event handler before any code can be requested, so results always
        // have a listener.
        initSDK();

        session = new SessionManager(getApplicationContext());


        // SQLite HandleDataBase
        db = new SQLiteHandler(getApplicationContext());

        // isLoggedIn returns an int, and 1 is the value checkLogin stores after a successful
        // sign-up login; a user already logged in is sent straight to Home.
        if (session.isLoggedIn()==1) {
            Log.d("==>Log<==", "LoginPage isLoggedIn!!!!!!!!");
            Intent intent = new Intent(this, Home.class);
            // bring Home to front
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            // finish removes this screen so back does not return to it, but onCreate still runs to
            // its end.
            finish();
        }
        // For set dropdown list of Spinner Birth Place
        aBirthplace = getResources().getStringArray(R.array.array_province);

    }

    /*
     * Init SMSSDK, getting mobile number verification code
     */
    public void initSDK() {
        // 初始化短信验证码分享
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        EventHandler eventHandler = new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                super.afterEvent(event, result, data);
                // afterEvent will be processed in Thread
                // Sending Message to Handler with Messenger of type Message
                Message msg = new Message();
                // arg1, arg2 and obj carry the callback's three values. afterEvent is called off
                // the UI thread, so nothing here touches views.
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                // The handler was created with no Looper argument while the activity was built on
                // the main thread, so handleMessage runs on the UI thread.
                handler.sendMessage(msg);
            }
        };

        // 注册回调监听接口
        SMSSDK.registerEventHandler(eventHandler);
        // Set only after registration, so onDestroy unregisters just when a handler was actually
        // added.
        smsSENT=true;
    }

    /**
     * Binds every form view by id and must run after setContentView, or findViewById returns null.
     */
    public void setViewComponent() {
        tvbtn_usersignup_ab_subtitle = (TextView) findViewById(R.id.tvbtn_usersignup_ab_subtitle);
        ll_usersignup_ab_back = (LinearLayout) findViewById(R.id.ll_usersignup_ab_back);
        ll_usersignup_verifycode = (LinearLayout) findViewById(R.id.ll_usersignup_verifycode);
        et_usersignup_mobilephone = (EditText) findViewById(R.id.et_usersignup_mobilephone);
        tvbtn_usersignup_mobileverify = (TextView) findViewById(R.id.tvbtn_usersignup_mobileverify);
        tvbtn_usersignup_confirmverifycode = (TextView) findViewById(R.id.tvbtn_usersignup_confirmverifycode);
        et_usersignup_verifycode = (EditText) findViewById(R.id.et_usersignup_verifycode);
        tvbtn_usersignup_submit = (TextView) findViewById(R.id.tvbtn_usersignup_submit);
        et_usersignup_mobilephone = (EditText) findViewById(R.id.et_usersignup_mobilephone);
        et_usersignup_name = (EditText) findViewById(R.id.et_usersignup_name);
        et_usersignup_pwd = (EditText) findViewById(R.id.et_usersignup_pwd);
        et_usersignup_confirmpwd = (EditText) findViewById(R.id.et_usersignup_confirmpwd);
        et_usersignup_birthday = (EditText) findViewById(R.id.et_usersignup_birthday);
        rg_usersignup_gender = (RadioGroup) findViewById(R.id.rg_usersignup_gender);
        et_usersignup_height = (EditText) findViewById(R.id.et_usersignup_height);
        et_usersignup_introducer = (EditText) findViewById(R.id.et_usersignup_introducer);
        rb_usersignup_male = (RadioButton) findViewById(R.id.rb_usersignup_male);
        rb_usersignup_female = (RadioButton) findViewById(R.id.rb_usersignup_female);
        et_usersignup_divider_verifycode = (EditText) findViewById(R.id.et_usersignup_divider_verifycode);
        spinner_usersignup_province_birthplace = (Spinner) findViewById(R.id.spinner_usersignup_province_birthplace);
    }

    /**
     * Wires the click, check and selection listeners. The action-bar subtitle and the bottom
     * submit label both lead to the same sendRegister.
     */
    public void setListener() {
        rg_usersignup_gender.setOnCheckedChangeListener(rbListner);
        tvbtn_usersignup_ab_subtitle.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                sendRegister();
            }
        });
        ll_usersignup_ab_back.setOnClickListener(new LinearLayout.OnClickListener() {
            public void onClick(View v) {
                onBackPressed(); // go to earlier activity
            }
        });
        tvbtn_usersignup_mobileverify.setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View v) {
                //发送短信验证码
                phoneNums = et_usersignup_mobilephone.getText().toString();
                // judgePhoneNums shows its own toast on a bad number, so nothing else is needed
                // when it returns false.
                if(judgePhoneNums(phoneNums)) {
                    // "86" is China's country calling code, and it matches the mainland number
                    // pattern judgePhoneNums checks.
                    SMSSDK.getVerificationCode("86", phoneNums);
                    // Stays unclickable until -8 arrives or for good after success, so one
                    // countdown thread runs at a time.
                    tvbtn_usersignup_mobileverify.setClickable(false);
                    // display 60s, first time entry
                    tvbtn_usersignup_mobileverify.setText("重新发送(" + countDown + ")");
                    Log.d("==>Log<==", TAG + "Button CLICKED!!!   i = : " + countDown);

                    //倒数60秒
                    new Thread(new Runnable() {
                               public void run() {
                                   // countDown starts at 60, and each pass shows countDown, waits one second and
                                   // then decrements. The label therefore shows 60 down to 1, and
                                   // the loop ends once countDown reaches 0. The handler also writes countDown
                                   // from the UI thread; setting it to 0 there ends the loop
                                   // early.
                                   while (countDown > 0) {
                                       // Posted before the sleep, so the first tick shows the
                                       // current value, 60, straight away.
                                       handler.sendEmptyMessage(-9);
                                       // Catches a 0 written by the handler between the loop test
                                       // and here: countDown is set back to 60 and the loop ends
                                       // without sleeping.
                                       if (countDown <= 0) {
                                           countDown = 60;
                                           break;
                                       }
                                       try {
                                           Thread.sleep(1000);
                                       } catch (InterruptedException e) {
                                           e.printStackTrace();
                                       }
                                       // After the pass that shows 1, this makes countDown 0 and
                                       // the while test ends the loop; with no outside write this
                                       // takes 60 passes, about 60 seconds.
                                       countDown--;
                                   }
                                   // smsVerified is read only after the loop, so a success during
                                   // the last second still counts as verified.
                                   if (smsVerified){
                                       // In the verified case no -8 is sent, so the label keeps
                                       // the success text the handler set and stays unclickable.
                                       handler.sendEmptyMessage(-7);
                                   } else {
                                       // countDown is put back to 60 before -8 re-enables the button, so
                                       // the next click counts down from 60 again.
                                       countDown = 60;
                                       handler.sendEmptyMessage(-8);
                                   }
                               }
                           }
                    ).
                    start();

                }
            }
        });
        tvbtn_usersignup_confirmverifycode.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 提交用户验证验证码
                Log.d("==>Log<==", TAG + "phoneNums = " + phoneNums);
                Log.d("==>Log<==", TAG + "verify code = " + et_usersignup_verifycode.getText().toString());
                // Sends the typed code for phoneNums; the result reaches the handler as an
                // EVENT_SUBMIT_VERIFICATION_CODE message.
                SMSSDK.submitVerificationCode("86", phoneNums,
                        et_usersignup_verifycode.getText().toString());
            }
        });
        tvbtn_usersignup_submit.setOnClickListener(new  TextView.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRegister();
            }
        });
        spinner_usersignup_province_birthplace.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("==>Log<==", TAG + "In birthplace listener. POSITION = " + position);
                Log.d("==>Log<==", TAG + "In birthplace listener. birthplace = " + aBirthplace[position].toString());
                // The position indexes aBirthplace, which comes from the same resource as the
                // adapter, so the stored text is the entry shown.
                birthplace = aBirthplace[position].toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Builds the spinner from array_province, using one layout for both the closed view and the
     * drop-down rows.
     */
    public void setAdapter() {
        arrayAdapterOfProvince =
                ArrayAdapter.createFromResource(this,
                        R.array.array_province, R.layout.usersignup_province_spinner);
        arrayAdapterOfProvince.setDropDownViewResource(R.layout.usersignup_province_spinner);
        spinner_usersignup_province_birthplace.setAdapter(arrayAdapterOfProvince);

    }


    /**
     * Checks three gates in order: phone verified, required fields filled, passwords equal. Each
     * failure shows its own toast and leaves the submit controls enabled. Introducer may be empty,
     * and the confirm password only needs to equal the non-empty password.
     */
    private void sendRegister() {
        // Once verification succeeds this field holds phoneNums and cannot be edited, so the
        // number sent is the verified one.
        String mobile = et_usersignup_mobilephone.getText().toString();
        String name = et_usersignup_name.getText().toString();
        String pwd = et_usersignup_pwd.getText().toString();
        String pwd_verify = et_usersignup_confirmpwd.getText().toString();
        String birthday = et_usersignup_birthday.getText().toString();
        String introducer = et_usersignup_introducer .getText().toString();
        String height = et_usersignup_height.getText().toString();


        Log.d("==>Log<==", TAG + "moible = " + mobile);
        Log.d("==>Log<==", TAG + "name = " + name);
        Log.d("==>Log<==", TAG + "birthday = " + birthday);
        Log.d("==>Log<==", TAG + "gender = " + gender);
        Log.d("==>Log<==", TAG + "height = " + height);
        Log.d("==>Log<==", TAG + "introducer = " + introducer);
        Log.d("==>Log<==", TAG + "birthplace = " + birthplace);


        if (hasDoneMobileVerify) {
            // Birthday and height are only checked for being non-empty; their content is sent as
            // typed.
            if (!mobile.isEmpty() && !name.isEmpty() && !pwd.isEmpty()
                    && !birthday.isEmpty() && !height.isEmpty()
                    && gender != null && !gender.isEmpty()
                    && birthplace != null && !birthplace.equals("未选择")) {

                Log.d("==>Log<==", TAG + "before goto registerUser, introducer = " + introducer);
                if (pwd.equals(pwd_verify)) {
                    // Disable button to prevent consecutive touch while signing up
                    tvbtn_usersignup_submit.setText("已经提交");
                    tvbtn_usersignup_submit.setBackgroundColor(Color.rgb(52, 152, 219));
                    tvbtn_usersignup_submit.setClickable(false);
                    tvbtn_usersignup_ab_subtitle.setClickable(false);
                    tvbtn_usersignup_ab_subtitle.setText("已经提交");

                    // gender and birthplace come from the listener-set fields, the rest from the
                    // texts read above.
                    registerUser(mobile, name, pwd, birthday, gender, height, introducer, birthplace);
                } else {
                    Toast.makeText(this, "请检查两次输入的密码是否相符", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "请确认所有栏位已输入", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "请先完成手机验证", Toast.LENGTH_SHORT).show();
        }
    }


        /**
         * Posts params(tag, mobile, name, pwd, birthday, gender, height,
         * introducer, birthplace) to register url
         * */
        private void registerUser(final String mobile, final String name,
                                  final String pwd, final String birthday,
                                  final String gender, final String height,
                                  final String introducer, final String birthplace) {
            // Tag used to cancel the request
            String tag_string_req = "req_register";

            // POSTs the form to AppConfig.URL_REGISTER through the app-wide Volley queue.
            // getParams supplies the body, parseNetworkResponse turns the bytes into a string, and
            // Volley delivers onResponse or onErrorResponse on the main thread.
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    AppConfig.URL_REGISTER, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("==>Log<==", TAG + "Strings are = : " + mobile + name
                            + birthday + gender + height + introducer + birthplace);
                    Log.d("==>Log<==", TAG + "Register Response: " + response.toString());

                    try {
                        JSONObject jObj = new JSONObject(response);
                        // The server reply carries a boolean "error"; false means the user was
                        // created and a "user" object follows.
                        boolean error = jObj.getBoolean("error");
                        // Check for error node in json
                        if (!error) {
                            // User successfully registered
                            String user_id = jObj.getString("user_id");

                            JSONObject user = jObj.getJSONObject("user");
                            // These locals shadow the method parameters, so the row stored below
                            // holds the server's values, including user_id and timestamps the form
                            // never had.
                            String mobile = user.getString("mobile");
                            String name = user.getString("name");
                            String birthday = user.getString("birthday");
                            String gender = user.getString("gender");
                            String height = user.getString("height");
                            String introducer = user.getString("introducer");
                            String created_at = user
                                    .getString("created_at");
                            String updated_at = user
                                    .getString("updated_at");
                            String birthplace = user
                                    .getString("birthplace");

                            Log.d("==>Log<==", TAG + "TO AddUser ==> "
                                    + user_id + " " + mobile + " " + name
                                    + " " + birthday + " " + gender + " "
                                    + height + " " + introducer + " "
                                    + created_at + " " + updated_at + " "
                                    + birthplace);
                            // Inserting row in users table
                            db.addUser(user_id, mobile, name, birthday,
                                    gender, height, introducer,
                                    created_at, updated_at, birthplace);

                            // After the row is written, checkLogin is given the mobile the server
                            // returned and the password typed on this screen, since pwd is not
                            // shadowed.
                            Log.d("==>Log<==", TAG + "userDetails in SQLite, ==> "
                                            + db.getUserDetails().toString()
                            );

                            // Log in, set session as login and launch Home
                            checkLogin(mobile, pwd);

                        } else {

                            // Error occurred in registration. Get the error
                            // message
                            String errorMsg = jObj.getString("error_msg");

                            // Any server-side registration error is reported as the number already
                            // existing. enableSubmit gives the controls back so the form can be
                            // changed and sent again.
                            Toast.makeText(UserSignUp.this, "手机号已经存在", Toast.LENGTH_LONG).show();
                            enableSubmit();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("==>Log<==", TAG + "Strings are = : " + mobile + name
                            + birthday + gender + height + introducer + birthplace);
                    Log.d("==>Log<==", TAG + "Registration Error: " + error.getMessage());
                    // A network failure keeps the form as it is and re-enables both submit
                    // controls for a retry.
                    Toast.makeText(UserSignUp.this, "连线发生错误..请重试", Toast.LENGTH_LONG).show();
                    enableSubmit();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    // Posting params to register url
                    Map<String, String> params = new HashMap<String, String>();
                    // The "tag" value tells the two requests of this class apart: this one sends
                    // "register" with all form values, while checkLogin sends "login".
                    params.put("tag", "register");
                    params.put("mobile", mobile);
                    params.put("name", name);
                    params.put("pwd", pwd);
                    params.put("birthday", birthday);
                    params.put("gender", gender);
                    params.put("height", height);
                    params.put("introducer", introducer);
                    params.put("birthplace", birthplace);

                    return params;
                }
                // Decode the response body as UTF-8
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    String responseBody = null;
                    try {
                        // The body is decoded as UTF-8 whatever charset the headers name. Every
                        // Java platform must support UTF-8, so the catch below is not reached in
                        // practice.
                        responseBody = new String(response.data, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // parseCacheHeaders builds the cache entry for this response from its HTTP
                    // headers.
                    return Response.success(responseBody, HttpHeaderParser.parseCacheHeaders(response));
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
        }
        /**
         * Function to check user loging in when user already registered
         * */
        private void checkLogin(final String accmobile, final String pwd) {
            // Tag used to cancel the request
            String tag_string_req = "req_login";

            // Logs in with the newly registered number by POSTing tag "login", mobile and pwd to
            // the same AppConfig.URL_REGISTER address used for registration.
            Log.d("==>Log<==", TAG + "In UserSignUp, Logging in....." + accmobile);
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    AppConfig.URL_REGISTER, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("==>Log<==", TAG + "Login Response: " + response.toString());

                    try {
                        JSONObject jObj = new JSONObject(response);
                        boolean error = jObj.getBoolean("error");

                        // Check for error node in json
                        if (!error) {
                            // user successfully logged in
                            // Create login session
                            session.setLogin(1);
                            // Runs after session.setLogin(1), the value onCreate checks to skip
                            // this screen next time.
                            Toast.makeText(UserSignUp.this, "注册资料已提交", Toast.LENGTH_SHORT).show();
                            Log.d("==>Log<==", TAG + "In set sessiong, isLoggedIn ==> "
                                    + session.isLoggedIn());
                            // Launch main activity
                            Intent intent = new Intent(UserSignUp.this,
                                    Home.class);
                            // Home is started and this screen is finished, so back from Home does
                            // not return to the sign-up form.
                            startActivity(intent);
                            finish();
                        } else {
                            // Error in login. Get the error message
                            String errorMsg = jObj.getString("error_msg");
                            // The server's own error_msg is logged and shown. The submit controls
                            // are not re-enabled on this path, although the user was already
                            // registered.
                            Log.d("==>Log<==", TAG + "Login error ===> " + errorMsg);
                            Toast.makeText(getApplicationContext(),
                                    errorMsg, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // JSON error
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The Volley error message is shown as given; it can be null.
                    Log.d("==>Log<==", TAG + "Login Error: " + error.getMessage());
                    Toast.makeText(getApplicationContext(),
                            error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    // Posting login parameters
                    Map<String, String> params = new HashMap<String, String>();
                    // Only tag, mobile and password are posted, unlike the full form sent by
                    // registerUser.
                    params.put("tag", "login");
                    params.put("mobile", accmobile);
                    params.put("pwd", pwd);

                    return params;
                }
                // Decode the response body as UTF-8
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    String responseBody = null;
                    try {
                        responseBody = new String(response.data, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return Response.success(responseBody, HttpHeaderParser.parseCacheHeaders(response));
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
        }

        private void showDialog () {
            if (!pDialog.isShowing())
                pDialog.show();
        }

        private void hideDialog () {
            if (pDialog.isShowing())
                pDialog.dismiss();
        }


    // 判断手机格式是否正确
    private boolean judgePhoneNums(String phoneNums) {
        // Needs both an exact length of 11 and the mobile pattern. For example, "13912345678"
        // passes, "12912345678" fails on its second digit and the 10-digit "1391234567" fails on
        // length. The && stops at the first failing check.
        boolean isValid = false;
        if (isMatchLength(phoneNums, 11) && isMobileNO(phoneNums)){
            isValid = true;
        } else {
            Toast.makeText(this, "非正确手机号码格式，请重新输入", Toast.LENGTH_SHORT)
                    .show();
        }
        return isValid;
    }

    /**
     * 判断一个字符串的位数
     */
    public static boolean isMatchLength(String str, int length) {
        // An empty string returns false at once; otherwise only an exact match counts, so with
        // length 11 "1391234567" (10 characters) gives false.
        if (str .isEmpty()) {
            return false;
        } else {
            return str.length() == length ? true : false;
        }
    }
    // 正则表达式判断手机号码地址格式
    public static boolean isMobileNO(String mobiles) {
	    /*
		* 第一位必定为1，第二位必定为3或5或8，其他位置的可以为0-9
	    */
        String telRegex = "[1][358]\\d{9}";//"[1]"代表第1位为数字1，"[358]"代表第二位可以为3、5、8中的一个，后面的“\\d{9}”代表后面是可以是0～9的数字，有9位。
        // TextUtils.isEmpty treats both null and "" as empty, so neither reaches the pattern.
        if (TextUtils.isEmpty(mobiles)){
            return false;
        } else {
            // matches() tests the whole string, so "15800001111" passes while "17700001111" fails
            // and "138000011112" (12 digits) fails.
            return mobiles.matches(telRegex);
        }
    }

    /**
     * Removes the SMSSDK event handlers so no result can reach this activity's handler after it is
     * destroyed.
     */
    protected void onDestroy() {
        if (smsSENT) {
            SMSSDK.unregisterAllEventHandler();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_user_sign_up, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action; every other item goes to the default
            // handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // restore tvbtn_usersignup_submit button when
        // this activity comes back to the foreground
        super.onResume();
        // Runs on every return to the foreground, including the first start right after onCreate,
        // so the controls always begin enabled with the default text.
        enableSubmit();

    }

    /** The submit controls as onResume sets them; a failed registration gives them back too. */
    private void enableSubmit() {
        // Undoes the disabled state that sendRegister sets: both controls become clickable again,
        // and the bottom label gets its white background back.
        tvbtn_usersignup_submit.setClickable(true);
        tvbtn_usersignup_ab_subtitle.setClickable(true);
        tvbtn_usersignup_submit.setText("提交申请");
        tvbtn_usersignup_submit.setBackgroundColor(Color.WHITE);
        tvbtn_usersignup_ab_subtitle.setText("提交申请");
    }



    /*
         * When back button clicked,
         * back to earlier activity
         */
    public void onBackPressed()
    {
        // Used by the action-bar back row; it only calls the default behaviour, which finishes
        // this activity.
        super.onBackPressed();
    }

    /*
         * permanent navigator bar at bottom of window exists
         * in every Page.
         * onClick, changed to correspond Activity
         */
    public void setNaviBar() {
        // Each navigation button starts its target activity without flags and without finishing
        // this screen, so back returns here. The settings button opens LoginPage.
        imgbtn_navi_home_home = (ImageButton) findViewById(R.id.imgbtn_navi_home_home);
        imgbtn_navi_home_search = (ImageButton) findViewById(R.id.imgbtn_navi_home_search);
        imgbtn_navi_home_settings = (ImageButton) findViewById(R.id.imgbtn_navi_home_settings);
        imgbtn_havi_home_myfavorite = (ImageButton) findViewById(R.id.imgbtn_navi_home_myfavorite);
        imgbtn_navi_home_home.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
                Intent int_navi_home = new Intent(UserSignUp.this, Home.class);
                startActivity(int_navi_home);
            }
        });
        imgbtn_navi_home_search.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
                Intent int_navi_search = new Intent(UserSignUp.this, SearchPage.class);
                startActivity(int_navi_search);
            }
        });
        imgbtn_havi_home_myfavorite.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
                Intent int_navi_myfavorite = new Intent(UserSignUp.this, MyFavorite.class);
                startActivity(int_navi_myfavorite);
            }
        });
        imgbtn_navi_home_settings.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
                Intent int_navi_settings = new Intent(UserSignUp.this, LoginPage.class);
                startActivity(int_navi_settings);
            }
        });
    }

}
