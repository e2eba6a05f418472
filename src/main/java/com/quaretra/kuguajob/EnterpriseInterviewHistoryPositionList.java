/*
 * Shows an employer's positions as a list and opens the interview schedule page for whichever one
 * is tapped. onCreate shows a progress dialog, binds views and listeners, and reads com_id from
 * the local company record. With a network connection it posts com_id to the position-list
 * endpoint; without one, a dialog offers to quit the app or restart this screen. The reply becomes
 * EnterpriseScheduleList items appended to the list behind the adapter, and the item-click handler
 * reads that same list. Any JSON or network failure goes to ConnectError, which clears the login
 * flag and leaves for LoginPage.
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
import com.quaretra.kuguajob.adapter.EnterprisePositionListAdapter;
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

public class EnterpriseInterviewHistoryPositionList extends ActionBarActivity {
    /**
     * Log prefix built from the runtime class name, e.g. "[EnterpriseInterviewHistoryPositionList]
     * ". It is an instance field because getClass() needs an instance.
     */
    public final String TAG = ("["+ this.getClass().getSimpleName()+"] ");
    private SessionManager session;
    private SQLiteHandler_COM db;
    private ProgressDialog pDialog;

    /**
     * Server base address from AppConfig plus the script name, joined once when the class loads.
     */
    private static final String URL_SHOW_ENTERPRISE_HISTORY_POSITION_LIST = AppConfig.ipAddress+"show_enterprise_position_list.php";

    private HashMap<String, String> company;

    /**
     * Filled in onCreate before the request is queued; getParams reads the field later, when
     * Volley builds the POST body.
     */
    private String com_id;

    private ListView lv_enterprisehistorypositionlist;
    private EnterprisePositionListAdapter enterprisePositionListAdapter;
    /**
     * The adapter and the item-click handler share this list. Rows are only ever appended, so a
     * tap on row n reads the item at index n.
     */
    private List<EnterpriseScheduleList> enterpriseHistoryPositionList = new ArrayList<>();

    private LinearLayout ll_enterpriseHistoryScheduleList_ab_back;
    private TextView tvbtn_enterprise_Home_subtitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_interview_history_position_list);

        // The dialog cannot be cancelled and is shown before the network check. It stays up until
        // hideDialog runs from the reply handler, from ConnectError or from the retry button.
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setMessage("读取中 ...");
        showDialog();

        // Views must be found before setListener attaches handlers and before
        // showEnterprisePositionList sets the adapter; both use these fields.
        setViewComponent();
        setListener();
        // Session manager and SqLite database handler
        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler_COM(getApplicationContext());

        // Fetching company details from SQLite
        company = db.getComDetails();
        // Must be read here, before the request below, because getParams sends this field.
        com_id = company.get("com_id");
        Log.d("==>Log<==", TAG +"get com_id from SQLite. com_id = "+com_id);
        //checkNetwork
        if(AppController.getInstance().checkNetworkConnected(TAG)){
            // Runs only when AppController reports a connection; otherwise NetWorkConfirmDialog
            // offers to quit or restart.
            showEnterprisePositionList();
        }
        else
            NetWorkConfirmDialog();
    }

    /**
     * Sets an adapter over the shared list first, so the screen shows an empty list until the
     * reply arrives. It then queues a POST of com_id. Volley calls the listener later on the main
     * thread, where the reply is parsed and the list is redrawn.
     */
    public void showEnterprisePositionList(){
        enterprisePositionListAdapter = new EnterprisePositionListAdapter(EnterpriseInterviewHistoryPositionList.this,enterpriseHistoryPositionList);
        lv_enterprisehistorypositionlist.setAdapter(enterprisePositionListAdapter);

        StringRequest strReq = new StringRequest(Request.Method.POST, URL_SHOW_ENTERPRISE_HISTORY_POSITION_LIST,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // A missing "error" key throws JSONException, which skips the notify
                            // and hideDialog steps below and goes to ConnectError.
                            boolean error = jObj.getBoolean("error");
                            Log.d("==>Log<==", TAG +"In showEnterprisePositionList, onResponse. ERROR= "+ error);
                            // When error is true the array is skipped, the list stays empty and
                            // the dialog is still dismissed; the user gets no message.
                            if(!error){
                                JSONArray jArray = jObj.getJSONArray("com_position_list");
                                Log.d("==>Log<==", TAG +"jArray: "+jArray.toString());

                                // Every entry needs schedule_id, position, date_start and
                                // date_end. One missing key throws and jumps to ConnectError,
                                // which skips the notify step even for rows already added.
                                for(int i= 0;jArray.length()>i;i++){
                                    EnterpriseScheduleList postionItem = new EnterpriseScheduleList();
                                    JSONObject tmpObj = jArray.getJSONObject(i);
                                    postionItem.setSchedule_id(tmpObj.getString("schedule_id"));
                                    postionItem.setPosition(tmpObj.getString("position"));
                                    postionItem.setDate_start(tmpObj.getString("date_start"));
                                    postionItem.setDate_end(tmpObj.getString("date_end"));
                                    enterpriseHistoryPositionList.add(postionItem);

                                    Log.d("==>Log<==", TAG + "Each schedule data: "+ postionItem.toString());
                                }

                                Log.d("==>Log<==", TAG +"enterprisePositionList: "+ enterpriseHistoryPositionList.toString());
                            }
                            // Runs once after all rows are added, so the adapter redraws a single
                            // time. It also runs when error is true, which redraws the empty list.
                            enterprisePositionListAdapter.notifyDataSetChanged();
                            hideDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ConnectError();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("==>Log<==", TAG +"In showEnterprisePositionList. Error msg: "+error.getMessage());
                // Volley failures, such as a timeout, no connection or a status outside 2xx, are
                // handled the same way as a malformed reply.
                ConnectError();
                VolleyLog.d("==>Log<==", TAG + "Error: " + error.getMessage());
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as a form-encoded body, e.g. com_id=12 for a stored com_id of
                // "12".
                Map<String, String> params = new HashMap<String, String>();
                Log.d("==>Log<==", TAG+"Sending parameters: com_id => " + com_id);
                // Posting params to schedule list url
                params.put("com_id", com_id);
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Decodes the body as UTF-8 whatever charset the headers name. The stock
                // StringRequest would use the header charset and fall back to ISO-8859-1, which
                // garbles Chinese text. parseCacheHeaders keeps Volley's normal cache handling.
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

    public void setViewComponent(){
        lv_enterprisehistorypositionlist = (ListView) findViewById(R.id.lv_enterprisehistorypositionlist);
        ll_enterpriseHistoryScheduleList_ab_back = (LinearLayout) findViewById(R.id.ll_enterpriseHistoryScheduleList_ab_back);
        tvbtn_enterprise_Home_subtitle = (TextView) findViewById(R.id.tvbtn_enterprise_Home_subtitle);
    }

    /**
     * Wires three taps: the back bar, a list row and the home subtitle.
     */
    public void setListener(){
        ll_enterpriseHistoryScheduleList_ab_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        lv_enterprisehistorypositionlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("==>Log<==", TAG + "In listview itemclicklistener. position => "+position);

                Intent intent = new Intent(EnterpriseInterviewHistoryPositionList.this,EnterpriseInterviewHistorySchedulePage.class);
                Bundle bundle = new Bundle();

                // The row position indexes the same list the adapter was built on. The tapped
                // row's schedule_id and position title are passed as extras under the keys that
                // EnterpriseInterviewHistorySchedulePage reads back.
                String tmpSchedule_id = enterpriseHistoryPositionList.get(position).getSchedule_id().toString();
                String tmpPosition = enterpriseHistoryPositionList.get(position).getPosition().toString();
                Log.d("==>Log<==", TAG +"Bundle: schedule_id: "+tmpSchedule_id+" position: "+tmpPosition);

                bundle.putString("schedule_id", tmpSchedule_id);
                bundle.putString("position", tmpPosition);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        tvbtn_enterprise_Home_subtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launch Home activity
                Intent int_enterprisehome = new Intent(EnterpriseInterviewHistoryPositionList.this,EnterpriseHome.class);
                startActivity(int_enterprisehome);
                // Finishing here removes this page, so Back from EnterpriseHome does not return to
                // it.
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_enterprise_schedule_list, menu);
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
        // Default back handling, which finishes this activity.
        super.onBackPressed();
    }

    private void showDialog() {
        // The isShowing checks make repeated calls harmless, e.g. hideDialog running from both the
        // retry button and ConnectError.
        if (!pDialog.isShowing())
            pDialog.show();
    }
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }


    /**
     * The dialog cannot be cancelled, so one of its two buttons has to be pressed. The positive
     * button ends the whole process. The negative one restarts this activity with its own intent,
     * which reruns onCreate and its network check.
     */
    private void NetWorkConfirmDialog() {
        AlertDialog.Builder networkalert = new AlertDialog.Builder(this);
        networkalert.setCancelable(false);
        networkalert.setTitle("没有网路");
        networkalert.setMessage("请在连上网路後按 重整 来刷新页面\n或是按 关闭 离开苦瓜打工网App");
        networkalert.setPositiveButton("關閉", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    // Moves the task to the background, then kills this app's process. Any
                    // exception from these calls is ignored.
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
                    // Reusing getIntent() keeps the same component and extras, so the new instance
                    // starts like this one did.
                    startActivity(intent);
                } catch (Exception exc) {
                }
            }
        });
        networkalert.show();
    }

    /**
     * Shared failure path for network errors and malformed replies. It dismisses the dialog, shows
     * a toast and writes 0 to the login flag. It opens LoginPage when the session then reports 0,
     * and it finishes this activity in every case.
     */
    public void ConnectError(){
        hideDialog();
        Toast.makeText(getApplicationContext(), "连线发生错误..请重新登入", Toast.LENGTH_LONG).show();
        session.setLogin(0);
        if (session.isLoggedIn() == 0) {
            // Launching the login activity
            Intent it = new Intent(this, LoginPage.class);
            startActivity(it);
        }
        finish();
    }
}
