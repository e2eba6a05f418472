/*
 * Runs the login screen. It sends users who are already logged in straight on, posts typed
 * credentials with a Volley request, and on success stores the returned profile locally before
 * opening the home screen. The session's integer login state drives routing: 1 goes to IsSignedIn,
 * 2 goes to EnterpriseHome, and 0 keeps the user here. checkLogin shows the progress dialog, and
 * both response paths hide it: onResponse does so directly, onErrorResponse through ConnectError.
 * On success the state becomes 1, a user row is written through SQLiteHandler, and the id and name
 * are copied into the shared UserData before Home starts.
 */
package com.quaretra.kuguajob;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.quaretra.kuguajob.app.UserData;
import com.quaretra.kuguajob.helper.SQLiteHandler;
import com.quaretra.kuguajob.helper.SessionManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPage extends ActionBarActivity {

    /*TAG For debug purpose*/
    public final String TAG = "["+this.getClass().getSimpleName()+"] ";

    private TextView tvbtn_loginpage_enterpriselogin,
                        tvbtn_loginpage_usersignup,
                        tvbtn_loginpage_login,
                        tvbtn_ab_loginpage_subtitle,
                        txv_kugua_qq_contain1,
                        txv_kugua_qq_contain2;
    private ImageButton imgbtn_navi_home_home,
                        imgbtn_navi_home_search,
                        imgbtn_navi_home_settings,
                        imgbtn_navi_home_myfavorite;
    private LinearLayout ll_loginpage_ab_back;
    private EditText et_loginpage_accmobile,
                     et_logingpage_pwd;
    /**
     * Shared by showDialog and hideDialog; it is non-cancelable, so only hideDialog removes it
     * once a login request starts.
     */
    private ProgressDialog pDialog;
    /**
     * Its isLoggedIn value is read as 0 for logged out, 1 for a personal user and 2 for an
     * enterprise user, both at startup and inside the navigation listeners.
     */
    private SessionManager session;
    /**
     * Stays null until a successful login response assigns it.
     */
    private SQLiteHandler db;
    ImageView iv_kugua_qq_contain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_page);

        // setNaviBar's listeners read session, which is only assigned further down; this works
        // because they run on click, after onCreate has returned.
        setNaviBar();
        setViewComponent();
        // Must follow setViewComponent, because it calls methods on the fields that method fills;
        // reversed, every listener registration would hit a null view.
        setListener();

        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        session = new SessionManager(getApplicationContext());

        //Check if user is already logged in , take user directly to Homepage
        if (session.isLoggedIn() == 1) {
            //Will launch to person home
            Log.d("==>Log<==","["+TAG+"]To User Home. isLoggedIn() = 1");
            // REORDER_TO_FRONT brings an existing IsSignedIn instance forward instead of stacking
            // a new one, and finish() removes the login screen so Back does not return to it.
            Intent intent = new Intent(LoginPage.this, IsSignedIn.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }else if((session.isLoggedIn() == 2)){
             //Will launch to enterprise home
            Log.d("==>Log<==","["+TAG+"]To Enterprise Home. isLoggedIn() = 2");
             // Same redirect for state 2, sending enterprise users to their own home screen.
             Intent intent = new Intent(LoginPage.this, EnterpriseHome.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Looks up every view this screen uses from the layout set in onCreate; note that the layout
     * id et_loginpage_pwd fills the field et_logingpage_pwd.
     */
    public void setViewComponent(){
        tvbtn_loginpage_enterpriselogin = (TextView)findViewById(R.id.tvbtn_loginpage_enterpriselogin);
        ll_loginpage_ab_back = (LinearLayout)findViewById(R.id.ll_loginpage_ab_back);
        tvbtn_loginpage_usersignup = (TextView)findViewById(R.id.tvbtn_loginpage_usersignup);
        tvbtn_loginpage_login = (TextView)findViewById(R.id.tvbtn_loginpage_login);
        tvbtn_ab_loginpage_subtitle = (TextView)findViewById(R.id.tvbtn_ab_loginpage_subtitle);
        et_loginpage_accmobile = (EditText)findViewById(R.id.et_loginpage_accmobile);
        et_logingpage_pwd = (EditText)findViewById(R.id.et_loginpage_pwd);
        txv_kugua_qq_contain1 = (TextView)findViewById(R.id.txv_kugua_qq_contain1);
        txv_kugua_qq_contain2 = (TextView)findViewById(R.id.txv_kugua_qq_contain2);
        iv_kugua_qq_contain = (ImageView)findViewById(R.id.iv_kugua_qq_contain);

    }

    public void setListener(){
        //================================================================================
        // iv_kugua_qq_contain
        //================================================================================
        iv_kugua_qq_contain.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // All three long-press handlers do the same thing: copy the customer-service
                // number from the shared app info to the clipboard and confirm with a toast.
                Log.e(TAG, "iv_kugua_qq_contain onLongClick:");
                ClipboardManager myClipboard;
                myClipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                // A plain-text clip with a null label; it replaces whatever clip was there before.
                ClipData myClip =
                        ClipData.newPlainText(null, AppController.getInstance().AppInfo().getCustomer_service_number());
                myClipboard.setPrimaryClip(myClip);

                if (myClipboard.hasPrimaryClip()) {
                    myClipboard.getPrimaryClip().getItemAt(0).getText();
                    Toast.makeText(getApplicationContext(), "苦瓜客服QQ帐号已复制", Toast.LENGTH_LONG).show();

                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        //===========================================
        // txv_kugua_qq_contain1
        //==========================================
        txv_kugua_qq_contain1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Identical copy behaviour to the image's long-press handler.
                Log.e(TAG, "txv_kugua_qq_contain1 onLongClick:");
                ClipboardManager myClipboard;
                myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData myClip =
                        ClipData.newPlainText(null, AppController.getInstance().AppInfo().getCustomer_service_number());
                myClipboard.setPrimaryClip(myClip);

                if (myClipboard.hasPrimaryClip()) {
                    myClipboard.getPrimaryClip().getItemAt(0).getText();
                    Toast.makeText(getApplicationContext(), "苦瓜客服QQ帐号已复制", Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
        //=================================
        // txv_kugua_qq_contain2
        //================================
        txv_kugua_qq_contain2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Identical copy behaviour to the image's long-press handler.
                Log.e(TAG, "txv_kugua_qq_contain2 onLongClick:");
                ClipboardManager myClipboard;
                myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData myClip =
                        ClipData.newPlainText(null, AppController.getInstance().AppInfo().getCustomer_service_number());
                myClipboard.setPrimaryClip(myClip);

                if (myClipboard.hasPrimaryClip()) {
                    myClipboard.getPrimaryClip().getItemAt(0).getText();
                    Toast.makeText(getApplicationContext(), "苦瓜客服QQ帐号已复制", Toast.LENGTH_LONG).show();

                }
                return true;
            }
        });
        tvbtn_loginpage_enterpriselogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the enterprise application screen and finishes this one, so Back from
                // there skips the login page.
                Intent int_enterprisehome = new Intent(LoginPage.this, EnterpriseApply.class);
                startActivity(int_enterprisehome);
                finish();
            }
        });

        ll_loginpage_ab_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to onBackPressed, which only calls the superclass and so closes this
                // screen.
                onBackPressed();
            }
        });

        tvbtn_loginpage_usersignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-up replaces this screen on the back stack the same way the enterprise link
                // does.
                Intent intent_usersignup = new Intent(LoginPage.this, UserSignUp.class);
                startActivity(intent_usersignup);
                finish();
            }
        });

        tvbtn_loginpage_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are sent exactly as typed; trimming is used only for the emptiness
                // test.
                String accmobile = et_loginpage_accmobile.getText().toString();
                String pwd = et_logingpage_pwd.getText().toString();
                // Both fields need at least one non-whitespace character. For example, "   " is
                // rejected with the prompt toast, while " 138 " passes and is posted with its
                // spaces.
                if(accmobile.trim().length()>0 && pwd.trim().length() > 0){
                    Log.d("==>Log<==","["+TAG+"]Login ==> "+accmobile);
                    //checking for network before login
                    if(AppController.getInstance().checkNetworkConnected(TAG)) {
                        // Reached only when AppController reports a connection; otherwise the
                        // no-network dialog blocks the screen instead of a request being queued.
                        checkLogin(accmobile, pwd);
                    }else{
                        NetWorkConfirmDialog();
                    }
                }else{
                    Toast.makeText(getApplicationContext(),"请输入账号密码",Toast.LENGTH_LONG).show();
                }
            }
        });

        tvbtn_ab_loginpage_subtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Password change opens on top without finishing, so Back returns here.
                Intent intent = new Intent(LoginPage.this, ChangePassword.class);
                startActivity(intent);
            }
        });

    }

    /**
     * function to verify login details on the server.
     */
    private void checkLogin(final String accmobile , final String pwd){

        // Tag used to cancel the request
        String tag_string_req = "req_login";

        // The dialog is shown before queuing, and each outcome must call hideDialog, or the
        // non-cancelable spinner stays up.
        pDialog.setMessage("Logging in ...");
        showDialog();
        Log.d("==>Log<==","["+TAG+"]In checkLogin, Logging in....."+accmobile);
        // The request combines a success listener, an error listener, form parameters from
        // getParams, and a parseNetworkResponse override that decodes the body.
        StringRequest strReq = new StringRequest(Request.Method.POST,AppConfig.URL_REGISTER,new Response.Listener<String>(){

            @Override
            public void onResponse(String response){
                Log.d("==>Log<==","["+TAG+"]Login Response: " + response.toString());
                // Hidden first so that every later branch, including a JSON exception, leaves the
                // dialog dismissed.
                hideDialog();

                try {
                    // A malformed body or any missing key below throws into the catch, which only
                    // prints the stack trace. If the throw comes after setLogin, the session
                    // remains at 1 with no user row written.
                    JSONObject jObj = new JSONObject(response);
                    // A false "error" node means success. The expected shape is, for example,
                    // {"error":false,"user_id":"7","user":{"mobile":...,"name":...}}.
                    boolean error = jObj.getBoolean("error");
                    //Check for error node in json
                    if(!error){
                        //User successfully log in
                        session.setLogin(1);
                        Log.d("==>Log<==","["+TAG+"]In set sessiong, isLoggedIn ==> "+session.isLoggedIn());
                        Toast.makeText(LoginPage.this, "成功登入", Toast.LENGTH_SHORT).show();

                        // Created only here, so later screens must open their own handler to read
                        // the stored row.
                        db = new SQLiteHandler(getApplicationContext());
                        JSONObject user = jObj.getJSONObject("user");
                        Log.d("==>Log<==","["+TAG+"]user in LoginPage / checklogin ==>"+user.toString());

                        // user_id is read from the top-level object, while every other profile
                        // field comes from the nested "user" object.
                        String user_id =jObj.getString("user_id");
                        String mobile = user.getString("mobile");
                        String name = user.getString("name");
                        String birthday = user.getString("birthday");
                        String gender  = user.getString("gender");
                        String height = user.getString("height");
                        String introducer = user.getString("introducer");
                        String created_at = user.getString("created_at");

                        String updated_at = user.getString("updated_at");
                        String birthplace = user.getString("birthplace");

                        // The ten strings are passed to addUser in its parameter order: id,
                        // mobile, name, birthday, gender, height, introducer, created_at,
                        // updated_at, birthplace.
                        Log.d("==>Log<==","["+TAG+"]"+"name is = "+name+" height = "+height);
                        // Inserting row in users table on the SQLite DB
                        db.addUser(user_id,mobile,name,birthday,gender,height,introducer,created_at,updated_at,birthplace);
                        Log.d("==>Log<==","["+TAG+"]userDetails in SQLite, ==> "+db.getUserDetails().toString());
                        //Launch main activity
                        Intent int_home = new Intent(LoginPage.this,Home.class);
                        //set data value to USER name, user id

                        UserData kuguaUser = AppController.getInstance().getKuguaData();
                        // The id and name are stored in the app-wide UserData before Home starts,
                        // so Home can read them without querying SQLite.
                        kuguaUser.setUserID(user_id);
                        kuguaUser.setUserName(name);

                        // Finishing removes the login screen, so Back from Home does not show it
                        // again.
                        startActivity(int_home);
                        finish();
                    }else {
                        //Error in login. Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        // The server's message is only logged; the user always sees the same fixed
                        // wrong-credentials toast. If error_msg is absent, getString throws and no
                        // toast appears.
                        Log.d("==>Log<==","["+TAG+"]"+"Login error ===> "+errorMsg);
                        Toast.makeText(getApplicationContext(),
                                "输入的账号密码有误",    Toast.LENGTH_LONG).show();
                    }
                }catch (JSONException e){
                    //JSON error
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this for timeouts, no connection, or error status codes;
                // ConnectError then resets the session and restarts this screen.
                Log.d("==>Log<==",TAG+" in checkLogin ErrorResponse");
                ConnectError();
                VolleyLog.d("==>Log<==",TAG+"Error: "+error.getMessage());
            }
        }){
            @Override
            protected Map<String, String> getParams(){
                //Posting parameters to login url
                Map<String, String> params = new HashMap<String, String>();
                // Posted as form fields tag=login, mobile and pwd; the log line prints only the
                // key names, never the values.
                params.put("tag","login");
                params.put("mobile",accmobile);
                params.put("pwd",pwd);
                Log.d("==>Log<==","["+TAG+"]"+"getParams => "+params.keySet().toString());

                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed = null;
                try {
                    // The body is always decoded as UTF-8, whatever charset the response headers
                    // declare.
                    parsed = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Cache headers are taken from the response, so Volley's cache entry follows the
                // server's caching directives.
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq,tag_string_req);
    }

    /**
     * The isShowing guards make repeated show or hide calls harmless.
     */
    private void showDialog(){
        if(!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog(){
        if(pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        //Need to add if unlogin, go back to home_notlog
        //if login, get back to another page
        super.onBackPressed();

    }
    /**
     * Finds the four bottom navigation buttons and attaches their click handlers; it runs before
     * setViewComponent and does not depend on it.
     */
    public void setNaviBar(){
        imgbtn_navi_home_home = (ImageButton)findViewById(R.id.imgbtn_navi_home_home);
        imgbtn_navi_home_search = (ImageButton)findViewById(R.id.imgbtn_navi_home_search);
        imgbtn_navi_home_settings = (ImageButton)findViewById(R.id.imgbtn_navi_home_settings);
        imgbtn_navi_home_myfavorite = (ImageButton)findViewById(R.id.imgbtn_navi_home_myfavorite);

        imgbtn_navi_home_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent int_navi_home = new Intent(LoginPage.this, Home.class);
                // This screen is not finished here, so it stays on the back stack beneath Home.
                int_navi_home.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(int_navi_home);
            }
        });

        imgbtn_navi_home_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent int_navi_search = new Intent(LoginPage.this, SearchPage.class);
                int_navi_search.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(int_navi_search);
            }
        });

        imgbtn_navi_home_myfavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent int_navi_myfavorite = new Intent(LoginPage.this, MyFavorite.class);
                // The reorder flag is added only when logged out. In states 1 and 2 each tap
                // starts a fresh MyFavorite instance.
                if(session.isLoggedIn() == 0){
                    int_navi_myfavorite.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                }
                startActivity(int_navi_myfavorite);
            }
        });

        imgbtn_navi_home_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only state 1 goes to IsSignedIn. States 0 and 2 fall through to relaunching this
                // same activity, where the reorder flag reuses the running instance instead of
                // stacking a copy.
                if(session.isLoggedIn() == 1){
                    Log.d("==>Log<==","["+TAG+"]LoginPage isLoggedIn!!!!!!!!");
                    Intent int_navi_settings = new Intent(LoginPage.this, IsSignedIn.class);
                    int_navi_settings.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(int_navi_settings);
                }else{

                    Intent int_navi_settings = new Intent(LoginPage.this, LoginPage.class);
                    int_navi_settings.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(int_navi_settings);
                }
            }

        });

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login_page, menu);
        // Returning true makes the inflated menu visible.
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
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /*
    NetWorkConfirmDialog
    lets the user close the app or reload the page when there is no network
     */
    private void NetWorkConfirmDialog(){
        // Non-cancelable, so the user must pick one of the two buttons; tapping outside or
        // pressing Back does nothing.
        AlertDialog.Builder networkalert = new AlertDialog.Builder(this);
        networkalert.setCancelable(false);
        networkalert.setTitle("没有网路");
        networkalert.setMessage("请在连上网路後按 重整 来刷新页面\n或是按 关闭 离开苦瓜打工网App");
        networkalert.setPositiveButton("關閉", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try
                {
                    // The close button sends the task to the background, kills this process and
                    // exits the VM; any exception along the way is swallowed.
                    moveTaskToBack(true);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
                catch (Exception e)
                {  }
            }
        });
        networkalert.setNegativeButton("重整", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try
                {
                    //refresh page
                    Intent intent = getIntent();
                    // The reload button finishes and restarts this activity with its original
                    // intent, so onCreate runs again and the user can retry once connected.
                    finish();
                    startActivity(intent);
                }
                catch (Exception e)
                {  }
            }
        });
        networkalert.show();
    }
    /*
    ConnectError for dealing the Volley connection Error
     */
    public void ConnectError(){
        // Dismisses the spinner left by checkLogin before notifying the user.
        hideDialog();
        //Error in login . Get error message
        Toast.makeText(getApplicationContext(),"连线发生错误..请重新登入",Toast.LENGTH_LONG).show();
        // Resetting to 0 ensures the restarted LoginPage does not redirect in onCreate and shows
        // the login form again.
        session.setLogin(0);
        // Launching the login activity
        Intent it = new Intent(this, LoginPage.class);
        startActivity(it);
        finish();
    }
}
