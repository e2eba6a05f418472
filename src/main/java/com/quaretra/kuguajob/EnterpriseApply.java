/*
 * Lets a company send an application (name, contact person, email, phone) or log in with an
 * account and password on one screen. Both actions post a form to a server over Volley and read a
 * JSON reply with a boolean "error" field. A successful login sets the session to 2, stores the
 * company row in SQLite and opens EnterpriseHome. Any network or parse failure goes through
 * ConnectError, which resets the session and leaves the screen. The four text fields are filled by
 * the submit click before sendComApply runs, because its request reads them when it builds its
 * form.
 */
package com.quaretra.kuguajob;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.kugua.kuguajob.R;
import com.quaretra.kuguajob.app.AppConfig;
import com.quaretra.kuguajob.app.AppController;
import com.quaretra.kuguajob.helper.SQLiteHandler_COM;
import com.quaretra.kuguajob.helper.SessionManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseApply extends ActionBarActivity {

    /**
     * Set on each submit click from the trimmed email text; it is false until the first click.
     */
    private Boolean isEmailValid = false;

    /**
     * Filled only by the submit click and read later by sendComApply's getParams, so a click must
     * come before the request is built.
     */
    private String name, contactwindow, email, contactno;

    private EditText et_enterpriseapply_name, et_enterpriseapply_contactwindow, et_enterpriseapply_email, et_enterpriseapply_contactno,
            et_enterpriseapply_account, et_enterpriseapply_password;

    private LinearLayout ll_enterpriseapply_ab_back;

    private TextView tvbtn_enterpriseapply_submit, tvbtn_enterpriseapply_login;

    private ImageButton imgbtn_navi_home_home, imgbtn_navi_home_settings, imgbtn_navi_home_search, imgbtn_havi_home_myfavorite;

    /**
     * Both endpoints are the configured server address with a script name appended.
     */
    private static final String URL_COM_APPLY_REQUEST = AppConfig.ipAddress + "com_apply.php";
    private static final String URL_COM_LOGIN = AppConfig.ipAddress +"com_login.php";

    private static final String TAG_SUCCESS = "success";

    /**
     * Built in onCreate with the login message, so only the login flow shows it; it is not
     * cancelable, so hideDialog must run on every login outcome.
     */
    private ProgressDialog pDialog;
    private SessionManager session;
    private SQLiteHandler_COM db;
    /**
     * Set to true only by a successful application reply; elsewhere it is only logged.
     */
    private boolean sendRequestSuccess = false;

    /**
     * The name already carries brackets, so log lines that wrap TAG in brackets again print
     * doubled brackets.
     */
    public final String TAG = "[" + getClass().getSimpleName() + "] ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout, the bar and the listeners are set up before the session check, so they exist
        // even when the screen redirects right away.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_apply);

        setNaviBar();
        setViewComponent();
        setListener();

        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setMessage("登入中 ...");

        session = new SessionManager(getApplicationContext());

        // Session value 2 marks a logged-in company, which is the value checkLogin sets; such a
        // user is sent straight to EnterpriseHome and this screen is finished.
        if(session.isLoggedIn()==2){
            Log.d("==>Log<==","["+TAG+"]In EnterpriseApply. First check isLoggedIn!!!!!!!!");
            Intent intent = new Intent(EnterpriseApply.this, EnterpriseHome.class);
            // REORDER_TO_FRONT brings an existing EnterpriseHome forward instead of stacking a new
            // copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Queues an asynchronous POST of the four application fields; the result comes back later on
     * the listeners, not as a return value.
     */
    public void sendComApply(){
        StringRequest strReq = new StringRequest(Request.Method.POST, URL_COM_APPLY_REQUEST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // getBoolean throws if "error" is missing or not a boolean. That case and a
                        // true "error" go to ConnectError, as a failed request does.
                        boolean error = jObj.getBoolean("error");
                        // Only a present, false "error" counts as success; it shows a toast and
                        // sets sendRequestSuccess.
                        if(!error){
                            Toast.makeText(EnterpriseApply.this, "请求已送出", Toast.LENGTH_LONG).show();
                            sendRequestSuccess = true;
                        } else {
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
                // A transport failure is treated the same way as a bad reply and goes to
                // ConnectError.
                Log.d("==>Log<==", TAG + "in sendComApply ErrorResponse");
                ConnectError();
                VolleyLog.d("==>Log<==", TAG + "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams(){
                // Volley calls this when it sends the request, so the values are those in the
                // fields at that moment.
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", name);
                params.put("contactwindow",contactwindow);
                params.put("email", email);
                params.put("contactno",contactno);
                Log.d("==>Log<==", "["+TAG+"]getParams => "+ params.toString());
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                // The body is decoded as UTF-8 whatever charset the response headers declare, so
                // Chinese text from the server keeps its characters.
                String parsed = null;
                try {
                    parsed = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Cache headers are still parsed from the response, so Volley's caching rules
                // follow the server's headers.
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Looks up each view by id from the layout set in onCreate, so it must run after
     * setContentView.
     */
    public void setViewComponent() {

        ll_enterpriseapply_ab_back = (LinearLayout)findViewById(R.id.ll_enterpriseapply_ab_back);

        tvbtn_enterpriseapply_submit = (TextView)findViewById(R.id.tvbtn_enterpriseapply_submit);
        tvbtn_enterpriseapply_login = (TextView)findViewById(R.id.tvbtn_enterpriseapply_login);

        et_enterpriseapply_name = (EditText)findViewById(R.id.et_enterpriseapply_name);
        et_enterpriseapply_contactwindow = (EditText)findViewById(R.id.et_enterpriseapply_contactwindow);
        et_enterpriseapply_email = (EditText)findViewById(R.id.et_enterpriseapply_email);
        et_enterpriseapply_contactno = (EditText)findViewById(R.id.et_enterpriseapply_contactno);
        et_enterpriseapply_account = (EditText)findViewById(R.id.et_enterpriseapply_account);
        et_enterpriseapply_password = (EditText)findViewById(R.id.et_enterpriseapply_password);
    }

    public void setListener() {

        // The custom back area in the action bar acts like the system back key.
        ll_enterpriseapply_ab_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tvbtn_enterpriseapply_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every field is trimmed, so a field holding only spaces counts as empty.
                name = et_enterpriseapply_name.getText().toString().trim();
                contactwindow = et_enterpriseapply_contactwindow.getText().toString().trim();
                email = et_enterpriseapply_email.getText().toString().trim();
                // The email is validated on the trimmed text, which is what gets sent.
                isEmailValid = Patterns.EMAIL_ADDRESS.matcher(email).matches();
                contactno = et_enterpriseapply_contactno.getText().toString().trim();

                Log.d("==>Log<==", "name ===>" + name + "<==");

                // All four fields are needed and the email must match the platform pattern. An
                // empty email also fails the pattern, so with the name and the email both empty
                // the user sees the email message, not the general one.
                if (("".equals(name)) || ("".equals(contactwindow)) ||
                        (!isEmailValid) || ("".equals(contactno))) {
                    //some field is empty
                    Log.d("==>Log<==", "Empty!!!!!!!");
                    if (!isEmailValid) {
                        Toast.makeText(EnterpriseApply.this, "请输入正确电子邮件格式", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(EnterpriseApply.this, "请输入所有栏位信息", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Log.d("==>Log<==", "GOGOGOGO!!!!!!!");
                    //check Network connected?!
                    if (AppController.getInstance().checkNetworkConnected(TAG)) {
                        // The request is only queued here. onBackPressed then closes the screen at
                        // once, so the logged flag reflects only earlier replies, and this
                        // request's toast or ConnectError arrives after the screen has begun
                        // closing.
                        sendComApply();
                        Log.d("==>Log<==", "GOGOGOGO!!!!!!!"+sendRequestSuccess);
                        onBackPressed();
                    } else {
                        //NET error
                        NetWorkConfirmDialog();
                    }
                }
            }
        });

        tvbtn_enterpriseapply_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The untrimmed text is what gets sent. Only the emptiness check trims, so "  abc
                // " passes and is posted with its spaces.
                String acc = et_enterpriseapply_account.getText().toString();
                String pwd = et_enterpriseapply_password.getText().toString();
                // Check for empty data in the form
                if (acc.trim().length() > 0 && pwd.trim().length() > 0) {
                    // login user
                    Log.d("==>Log<==", "["+TAG+"]Login ==> acc: "+acc);
                    checkLogin(acc, pwd);
                } else {
                    // prompt user to enter credentials
                    Toast.makeText(getApplicationContext(),
                            "请输入账号密码", Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
    }

    /**
     * function to verify login details with the server
     * */
    private void checkLogin(final String acc, final String pwd) {

        // The progress dialog is shown before the request is queued, and both the success and
        // failure paths hide it.
        showDialog();
        Log.d("==>Log<==", "["+TAG+"]In checkLogin, Logging in....."+acc);
        StringRequest strReq = new StringRequest(Request.Method.POST, URL_COM_LOGIN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("==>Log<==", "["+TAG+"]Login Response: " + response.toString());
                // The dialog is hidden before parsing, so a parse error does not leave it on
                // screen.
                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // Check for error node in json
                    boolean error = jObj.getBoolean("error");

                    // When "error" is false, the session is set to 2 first and the company data is
                    // read after. If "company" or one of its keys is missing, the catch below
                    // calls ConnectError, which sets the session back to 0.
                    if (!error) {
                        // company successfully logged in
                        // Create login session
                        session.setLogin(2);
                        Log.d("==>Log<==","["+TAG+"]In set sessiong, isLoggedIn ==> "+session.isLoggedIn());
                        Toast.makeText(EnterpriseApply.this, "企业成功登入", Toast.LENGTH_SHORT).show();

                        db = new SQLiteHandler_COM(getApplicationContext());

                        // Now store the company in SQLite

                        JSONObject company = jObj.getJSONObject("company");
                        Log.d("==>Log<==","["+TAG+"]company in EnterpriseApply / checklogin ==>"+company.toString());
                        // com_id is read from the top level of the reply, while the other three
                        // values come from the nested "company" object.
                        String com_id = jObj.getString("com_id");
                        String acc = company.getString("acc");
                        String fullname = company.getString("fullname");
                        String displayname = company.getString("displayname");

                        Log.d("==>Log<==","["+TAG+"]fullname is ==> "+fullname);

                        // Inserting row in company table
                        db.addCom(com_id, acc, fullname, displayname);

                        // The stored row is read back only for logging.
                        Log.d("==>Log<==","["+TAG+"]comDetails in SQLite, ==> "+db.getComDetails().toString());

                        Intent int_enterprisehome = new Intent(EnterpriseApply.this, EnterpriseHome.class);
                        int_enterprisehome.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(int_enterprisehome);
                        // Finishing this screen after the start means back from EnterpriseHome
                        // does not return to this form.
                        finish();
                    } else {
                        // Error in login. Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        // The server's message is only logged. The user always sees the same
                        // wrong-credentials toast, and a missing "error_msg" throws into the catch
                        // and so reaches ConnectError.
                        Log.d("==>Log<==", "[" + TAG + "]Login error ===> " + errorMsg);
                        Toast.makeText(getApplicationContext(),
                                "输入的账号密码有误", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    ConnectError();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("==>Log<==", "["+TAG+"]Login Error: " + error.getMessage());
                // The same ConnectError path as the application request is used, so a login
                // network failure also resets the session and leaves this screen.
                Log.d("==>Log<==", TAG + "in sendComApply ErrorResponse");
                ConnectError();
                VolleyLog.d("==>Log<==", TAG + "Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to login url
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "login");
                params.put("acc", acc);
                params.put("pwd", pwd);
                // Only the keys are logged, so the password is kept out of the log.
                Log.d("==>Log<==", "["+TAG+"]getParams => " + params.keySet());
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                String parsed = null;
                try {
                    // The same forced UTF-8 decoding as in sendComApply.
                    parsed = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, null);
    }

    /**
     * Wires the four bottom navigation buttons. Each one starts its screen without finishing this
     * one, so back returns here, and the settings button opens LoginPage.
     */
    public void setNaviBar(){

        imgbtn_navi_home_home = (ImageButton)findViewById(R.id.imgbtn_navi_home_home);
        imgbtn_navi_home_search = (ImageButton)findViewById(R.id.imgbtn_navi_home_search);
        imgbtn_navi_home_settings = (ImageButton)findViewById(R.id.imgbtn_navi_home_settings);
        imgbtn_havi_home_myfavorite = (ImageButton)findViewById(R.id.imgbtn_navi_home_myfavorite);

        imgbtn_navi_home_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent int_navi_home = new Intent(EnterpriseApply.this, Home.class);
                startActivity(int_navi_home);
            }
        });

        imgbtn_navi_home_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent int_navi_search = new Intent(EnterpriseApply.this, SearchPage.class);
                startActivity(int_navi_search);
            }
        });

        imgbtn_havi_home_myfavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent int_navi_myfavorite = new Intent(EnterpriseApply.this, MyFavorite.class);
                startActivity(int_navi_myfavorite);
            }
        });

        imgbtn_navi_home_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent int_navi_settings = new Intent(EnterpriseApply.this, LoginPage.class);
                startActivity(int_navi_settings);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_enterprise_apply, menu);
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
            // The settings item is consumed but does nothing.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Delegates to the default, so here and in the submit flow it finishes this activity like
        // a normal back press.
        super.onBackPressed();
    }

    private void showDialog() {
        // The isShowing guards make repeated show or hide calls harmless, so a response handler
        // can hide the dialog whether or not it was shown.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Shown when the submit click finds no network. Because the dialog cannot be cancelled, the
     * user must either close the app or reload this screen.
     */
    private void NetWorkConfirmDialog() {
        AlertDialog.Builder networkalert = new AlertDialog.Builder(this);
        networkalert.setCancelable(false);
        networkalert.setTitle("没有网路");
        networkalert.setMessage("请在连上网路後按 重整 来刷新页面\n" +
                "或是按 关闭 离开苦瓜打工网App");
        networkalert.setPositiveButton("關閉",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        try {
                            // Closing moves the task to the back and then kills the process; any
                            // exception is swallowed so the click handler cannot crash.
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
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        try {
                            // Reloading restarts this activity with its own launch intent. finish
                            // is called first, so only the new copy stays in the back stack, and
                            // its onCreate runs the session check again.
                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                });
        networkalert.show();
    }

    /**
     * Shared by the error listeners and bad replies of both the application and the login
     * requests. Either failure clears the session to 0, even if a company was logged in, and
     * always closes this screen.
     */
    public void ConnectError(){
        // The dialog is hidden here as well, since this path can come from a login failure while
        // the progress dialog is showing.
        hideDialog();
        Toast.makeText(getApplicationContext(), "连线发生错误..请重新登入", Toast.LENGTH_LONG)
                .show();
        session.setLogin(0);
        // The check reads back the value just set, so Home opens only when SessionManager reports
        // 0; the screen finishes either way.
        if(session.isLoggedIn()==0){
            Intent it = new Intent(EnterpriseApply.this, Home.class);
            startActivity(it);
        }
        finish();
    }
}
