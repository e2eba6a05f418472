/*
 * Activity that lists the signed-in user's past interview applications and opens a company's page
 * when a row is tapped. onCreate prepares a non-cancelable progress dialog, binds views, click
 * handlers and the bottom navigation bar, then shows the dialog. If the network is up it reads the
 * login state and user id and calls showUserInterviewHistoryList; otherwise it shows a no-network
 * alert. That method attaches an adapter to the shared list, POSTs the user id, appends one
 * InterviewHistory per JSON element and refreshes the adapter. A server error flag, a JSON failure
 * or a request failure each dismisses the dialog and moves to MyFavorite, finishing this screen.
 */
package com.quaretra.kuguajob;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.quaretra.kuguajob.adapter.InterviewHistoryListAdapter;
import com.quaretra.kuguajob.app.AppConfig;
import com.quaretra.kuguajob.app.AppController;
import com.quaretra.kuguajob.helper.SQLiteHandler;
import com.quaretra.kuguajob.helper.SessionManager;
import com.quaretra.kuguajob.model.InterviewHistory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is filled in order: views and dialog in onCreate, user_id before the request is
 * queued, list rows when the response arrives.
 */
public class UserInterviewHistory extends ActionBarActivity {


    private ImageButton imgbtn_navi_home_home,imgbtn_navi_home_search,imgbtn_navi_home_settings,imgbtn_navi_home_myfavorite;
    private ListView lv_userInterview_history;
    /**
     * The adapter wraps this same list instance, so rows appended in onResponse appear after
     * notifyDataSetChanged, and a click position indexes straight into it.
     */
    private List<InterviewHistory> userInterviewHistoryList = new ArrayList<InterviewHistory>();
    private InterviewHistoryListAdapter userInterviewHistoryAdapter;
    private LinearLayout ll_interviewhistory_ab_back;

    private SessionManager session;
    private SQLiteHandler db;
    private ProgressDialog pDialog;
    /**
     * Stays null unless the session reports a logged-in value of 1; getParams reads it only later,
     * when the queued request is sent.
     */
    private String user_id;
    private HashMap<String, String> user;
    /**
     * Integer flag from SessionManager; only the value 1 is treated as logged in.
     */
    private int isLoggedIn;


    public static final String TAG2 = "WTDBG";
    /**
     * Built per instance from the runtime class name, giving "[UserInterviewHistory] " as a prefix
     * for log lines written under TAG2 and other tags.
     */
    public final String TAG = "[" + getClass().getSimpleName() + "] ";

    /**
     * Resolved once at class load by appending the script name to the configured server address.
     */
    private static final String URL_SHOW_USER_INTERVIEW_HISTORY = AppConfig.ipAddress +"show_user_interview_history.php";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_interview_history);



        pDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while loading; only hideDialog closes it.
        pDialog.setCancelable(false);

        // Views must be bound first: setListener and showUserInterviewHistoryList dereference the
        // list view and back button, and would fail on null otherwise.
        setViewComponent();
        setListener();
        setNaviBar();

        pDialog.setMessage("读取中 ...");

        // Shown before the network check, so in the offline case it stays up behind the alert
        // until Refresh calls hideDialog.
        showDialog();

        if(AppController.getInstance().checkNetworkConnected(TAG)) {

            session = new SessionManager(getApplicationContext());

            isLoggedIn = session.isLoggedIn();
            if (isLoggedIn == 1) {
                // Only reached for a logged-in session; a logged-out user still triggers the
                // request with a null user_id.
                user_id = AppController.getInstance().getKuguaUserID(TAG);
            }

            //將已登入之使用者的申請面試歷史呈現於畫面上
            showUserInterviewHistoryList();
        }else
            NetWorkConfirmDialog();


    }

    /**
     * Sends one POST per call and appends results to the existing list without clearing it;
     * onCreate calls it once per activity instance.
     */
    private void showUserInterviewHistoryList() {
        Log.d(TAG2, TAG + "showUserInterviewHistoryList ");

        // The adapter is attached while the list is still empty, then filled when the response
        // arrives.
        userInterviewHistoryAdapter = new InterviewHistoryListAdapter(this,userInterviewHistoryList);
        lv_userInterview_history.setAdapter(userInterviewHistoryAdapter);

        StringRequest strReq = new StringRequest(Request.Method.POST, URL_SHOW_USER_INTERVIEW_HISTORY, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing or non-boolean "error" key throws JSONException, which lands in
                    // the catch and goes through ConnectError.
                    boolean error = jObj.getBoolean("error");

                    Log.d("==>Log<==", TAG + "In showUserInterviewHistoryList, onResponse. ERROR= " + error);

                    if (!error) {

                        JSONArray jArray = jObj.getJSONArray("interview_history_list");
                        Log.d("==>Log<==", TAG + "jArray: " + jArray.toString());

                        // Appends elements in server order, so list position i matches array index
                        // i; an empty array leaves the list empty but still hides the dialog.
                        for(int i=0 ; jArray.length()>i ; ++i){
                            InterviewHistory interviewHistory = new InterviewHistory();
                            JSONObject tmpObj = jArray.getJSONObject(i);

                            interviewHistory.setUser_id(tmpObj.getString("user_id"));
                            interviewHistory.setCom_id(tmpObj.getString("com_id"));
                            interviewHistory.setSchedule_id(tmpObj.getString("schedule_id"));
                            interviewHistory.setInterview_schedule_id(tmpObj.getString("interview_schedule_id"));
                            interviewHistory.setInterview_date(tmpObj.getString("interview_date"));
                            interviewHistory.setInterview_time(tmpObj.getString("interview_time"));
                            String tmp_com_hire = tmpObj.getString("com_hire");
                            Log.d(TAG2,TAG + "tmp_com_hire = "+tmp_com_hire);
                            // Status flags come as strings and are parsed to integers, e.g. "0"
                            // becomes 0 and "1" becomes 1.
                            interviewHistory.setCom_hire(Integer.valueOf(tmp_com_hire));
                            String tmp_setDone_interview_bycom = tmpObj.getString("done_interview_bycom");
                            Log.d(TAG2,TAG + "tmp_setDone_interview_bycom = "+tmp_setDone_interview_bycom);
                            interviewHistory.setDone_interview_bycom(Integer.valueOf(tmp_setDone_interview_bycom));
                            String tmp_deleteuser_bycom = tmpObj.getString("deleteduser_bycom");
                            Log.d(TAG2,TAG + "tmp_deleteuser_bycom = "+tmp_deleteuser_bycom);
                            interviewHistory.setDeleteUser_bycom(Integer.valueOf(tmp_deleteuser_bycom));

                            String tmp_canceled_byuser = tmpObj.getString("canceled_byuser");
                            Log.d(TAG2,TAG + "tmp_canceled_byuser = "+tmp_canceled_byuser);
                            interviewHistory.setCanceled_byuser(Integer.valueOf(tmp_canceled_byuser));
                            String tmp_canceled_bycom = tmpObj.getString("canceled_bycom");
                            Log.d(TAG2,TAG + "tmp_canceled_bycom = "+tmp_canceled_bycom);
                            interviewHistory.setCanceled_bycom(Integer.valueOf(tmp_canceled_bycom));
                            interviewHistory.setDisplayName(tmpObj.getString("displayname"));
                            interviewHistory.setPosition(tmpObj.getString("position"));
                            interviewHistory.setInterview_Createtime(tmpObj.getString("created_at"));
                            userInterviewHistoryList.add(interviewHistory);

                        }

                    } else {
                        // With error set, the user is told there is no application record and sent
                        // to MyFavorite; this instance finishes.
                        hideDialog();
                        Log.e(TAG2, TAG + "No interview history Data");
                        Toast.makeText(getApplicationContext(),
                                "您尚未有任何申請工作紀錄", Toast.LENGTH_LONG).show();
                        Intent it = new Intent(UserInterviewHistory.this,MyFavorite.class);
                        startActivity(it);
                        finish();
                    }

                    // Also runs after the error branch; hideDialog checks isShowing, so the second
                    // dismissal is a harmless no-op.
                    userInterviewHistoryAdapter.notifyDataSetChanged();
                    hideDialog();
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Log.e(TAG2, TAG + "into showUserInterviewHistoryList JSONException catch " + e.getMessage());
                    // Any malformed or missing field aborts parsing; rows already appended remain
                    // in the list, but the screen finishes via ConnectError.
                    ConnectError();


                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("==>Log<==", TAG + "In showUserInterviewHistoryList. Error msg: " + error.getMessage());
                // Network and HTTP failures share the same exit path as JSON errors: toast, go to
                // MyFavorite, finish.
                ConnectError();
                VolleyLog.d("==>Log<==", TAG + "Error: " + error.getMessage());


            }
        }) {

            @Override
            protected Map<String, String> getParams()  {
                Map<String, String> params = new HashMap<String, String>();

                Log.d("==>Log<==", TAG + "Sending parameters: user_id => " + user_id );

                params.put("user_id", user_id);

                return params;
            }
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String utf8String = null;
                try {
                    // Decodes the body as UTF-8 regardless of the response's Content-Type charset,
                    // so Chinese text survives even when the server omits a charset; Java always
                    // supports UTF-8, so the catch is effectively unreachable.
                    utf8String = new String( response.data,"utf-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Cache headers are parsed so Volley's cache entry follows the server's caching
                // headers.
                return Response.success(utf8String,
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, null);
    }


    /**
     * Must run before setListener and setNaviBar-independent code that uses these two views.
     */
    public void setViewComponent(){
        ll_interviewhistory_ab_back = (LinearLayout)findViewById(R.id.ll_interviewhistory_ab_back);
        lv_userInterview_history = (ListView)findViewById(R.id.lv_user_interview_history);
    }

    public void setListener(){
        ll_interviewhistory_ab_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });

        // Stores the tapped row's company id in AppController's shared data before starting
        // EnterpriseIntro, so that value is set by the time the new screen is launched.
        lv_userInterview_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("==>Log<==", TAG + "In Click. position => " + position );
                (AppController.getInstance().getKuguaData()).setComID(userInterviewHistoryList.get(position).getCom_id().toString());

                Intent intent = new Intent(UserInterviewHistory.this,EnterpriseIntro.class);
                startActivity(intent);
            }

        });



    }

    /**
     * Each button uses FLAG_ACTIVITY_REORDER_TO_FRONT, so an existing instance of the target
     * activity is brought forward instead of a new one being stacked.
     */
    public void setNaviBar() {

        imgbtn_navi_home_home = (ImageButton)findViewById(R.id.imgbtn_navi_home_home);
        imgbtn_navi_home_search = (ImageButton)findViewById(R.id.imgbtn_navi_home_search);
        imgbtn_navi_home_settings = (ImageButton)findViewById(R.id.imgbtn_navi_home_settings);
        imgbtn_navi_home_myfavorite=(ImageButton)findViewById(R.id.imgbtn_navi_home_myfavorite);

        imgbtn_navi_home_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent int_navi_home = new Intent(UserInterviewHistory.this, Home.class);
                int_navi_home.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(int_navi_home);


            }
        });

        imgbtn_navi_home_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent int_navi_search = new Intent(UserInterviewHistory.this, SearchPage.class);
                int_navi_search.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(int_navi_search);

            }
        });

        imgbtn_navi_home_myfavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent int_navi_myfavorite = new Intent(UserInterviewHistory.this, MyFavorite.class);
                int_navi_myfavorite.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(int_navi_myfavorite);

            }
        });

        imgbtn_navi_home_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The settings button opens LoginPage rather than a separate settings screen.
                Intent int_navi_settings = new Intent(UserInterviewHistory.this, LoginPage.class);
                int_navi_settings.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(int_navi_settings);

            }
        });


    }

    /**
     * Recreates a broadcast PendingIntent with the same request code and an AlarmReceiver intent
     * without extras, so it matches an alarm registered with that code and intent;
     * AlarmManager.cancel removes alarms whose intent matches this one.
     */
    public void CancelNotification(int notice_id) {
        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
        AlarmManager alarm = (AlarmManager)getSystemService(ALARM_SERVICE);
        PendingIntent pendItent =  PendingIntent.getBroadcast(this, notice_id, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
        alarm.cancel(pendItent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_user_schedule, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The settings menu item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();


    }

    /**
     * Guards keep repeated show or dismiss calls from acting on a dialog already in that state.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }


    /**
     * Non-cancelable, so the user must choose Close or Refresh.
     */
    private void NetWorkConfirmDialog() {

        AlertDialog.Builder networkalert = new AlertDialog.Builder(this);
        networkalert.setCancelable(false);
        networkalert.setTitle("没有网路");
        networkalert.setMessage("请在连上网路後按 重整 来刷新页面\n"
                + "或是按 关闭 离开苦瓜打工网App");
        networkalert.setPositiveButton("關閉", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                try {
                    // Moves the task to the background, then ends the process; any exception is
                    // ignored so the click never surfaces an error.
                    moveTaskToBack(true);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);

                } catch (Exception e) {
                }
            }
        });

        networkalert.setNegativeButton("重整", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    // Reuses the launching intent: finishing and restarting runs onCreate again,
                    // repeating the network check and the request.
                    Intent intent = getIntent();
                    hideDialog();
                    finish();
                    startActivity(intent);
                } catch (Exception e) {
                }

            }
        });

        networkalert.show();
    }


    /**
     * Shared exit for JSON and request failures: dismisses the dialog, shows a retry toast, opens
     * MyFavorite and finishes this screen.
     */
    public void ConnectError() {
        hideDialog();
        Toast.makeText(getApplicationContext(),
                "连线发生错误..请重试", Toast.LENGTH_LONG).show();
        Intent it = new Intent(UserInterviewHistory.this,MyFavorite.class);
        startActivity(it);
        finish();
    }
}
