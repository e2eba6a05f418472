/*
 * Shows a job seeker's hub with four entries: interview schedule, interview history, saved jobs
 * and saved companies. Each entry opens its own screen only when a server-reported count for it is
 * nonzero. onCreate binds the bottom navigation and the entry views, then, if the network check
 * passes, creates the session and routes by login state: 0 goes to login, 2 to the enterprise
 * home, and 1 loads the counts. The counts come from an asynchronous Volley POST whose callback
 * fills four int fields that the click listeners read. Any parse or network failure goes through
 * ConnectError, which resets the login state and leaves for the login page.
 */
package com.quaretra.kuguajob;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.quaretra.kuguajob.helper.SessionManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFavorite extends ActionBarActivity {
    /**
     * Built from the runtime class's simple name in brackets and used as a message prefix, while
     * TAG2 serves as the log tag itself.
     */
    public final String TAG = "[" + this.getClass().getSimpleName() + "] ";
    public static final String TAG2 = "WTDBG";      //統一設定Debug都是同一個名子


    // Session Manager Class
    private SessionManager session;
    private LinearLayout ll_myfavorite_ab_back;
    private TextView tvbtn_myfavorite_interviewschedule;
    private TextView tvbtn_myfavorite_interviewhistory;
    private TextView tvbtn_myfavorite_userfavorite;
    private TextView tvbtn_myfavorite_userfavoriteCom;

    private ImageButton imgbtn_navi_home_home;
    private ImageButton imgbtn_navi_home_myfavorite;
    private ImageButton imgbtn_navi_home_search;
    private ImageButton imgbtn_navi_home_settings;

    /**
     * Endpoint is the configured server address plus the script name, so changing
     * AppConfig.ipAddress retargets this request.
     */
    private static final String URL_SHOW_MYFAVORITECOUNT = AppConfig.ipAddress+"show_myFavoriteCount.php";

    private String gUser_id;

    /**
     * All counts start at zero, so until a response has been parsed, or if it never arrives, every
     * entry shows its toast instead of opening a screen.
     */
    int gSchedule_Count=0,gHistory_Count=0,gFavoirte_Count=0,gFavoirteCom_Count=0;

    /**
     * Assigned in onCreate, so it points at the most recently created instance of this screen.
     */
    public static MyFavorite instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorite);

        instance = this;

        // These three calls must stay in this order after setContentView: the views have to be
        // inflated before findViewById, and setListener dereferences the fields that
        // setViewComponent fills.
        setNaviBar();

        setViewComponent();

        setListener();

        // session is created only inside this branch, so it stays null when the network check
        // fails; onResume relies on that null to skip its work.
        if (AppController.getInstance().checkNetworkConnected(TAG)) {
            // Session manager
            session = new SessionManager(getApplicationContext());
            Log.d("==>Log<==", TAG + "isLoggedIn: " + session.isLoggedIn());

            // Login state is an int: 0 sends the user to login, 2 to the enterprise home, 1 loads
            // this page; any other value does nothing and leaves the counts at zero.
            if (session.isLoggedIn() == 0) {
                Log.d("==>Log<==", TAG + " isLoggedIn = "+session.isLoggedIn());
                Intent intent = new Intent(MyFavorite.this, LoginPage.class);
                startActivity(intent);
                finish();
            } else if (session.isLoggedIn()==2) {
                Log.d("==>Log<==", "[" + TAG + "] isLoggedIn = "+session.isLoggedIn());
                Intent intent = new Intent(MyFavorite.this, EnterpriseHome.class);
                startActivity(intent);
                finish();
            } else if (session.isLoggedIn() == 1) {
                // The user id must be set before the request is queued, because getParams reads
                // gUser_id when Volley builds the POST body.
                gUser_id = AppController.getInstance().getKuguaUserID(TAG);
                showMyFavoriteCount();
            }

        } else {
            NetWorkConfirmDialog();
        }

    }

    public void setViewComponent(){
        ll_myfavorite_ab_back = (LinearLayout)findViewById(R.id.ll_myfavorite_ab_back);
        tvbtn_myfavorite_interviewschedule = (TextView)findViewById(R.id.tvbtn_myfavorite_interviewschedule);
        tvbtn_myfavorite_interviewhistory = (TextView)findViewById(R.id.tvbtn_myfavorite_interviewhistory);
        tvbtn_myfavorite_userfavorite = (TextView)findViewById(R.id.tvbtn_myfavorite_userfavorite);
        tvbtn_myfavorite_userfavoriteCom = (TextView)findViewById(R.id.tvbtn_myfavorite_userfavoriteCom);
    }
    public void setListener(){
        //Toolbar back button
        ll_myfavorite_ab_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //我的排程
        tvbtn_myfavorite_interviewschedule.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A zero count means the server reported nothing for this entry, so only a toast
                // is shown.
                if(gSchedule_Count==0){  //沒有
                    Log.e(TAG2, TAG + "No schedule Data");
                    Toast.makeText(getApplicationContext(), "您尚未有任何工作申請", Toast.LENGTH_LONG).show();
                } else{ //有
                    Intent intentToUserSchedule = new Intent(MyFavorite.this, UserSchedule.class);
                    // REORDER_TO_FRONT brings an existing UserSchedule instance to the top of the
                    // task instead of stacking another copy.
                    intentToUserSchedule.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intentToUserSchedule);
                }
            }
        });
        //面試歷史紀錄
        tvbtn_myfavorite_interviewhistory.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same zero-count rule as the schedule entry, applied to the interview history
                // count.
                if(gHistory_Count==0){  //沒有
                    Log.e(TAG2, TAG + "No schedule Data");
                    Toast.makeText(getApplicationContext(), "您尚未有任何历史申请纪录", Toast.LENGTH_LONG).show();
                } else{ //有
                    Intent intentToUserInterviewHistory = new Intent(MyFavorite.this, UserInterviewHistory.class);
                    intentToUserInterviewHistory.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intentToUserInterviewHistory);
                }
            }
        });
        //崗位收藏
        tvbtn_myfavorite_userfavorite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Gated on the saved-jobs count; the same REORDER_TO_FRONT reuse applies when it
                // is nonzero.
                if(gFavoirte_Count==0){  //沒有
                    Log.e(TAG2, TAG + "No myFavoirte Data");
                    Toast.makeText(getApplicationContext(), "您尚未有任何崗位收藏", Toast.LENGTH_LONG).show();
                } else{ //有
                    Intent intentToUserFavorite = new Intent(MyFavorite.this, UserFavorite.class);
                    intentToUserFavorite.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intentToUserFavorite);
                }
            }
        });
        //企业收藏
        tvbtn_myfavorite_userfavoriteCom.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Gated on the saved-companies count.
                if(gFavoirteCom_Count==0){  //沒有
                    Log.e(TAG2, TAG + "No myFavoirteCom Data");
                    Toast.makeText(getApplicationContext(), "您尚未有任何企业收藏", Toast.LENGTH_LONG).show();
                } else{ //有
                    Intent intentToUserFavoriteCom = new Intent(MyFavorite.this, UserFavoriteCom.class);
                    intentToUserFavoriteCom.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intentToUserFavoriteCom);
                }
            }
        });
    }

    /**
     * Queues one POST carrying user_id and returns at once; the four counts are written later on
     * Volley's response callback, so the "Leave" log prints before any result exists.
     */
    public void showMyFavoriteCount() {
        Log.e(TAG2, TAG + "into showMyFavoriteCount()");

        StringRequest objRequest = new StringRequest(Request.Method.POST,
                URL_SHOW_MYFAVORITECOUNT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG2, TAG + "into showMyFavoriteCount()");

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getBoolean throws JSONException if the "error" key is missing or not a
                    // boolean, which lands in the outer catch and logs the user out.
                    boolean error = jsonObject.getBoolean("error");  //取回傳的error值
                    Log.e(TAG2, TAG + "error = " + error);

                    // Check for error node in json
                    if (!error) {
                        try {
                            // 有資料返回
                            JSONArray jArray = jsonObject.getJSONArray("myFavoriteCount");

                            // An empty array skips the loop and leaves the counts at their
                            // previous values.
                            int Total_Records = jArray.length();

                            if (Total_Records > 0) {
                                // Read the counts from each record
                                for(int i=0;Total_Records>i;i++) {
                                    Log.d(TAG2, TAG+"jarray = "+i);
                                    JSONObject obj = jArray.getJSONObject(i);
                                    gSchedule_Count      = obj.getInt("schedule_Count");
                                    gHistory_Count       = obj.getInt("history_Count");
                                    gFavoirte_Count      = obj.getInt("favoirte_Count");
                                    gFavoirteCom_Count    = obj.getInt("favoirteCom_Count");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG2, TAG + "into showMyFavoriteCount JSONException catch " + e.getMessage());
                            // Reached when the myFavoriteCount array or any of the four count keys
                            // is missing or not an int; fields already assigned in that pass keep
                            // their new values.
                            ConnectError();  //把sessiong Logged Value 設為 0 ; 重新登入
                        }

                    } else {  //沒資料
                        // An error flag of true is treated as "no data": the counts are untouched
                        // and the session stays logged in.
                        Log.e(TAG2, TAG + "No showMyFavoriteCount Data");
                        Toast.makeText(getApplicationContext(), "您尚未有任何收藏", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG2, TAG + "into showMyFavoriteCount jsonObject catch " + e.getMessage());
                    ConnectError();  //把sessiong Logged Value 設為 0 ; 重新登入
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("==>Log<==", TAG + "in showMyFavoriteCount VolleyError");
                // Any transport or HTTP error is handled the same way as a malformed response, by
                // resetting the login and going to the login page.
                ConnectError();  //把sessiong Logged Value 設為 0 ; 重新登入
                VolleyLog.d("==>Log<==", TAG + "Error: " + error.getMessage());
            }
        })  {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this while building the request body, so gUser_id is read at send
                // time, not when the request object is created.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", gUser_id); //堆 KEY 進去, Value = gUser_id
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String utf8String = null;
                try {
                    // The body is decoded as UTF-8 whatever charset the response headers declare.
                    // Every Java platform must support UTF-8, so the catch is not expected to run.
                    utf8String = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // parseCacheHeaders derives the cache entry from the response headers, so caching
                // follows what the server sends.
                return Response.success(utf8String, HttpHeaderParser.parseCacheHeaders(response));
            }
        };  //又一個Request 宣告要結束

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(objRequest,null);

        Log.e(TAG2, TAG + "Leave showMyFavoriteCount()");
    }

    /**
     * Binds the four bottom navigation buttons; it must run after setContentView, which onCreate
     * ensures.
     */
    public void setNaviBar(){
        imgbtn_navi_home_home      = (ImageButton)findViewById(R.id.imgbtn_navi_home_home);
        imgbtn_navi_home_search    = (ImageButton)findViewById(R.id.imgbtn_navi_home_search);
        imgbtn_navi_home_settings  = (ImageButton)findViewById(R.id.imgbtn_navi_home_settings);
        imgbtn_navi_home_myfavorite = (ImageButton)findViewById(R.id.imgbtn_navi_home_myfavorite);

        imgbtn_navi_home_home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent int_navi_home = new Intent(MyFavorite.this, Home.class);
                int_navi_home.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(int_navi_home);
            }
        });



        imgbtn_navi_home_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent int_navi_search = new Intent(MyFavorite.this, SearchPage.class);
                int_navi_search.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(int_navi_search);

            }
        });

        imgbtn_navi_home_myfavorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Targets this same class; with REORDER_TO_FRONT an existing instance is brought
                // forward instead of a new one being stacked.
                Intent int_navi_myfavorite = new Intent(MyFavorite.this, MyFavorite.class);
                int_navi_myfavorite.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(int_navi_myfavorite);

            }
        });

        imgbtn_navi_home_settings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Unlike the other navigation buttons, settings opens LoginPage with no reorder
                // flag, so each tap starts a new instance.
                Intent int_navi_settings = new Intent(MyFavorite.this, LoginPage.class);
                startActivity(int_navi_settings);

            }
        });

    }

    private void NetWorkConfirmDialog() {
        AlertDialog.Builder networkalert = new AlertDialog.Builder(this);
        // Not cancellable, so the user has to pick one of the two buttons to leave the dialog.
        networkalert.setCancelable(false);
        networkalert.setTitle("没有网路");
        networkalert.setMessage("请在连上网路後按 重整 来刷新页面" + "\n" + "或是按 关闭 离开示例求职App");
        networkalert.setPositiveButton("關閉",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            // Moves the task to the background and then ends the process; any
                            // exception is swallowed, so a failure here just leaves the dialog
                            // closed.
                            moveTaskToBack(true);
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(1);
                        } catch (Exception e) {
                        }
                    }
                });
        networkalert.setNegativeButton("重整",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            // Restart the activity to refresh the page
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
     * Shows a toast, forces the stored login state to 0, then routes by that state. Because the
     * state was just set to 0, the LogoPage branch runs only if isLoggedIn reports something other
     * than the value just written.
     */
    public void ConnectError(){
        Toast.makeText(getApplicationContext(), "连线发生错误..请重新登入", Toast.LENGTH_LONG).show();
        session.setLogin(0);   //把Logged Value 設為 0 ; 重新登入
        if(session.isLoggedIn()==0){
            Intent it=new Intent(MyFavorite.this, LoginPage.class);
            startActivity(it);
        }else{
            Intent it=new Intent(MyFavorite.this, LogoPage.class);
            startActivity(it);
        }
        //關閉目前Activity, 如果不關的話, back 按鈕會回到此
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_favorite, menu);
        // Returning true makes the inflated menu visible in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default behavior, which the toolbar back area also uses through
        // its listener.
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG2, TAG + "onResume ");
        // No session yet when started without a network connection
        if (session == null) {
            return;
        }
        // onResume also runs right after onCreate, so on a first start with state 1 the count
        // request is sent twice, once from each method. State 2 is ignored here.
        if(session.isLoggedIn()==0){
            Log.d("==>Log<==", "[" + TAG + "]in UserSchedule. isLoggedIn = "+session.isLoggedIn());
            Intent intent = new Intent(MyFavorite.this, LoginPage.class);  //回登入
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        } else if(session.isLoggedIn()==1){
            showMyFavoriteCount();
        }

    }


}
