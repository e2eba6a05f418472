/*
 * Shows the interviewers booked for one interview schedule. onCreate binds the views and reads the
 * title parts and the schedule id from the launching intent. With a network it then posts that id
 * to show_interviewers.php through the shared Volley queue; without one it shows a blocking dialog
 * to quit or restart. The response handler turns each JSON entry into an Interviewer, appends it
 * to the list handed to InterviewerAdapter and refreshes the adapter. A Volley error or an
 * unparsable reply ends in ConnectError, which shows a toast and closes the page.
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
import com.quaretra.kuguajob.adapter.InterviewerAdapter;
import com.quaretra.kuguajob.app.AppConfig;
import com.quaretra.kuguajob.app.AppController;
import com.quaretra.kuguajob.model.Interviewer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterviewersListPage extends ActionBarActivity {
    public final String TAG="["+getClass().getSimpleName()+"] ";
    private static final String URL_SHOW_INTERVIEWERS = AppConfig.ipAddress+"show_interviewers.php";
    private ListView lv_interviewerslist;
    private InterviewerAdapter interviewerAdapter;
    private LinearLayout ll_interviewerslist_ab_back;
    private TextView tv_interviewerslist_ab_title;
    private String interview_schedule_id;
    private ProgressDialog pDialog;
    /**
     * Handed to InterviewerAdapter in showInterviewers; the response handler adds to it and then
     * calls notifyDataSetChanged, so it starts empty and only grows.
     */
    private List<Interviewer> interviewers = new ArrayList<Interviewer>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interviewers_list_page);
        // setViewComponent must run first because setListener and showActionBarTitle use the views
        // it finds. showActionBarTitle must run before showInterviewers because getParams reads
        // the interview_schedule_id it sets.
        setViewComponent();
        setListener();
        showActionBarTitle();
        if (AppController.getInstance().checkNetworkConnected(TAG))
            showInterviewers();
        else
            NetWorkConfirmDialog();
    }

    private void showActionBarTitle() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getExtras returns null when the intent carries no extras, so this page must be started
        // with position, interview_date and interview_schedule_id.
        String position = bundle.getString("position");
        String interview_date = bundle.getString("interview_date");
        interview_schedule_id = bundle.getString("interview_schedule_id");
        // For a position of Cashier and a date string of Friday, the title reads Cashier Friday.
        tv_interviewerslist_ab_title.setText(position+" "+interview_date);
    }

    private void showInterviewers(){
        // The adapter is attached before the request is sent, so the list shows empty until the
        // response arrives.
        interviewerAdapter = new InterviewerAdapter(this, interviewers);
        lv_interviewerslist.setAdapter(interviewerAdapter);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL_SHOW_INTERVIEWERS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // getBoolean throws if error is missing, which reaches the catch and closes
                    // the page; when error is true nothing is added, yet the page stays open with
                    // the empty list.
                    boolean error = jsonObject.getBoolean("error");
                    if (!error) {
                        Interviewer interviewer;
                        JSONArray jsonArray = jsonObject.getJSONArray("interviewers");
                        Log.d("==>Log<==", TAG+"jsonArray = "+jsonArray.toString());
                        // Every field is required; a missing one throws, which keeps the entries
                        // already added; the catch below tells the view about them and leaves.
                        for (int i = 0; jsonArray.length() > i; i++) {
                            interviewer = new Interviewer();
                            JSONObject tmpJObj = jsonArray.getJSONObject(i);
                            interviewer.setName(tmpJObj.getString("name"));
                            interviewer.setGender(tmpJObj.getString("gender"));
                            interviewer.setBirthday(tmpJObj.getString("birthday"));
                            interviewer.setBirthplace(tmpJObj.getString("birthplace"));
                            interviewer.setMobile(tmpJObj.getString("mobile"));
                            interviewer.setHeight(tmpJObj.getString("height"));
                            interviewers.add(interviewer);
                            Log.d("==>Log<==", TAG+"i= "+i+" interviewer: "+interviewer.toString());
                        }
                        Log.d("==>Log<==", TAG +" Interviewers: " +String.valueOf(interviewers));
                    }
                    // Runs for both outcomes above, so the list view redraws with whatever the
                    // loop added.
                    interviewerAdapter.notifyDataSetChanged();
                }catch(JSONException e)    {
                    e.printStackTrace();
                    interviewerAdapter.notifyDataSetChanged();
                    ConnectError();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP failure ends here and closes the page through ConnectError
                // after a toast.
                Log.d("==>Log<==",  TAG + "In showInterviewers. Error msg: " + error.getMessage());
                ConnectError();
                VolleyLog.d("==>Log<==", TAG+ "Error: " + error.getMessage());
            }
        }) {
            // Volley calls this when it builds the POST body, so interview_schedule_id is read at
            // send time, after showActionBarTitle has set it.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to interviewers url
                Map<String, String> params = new HashMap<String, String>();
                Log.d("==>Log<==", TAG + "Sending parameters: "
                        +"interview_schedule_id => "+interview_schedule_id);
                params.put("interview_schedule_id", interview_schedule_id);

                return params;
            }
            // Decodes the body as UTF-8 regardless of any charset in the response headers, which
            // StringRequest would otherwise use, and still builds the cache entry from those
            // headers.
            @Override
            protected Response<String> parseNetworkResponse(
                    NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    // Every Java runtime must support UTF-8, so this branch is not reached in
                    // practice; if it were, null would be passed on to onResponse.
                    parsed = null;
                    e.printStackTrace();
                }
                return Response.success(parsed,
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // Queues the request and returns at once; onResponse or onErrorResponse runs later on the
        // main thread.
        AppController.getInstance().addToRequestQueue(strReq);
    }

    private void setListener() {
        ll_interviewerslist_ab_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setViewComponent() {
        ll_interviewerslist_ab_back = (LinearLayout) findViewById(R.id.ll_interviewerslist_ab_back);
        tv_interviewerslist_ab_title = (TextView) findViewById(R.id.tv_interviewerslist_ab_title);
        lv_interviewerslist = (ListView) findViewById(R.id.lv_interviewerslist);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_interviewrs_list_page, menu);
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

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        // The null check lets ConnectError call this when no progress dialog was created.
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    private void NetWorkConfirmDialog() {
        AlertDialog.Builder networkalert = new AlertDialog.Builder(this);
        // Not cancelable, so neither back nor an outside tap dismisses it; the user must press one
        // of the two buttons.
        networkalert.setCancelable(false);
        networkalert.setTitle("没有网路");
        networkalert.setMessage("请在连上网路後按 重整 来刷新页面\n或是按 关闭 离开苦瓜打工网App");
        networkalert.setPositiveButton("關閉",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            // Sends the task to the background, then kills the process and exits
                            // the VM; any exception on the way is ignored.
                            moveTaskToBack(true);
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(1);
                        } catch (Exception ignored) {

                        }
                    }
                });
        networkalert.setNegativeButton("重整",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                                // Restarts the page with its own intent, which keeps the extras,
                                // so onCreate checks the network again.
                                Intent intent = getIntent();
                                finish();
                                startActivity(intent);
                        } catch (Exception ignored) {

                        }
                    }
                });
        networkalert.show();
    }
    /**
     * Finishes this page, so the failed page is not left on the back stack and the user is back on
     * the schedule list that opened it.
     */
    public void ConnectError() {
        hideDialog();
        // Uses the application context, so the toast stays visible after the next line finishes
        // this activity.
        Toast.makeText(getApplicationContext(), "连线发生错误..请重试", Toast.LENGTH_LONG).show();
        InterviewersListPage.this.finish();
    }
}
