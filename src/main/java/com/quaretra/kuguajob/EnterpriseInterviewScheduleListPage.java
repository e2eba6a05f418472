/*
 * Shows the interview time slots of one schedule and lets the user open the interviewer list for a
 * slot. onCreate shows a progress dialog that cannot be cancelled, binds the views and listeners,
 * and then does one of two things. With a network it posts schedule_id to the server through
 * Volley; without one it offers to quit or reload. The response handler turns each JSON entry into
 * an EnterpriseScheduleList row, gives every row the position string from the launching extras,
 * and then refreshes the adapter. A failed request or a reply that cannot be parsed shows a toast
 * and replaces this screen with EnterprisePositionList.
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

public class EnterpriseInterviewScheduleListPage extends ActionBarActivity {
    /**
     * Log prefix built from the runtime class, e.g. "[EnterpriseInterviewScheduleListPage] ". It
     * is also passed to the network check in onCreate.
     */
    public final String TAG = "[" + getClass().getSimpleName() + "] ";
    private LinearLayout ll_enterpriseinterviewschedule_ab_back;
    private ListView lv_enterpriseinterviewschedule;
    private static final String URL_SHOW_ENTERPRISE_INTERVIEW_SCHEDULE_LIST = AppConfig.ipAddress + "show_enterprise_interview_schedule_list.php";
    private EnterpriseInterviewScheduleListAdapter enterpriseInterviewScheduleListAdapter;
    /**
     * Rows for the list view. Volley delivers the response on the main thread, and the handler
     * appends to this list there before notifying the adapter. The item click handler reads the
     * list by the tapped row index.
     */
    private List<EnterpriseScheduleList> enterpriseInterviewScheduleList = new ArrayList<EnterpriseScheduleList>();
    private SQLiteHandler_COM db;
    private SessionManager session;
    /**
     * Read from the extras before the request is queued, because getParams reads it when Volley
     * builds the POST body.
     */
    private String schedule_id;
    /**
     * Copied into every row, since the parser takes no position from the reply.
     */
    private String position_fromBundle;
    private ProgressDialog pDialog;


    private HashMap<String, String> company;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_interview_schedule_list_page);

        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setMessage("读取中 ...");
        // The dialog is shown before the network check and is not cancelable. It is dismissed by
        // hideDialog after a parsed response or without a network, or by ConnectError on a Volley
        // error or a bad reply.
        showDialog();

        // Views must be bound first, because setListener and the request both use the two view
        // fields.
        setViewComponent();
        setListener();


        // Only this branch reads the extras and sends the request. The other branch dismisses the
        // dialog and asks the user what to do.
        if(AppController.getInstance().checkNetworkConnected(TAG)) {
            showEnterpriseInterviewScheduleList();
        } else {
            hideDialog();
            NetWorkConfirmDialog();
        }
    }

    public void showEnterpriseInterviewScheduleList() {


        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        this.schedule_id = bundle.getString("schedule_id");
        this.position_fromBundle = bundle.getString("position");
        Log.d("==>Log<==", TAG + "schedule_id => " + bundle.getString("schedule_id"));

        // The adapter is built and attached before the request is sent, so the list stays empty
        // until the reply fills enterpriseInterviewScheduleList.
        enterpriseInterviewScheduleListAdapter = new EnterpriseInterviewScheduleListAdapter(this, enterpriseInterviewScheduleList);
        lv_enterpriseinterviewschedule.setAdapter(enterpriseInterviewScheduleListAdapter);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL_SHOW_ENTERPRISE_INTERVIEW_SCHEDULE_LIST, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws JSONException if "error" is missing or not a boolean. That
                    // lands in the catch below, which goes to ConnectError.
                    boolean error = jObj.getBoolean("error");
                    Log.d("==>Log<==", TAG + "In showEnterpriseInterviewScheduleList, onResponse. ERROR= " + error);

                    // Check for error node in json
                    if (!error) {
                        JSONArray jArray = jObj.getJSONArray("interview_schedule_list");
                        Log.d("==>Log<==", TAG + "jArray: " + jArray.toString());

                        // An empty array adds no rows. A missing key in any entry throws, which
                        // sends the whole reply to ConnectError even though earlier entries were
                        // already added.
                        for (int i = 0; jArray.length() > i; i++) {

                            EnterpriseScheduleList scheduleItem = new EnterpriseScheduleList();

                            JSONObject tmpObj = jArray.getJSONObject(i);

                            scheduleItem.setInterview_schedule_id(tmpObj.getString("interview_schedule_id"));
                            scheduleItem.setInterview_date(tmpObj.getString("interview_date"));
                            scheduleItem.setInterview_time(tmpObj.getString("interview_time"));
                            // Every row gets the same position, the one taken from the launching
                            // extras.
                            scheduleItem.setPosition(position_fromBundle);
                            // Kept as text, because the click handler compares it with "0".
                            scheduleItem.setNumber_of_interviewers(tmpObj.getString("number_of_interviewers"));

                            enterpriseInterviewScheduleList.add(scheduleItem);
                            Log.d("==>Log<==", TAG + "Each schedule data: " + scheduleItem.toString() +
                                    "  " + tmpObj.getString("interview_schedule_id") +
                                    tmpObj.getString("interview_date") +
                                    tmpObj.getString("interview_time") +
                                    position_fromBundle +
                                    tmpObj.getString("number_of_interviewers"));

                        }
                        Log.d("==>Log<==", TAG + "enterpriseInterviewScheduleList: " + enterpriseInterviewScheduleList.toString());


                    }
                    // One notify after the loop redraws all the new rows at once.
                    enterpriseInterviewScheduleListAdapter.notifyDataSetChanged();

                    hideDialog();

                } catch (JSONException e) {
                    e.printStackTrace();
                    ConnectError();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this for timeouts, connection failures and HTTP error statuses.
                // ConnectError then closes this screen.
                Log.d("==>Log<==", TAG + "In showEnterpriseInterviewScheduleList. Error msg: " + error.getMessage());
                ConnectError();
                VolleyLog.d("==>Log<==", TAG + "Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the schedule list url
                Map<String, String> params = new HashMap<String, String>();

                Log.d("==>Log<==", TAG + "Sending parameters: schedule_id => " + schedule_id);

                params.put("schedule_id", schedule_id);

                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String str = null;
                try {
                    str = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return Response.success(str,HttpHeaderParser.parseCacheHeaders(response));
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, null);
    }

    public void setViewComponent() {
        ll_enterpriseinterviewschedule_ab_back = (LinearLayout) findViewById(R.id.ll_enterpriseinterviewschedule_ab_back);
        lv_enterpriseinterviewschedule = (ListView) findViewById(R.id.lv_enterpriseinterviewschedule);

    }

    public void setListener() {


        ll_enterpriseinterviewschedule_ab_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        lv_enterpriseinterviewschedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String tmpPosition;
                String tmpInterview_Date;
                String tmpInterview_Schedule_Id;


                Log.d("==>Log<==", TAG + "In listview enterpriseinterviewschedule. position => " + position);

                // Only a row whose count text is not exactly "0" opens the next screen. The test
                // is a string match, so "00" still navigates while "0" does nothing.
                if(!enterpriseInterviewScheduleList.get(position).getNumber_of_interviewers().equals("0")) {
                    Intent intent = new Intent(EnterpriseInterviewScheduleListPage.this, InterviewersListPage.class);

                    Bundle bundle = new Bundle();

                    // The tapped row's position, date and schedule id go to InterviewersListPage
                    // under the keys position, interview_date and interview_schedule_id.
                    tmpPosition = enterpriseInterviewScheduleList.get(position).getPosition().toString();
                    tmpInterview_Date = enterpriseInterviewScheduleList.get(position).getInterview_date().toString();
                    tmpInterview_Schedule_Id = enterpriseInterviewScheduleList.get(position).getInterview_schedule_id().toString();


                    Log.d("==>Log<==", TAG + "Bundle: position: " + tmpPosition +
                            " interview_date: " + tmpInterview_Date +
                            " interview_schedule_id: " + tmpInterview_Schedule_Id);

                    bundle.putString("position",tmpPosition);
                    bundle.putString("interview_date", tmpInterview_Date);
                    bundle.putString("interview_schedule_id", tmpInterview_Schedule_Id);

                    intent.putExtras(bundle);

                    startActivity(intent);


                }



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
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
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
     * The isShowing check makes a second show call do nothing while the dialog is already up.
     * hideDialog does the same for dismiss.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void NetWorkConfirmDialog() {
        AlertDialog.Builder networkalert = new AlertDialog.Builder(this);

        // The dialog cannot be cancelled, so the user must press one of the two buttons.
        networkalert.setCancelable(false);

        networkalert.setTitle("没有网路");
        networkalert.setMessage("请在连上网路後按 重整 来刷新页面\n或是按 关闭 离开苦瓜打工网App");
        networkalert.setPositiveButton("關閉", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    // Sends the task to the background, kills this process by its pid and calls
                    // System.exit with status 1. Any exception is ignored.
                    moveTaskToBack(true);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                } catch(Exception e) {

                }
            }
        });
        networkalert.setNegativeButton("重整", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    // Restarts with the same intent, so the schedule_id and position extras carry
                    // over and onCreate runs the network check again.
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);

                } catch(Exception e) {

                }
            }
        });

        networkalert.show();
    }

    /**
     * Called from both the Volley error listener and the JSON catch. It dismisses the dialog,
     * shows a toast and opens EnterprisePositionList, then finishes this activity so that back
     * does not return here.
     */
    public void ConnectError() {
        hideDialog();
        Toast.makeText(getApplicationContext(), "连线发生错误..请重试", Toast.LENGTH_LONG).show();
        Intent it = new Intent(EnterpriseInterviewScheduleListPage.this, EnterprisePositionList.class);
        startActivity(it);
        finish();
    }
}
