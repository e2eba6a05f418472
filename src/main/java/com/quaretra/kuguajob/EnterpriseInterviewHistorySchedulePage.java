/*
 * Lists the interview slots of one position's schedule and, for a slot that has interviewers,
 * opens the interviewer list. The schedule_id and position title arrive as intent extras from the
 * position list page. onCreate shows a progress dialog, binds views and listeners, then either
 * posts schedule_id to the history schedule endpoint or, with no network, offers to quit or
 * restart. Each reply entry becomes an EnterpriseScheduleList appended to the list behind the
 * adapter, with the position title copied in from the extras. JSON or network failures go to
 * ConnectError, which clears the login flag and opens the position list page.
 */
package com.quaretra.kuguajob;

import android.app.AlertDialog;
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
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.quaretra.kuguajob.adapter.EnterpriseInterviewScheduleListAdapter;
import com.quaretra.kuguajob.app.AppConfig;
import com.quaretra.kuguajob.app.AppController;
import com.quaretra.kuguajob.helper.SQLiteHandler_COM;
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

public class EnterpriseInterviewHistorySchedulePage extends ActionBarActivity {
    public final String TAG = ("["+ this.getClass().getSimpleName()+"] ");
    /**
     * Logcat tag used only in the branch where the server reports error as true.
     */
    public static final String TAG2 = "WTDBG";
    private SessionManager session;
    private SQLiteHandler_COM db;
    private ProgressDialog pDialog;

    /**
     * Server base address from AppConfig plus this page's script name.
     */
    private static final String URL_SHOW_ENTERPRISE_INTERVIEW_HISTORY_SCHEDULE = AppConfig.ipAddress+"show_enterprise_interview_history_schedule_list.php";
    private HashMap<String, String> company;

    private ListView lv_enterpriseinterviewhistoryschedule;
    private EnterpriseInterviewScheduleListAdapter enterpriseInterviewHistorySchedulePageAdapter;
    /**
     * The adapter and the item-click handler share this list. It is only appended to, so list row
     * n maps to index n.
     */
    private List<EnterpriseScheduleList> enterpriseInterviewHistoryScheduleList = new ArrayList<>();

    private LinearLayout ll_enterpriseInterviewHistorySchedule_ab_back;
    private TextView tvbtn_enterprise_Home_subtitle;

    /**
     * Both are read from the intent extras in showEnterpriseInterviewHistorySchedule. schedule_id
     * is the POST parameter. position_fromBundle is copied into every row, since reply entries are
     * not read for a position.
     */
    private String schedule_id,position_fromBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_interview_history_schedule_page);

        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setMessage("读取中 ...");
        showDialog();

        setViewComponent();
        setListener();
        // Created before any request is queued because ConnectError uses it on failure. Unlike the
        // position list page, this page opens no local database.
        session = new SessionManager(getApplicationContext());

        //checkNetwork
        if(AppController.getInstance().checkNetworkConnected(TAG)){
            // Sends the request only when AppController reports a connection; otherwise
            // NetWorkConfirmDialog handles the offline case.
            showEnterpriseInterviewHistorySchedule();
        }
        else
            NetWorkConfirmDialog();
    }

    /**
     * Reads the extras first, so schedule_id is set before getParams runs. The activity must be
     * started with extras holding schedule_id and position, as the position list page provides.
     */
    public void showEnterpriseInterviewHistorySchedule(){
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        schedule_id = bundle.getString("schedule_id");
        position_fromBundle = bundle.getString("position");
        Log.d("==>Log<==", TAG +"schedule_id => "+schedule_id);

        // The adapter is attached before the request, so the list shows empty until the reply is
        // parsed.
        enterpriseInterviewHistorySchedulePageAdapter = new EnterpriseInterviewScheduleListAdapter(EnterpriseInterviewHistorySchedulePage.this,enterpriseInterviewHistoryScheduleList);
        lv_enterpriseinterviewhistoryschedule.setAdapter(enterpriseInterviewHistorySchedulePageAdapter);

        StringRequest strReq = new StringRequest(Request.Method.POST, URL_SHOW_ENTERPRISE_INTERVIEW_HISTORY_SCHEDULE,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");
                            Log.d("==>Log<==", TAG +"In enterpriseInterviewHistoryScheduleList, onResponse. ERROR= "+ error);
                            // An error value of true is treated as an empty history: only a debug
                            // line is logged, the list stays empty and the dialog is still
                            // dismissed below.
                            if(!error){
                                JSONArray jArray = jObj.getJSONArray("interview_schedule_list");
                                Log.d("==>Log<==", TAG +"jArray: "+jArray.toString());

                                for(int i= 0;jArray.length()>i;i++){
                                    EnterpriseScheduleList scheduleItem = new EnterpriseScheduleList();
                                    JSONObject tmpObj = jArray.getJSONObject(i);

                                    // Every entry needs all four keys. One missing key throws
                                    // JSONException, which ends the loop and goes to ConnectError.
                                    scheduleItem.setInterview_schedule_id(tmpObj.getString("interview_schedule_id"));
                                    scheduleItem.setInterview_date(tmpObj.getString("interview_date"));
                                    scheduleItem.setInterview_time(tmpObj.getString("interview_time"));
                                    // The same title from the extras goes on every row; for
                                    // example, every slot of a schedule opened from a row titled
                                    // "Cashier" carries "Cashier".
                                    scheduleItem.setPosition(position_fromBundle);
                                    scheduleItem.setNumber_of_interviewers(tmpObj.getString("number_of_interviewers"));

                                    enterpriseInterviewHistoryScheduleList.add(scheduleItem);

                                    // Logs the item and then the raw values, read again from
                                    // tmpObj.
                                    Log.d("==>Log<==", TAG + "Each schedule data: "+ scheduleItem.toString()
                                            + "  " + tmpObj.getString("interview_schedule_id")
                                            + tmpObj.getString("interview_date")
                                            + tmpObj.getString("interview_time")
                                            + position_fromBundle
                                            + tmpObj.getString("number_of_interviewers"));
                                    // This line is inside the loop, so the whole list is printed
                                    // once per entry; three entries give dumps of one, two and
                                    // three items.
                                    Log.d("==>Log<==", TAG +"enterpriseInterviewHistoryScheduleList: "+ enterpriseInterviewHistoryScheduleList.toString());

                                }

                            }else{
                                Log.d(TAG2, TAG +"History No Data");
                            }
                            // Redraws once after the loop, including in the no-data branch, before
                            // the dialog is dismissed.
                            enterpriseInterviewHistorySchedulePageAdapter.notifyDataSetChanged();
                            hideDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ConnectError();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("==>Log<==", TAG +"In showEnterpriseInterviewHistorySchedule. Error msg: "+error.getMessage());
                // Volley failures, such as a timeout, no connection or a status outside 2xx, take
                // the same path as a malformed reply.
                ConnectError();
                VolleyLog.d("==>Log<==", TAG + "Error: " + error.getMessage());
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Volley sends this as a form-encoded body, e.g. schedule_id=7.
                Map<String, String> params = new HashMap<String, String>();
                Log.d("==>Log<==", TAG+"Sending parameters: schedule_id => " + schedule_id);
                // Posting params to schedule list url
                params.put("schedule_id", schedule_id);
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Decodes the body as UTF-8 whatever charset the headers name, instead of
                // StringRequest's header-based decoding with its ISO-8859-1 fallback.
                String utf8String = null;
                try {
                    utf8String = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return Response.success(utf8String, HttpHeaderParser.parseCacheHeaders(response));
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, null);

    }

    /**
     * Views must be found before setListener and before the adapter is set, since both use these
     * fields.
     */
    public void setViewComponent(){
        ll_enterpriseInterviewHistorySchedule_ab_back = (LinearLayout) findViewById(R.id.ll_enterpriseInterviewHistorySchedule_ab_back);
        lv_enterpriseinterviewhistoryschedule = (ListView) findViewById(R.id.lv_enterpriseinterviewhistoryschedule);
        tvbtn_enterprise_Home_subtitle = (TextView) findViewById(R.id.tvbtn_enterprise_Home_subtitle);
    }
    public void setListener(){
        ll_enterpriseInterviewHistorySchedule_ab_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        lv_enterpriseinterviewhistoryschedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("==>Log<==", TAG + "In listview EnterpriseInterviewHistorySchedulePage. position => "+position);

               //確定有人選了
                if(!enterpriseInterviewHistoryScheduleList.get(position).getNumber_of_interviewers().equals("0")){
                    EnterpriseScheduleList item = enterpriseInterviewHistoryScheduleList.get(position);
                    Intent intent = new Intent(EnterpriseInterviewHistorySchedulePage.this, InterviewersListPage.class);
                    intent.putExtra("position", item.getPosition());
                    intent.putExtra("interview_date", item.getInterview_date());
                    intent.putExtra("interview_schedule_id", item.getInterview_schedule_id());
                    startActivity(intent);
                }

            }
        });

        tvbtn_enterprise_Home_subtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launch Home activity
                Intent int_enterprisehome = new Intent(EnterpriseInterviewHistorySchedulePage.this,EnterpriseHome.class);
                startActivity(int_enterprisehome);
                // Finishing removes this page, so Back from EnterpriseHome does not return to it.
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_enterprise_interview_schedule_list_page, menu);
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

    @Override
    public void onBackPressed(){
        // Default back handling, which finishes this activity and returns to the screen below it.
        super.onBackPressed();
    }

    private void showDialog() {
        // The isShowing checks let hideDialog run from several paths without effect when the
        // dialog is already gone.
        if (!pDialog.isShowing())
            pDialog.show();
    }
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * The dialog cannot be cancelled, so the user must pick one button. The positive button kills
     * the app's process; the negative one restarts this page.
     */
    private void NetWorkConfirmDialog() {
        AlertDialog.Builder networkalert = new AlertDialog.Builder(this);
        networkalert.setCancelable(false);
        networkalert.setTitle("没有网路");
        networkalert.setMessage("请在连上网路後按 重整 来刷新页面\n或是按 关闭 离开苦瓜打工网App");
        networkalert.setPositiveButton("關閉", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    // Backgrounds the task, then kills this app's process. Exceptions from these
                    // calls are ignored.
                    moveTaskToBack(true);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                } catch (Exception exc) {
                }
            }
        });

        networkalert.setNegativeButton("重整", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    hideDialog();
                    Intent intent = getIntent();
                    finish();
                    // Restarting with getIntent() matters here: the new instance reads schedule_id
                    // and position from the same extras.
                    startActivity(intent);
                } catch (Exception exc) {
                }
            }
        });
        networkalert.show();
    }

    /**
     * Failure path for network errors and bad replies. It dismisses the dialog, shows a toast and
     * writes 0 to the login flag. When the session then reports 0, it opens a new
     * EnterpriseInterviewHistoryPositionList instance.
     */
    public void ConnectError(){
        hideDialog();
        Toast.makeText(getApplicationContext(), "连线发生错误..请重新登入", Toast.LENGTH_LONG).show();
        session.setLogin(0);
        if (session.isLoggedIn() == 0) {
            Intent it = new Intent(this, EnterpriseInterviewHistoryPositionList.class);
            startActivity(it);
        }
        // Runs whether or not the new page was started, so this page always closes after an error.
        finish();
    }
}
