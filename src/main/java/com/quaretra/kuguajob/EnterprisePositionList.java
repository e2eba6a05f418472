/*
 * Shows the signed-in company's positions, fetched from the server, and opens an interview
 * schedule page for the row the user taps. onCreate puts up a progress dialog that cannot be
 * cancelled, wires the views and listeners, and reads com_id from the local company record. With a
 * network it posts the request; without one it shows an alert that offers to reload or quit. The
 * response listener fills enterprisePositionList, and the item click handler later reads that same
 * list by row index. Any JSON or network failure goes to ConnectError, which clears the login
 * flag, opens LoginPage and finishes this activity.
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

public class EnterprisePositionList extends ActionBarActivity{

    private SessionManager session;
    private SQLiteHandler_COM db;
    /**
     * Company record from getComDetails(); only its "com_id" entry is read here.
     */
    private HashMap<String, String> company;

    private ListView lv_enterprisepositionlist;
    private LinearLayout ll_enterpriseschedulelist_ab_back;

    private ProgressDialog pDialog;

    /**
     * Read once in onCreate, before the request is built, and sent by getParams as the only POST
     * parameter.
     */
    private String com_id;

    private static final String URL_SHOW_ENTERPRISE_POSITION_LIST = AppConfig.ipAddress + "show_enterprise_position_list.php";

    private EnterprisePositionListAdapter enterprisePositionListAdapter;

    /**
     * The response listener appends to this list and then calls notifyDataSetChanged. The click
     * handler reads it by ListView row position, so a row and its list entry must keep the same
     * order.
     */
    private List<EnterpriseScheduleList> enterprisePositionList = new ArrayList<EnterpriseScheduleList>();;

    /**
     * Prefix for every log line, built from the runtime class name, e.g. "[EnterprisePositionList]
     * ".
     */
    public final String TAG = "[" + getClass().getSimpleName() + "] ";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_position_list);


        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setMessage("读取中 ...");
        // The dialog is non-cancelable, so it stays up until hideDialog() runs on a parsed
        // response, without a network, or in ConnectError().
        showDialog();

        setViewComponent();
        setListener();

        // Must be assigned before any request can finish, because ConnectError calls
        // session.setLogin.
        session = new SessionManager(getApplicationContext());

        //SQLite database handler
        db = new SQLiteHandler_COM(getApplicationContext());
        company = db.getComDetails();


        //Fetch com_id from $company
        com_id = company.get("com_id");

        Log.d("==>Log<==", TAG + "get com_id from SQLite. " +
                "com_id = " + com_id);

        // When offline, the progress dialog is dismissed before the alert opens, so the alert is
        // not left under a dialog that cannot be cancelled.
        if(AppController.getInstance().checkNetworkConnected(TAG)){
            showEnterprisePositionList();
        }else{
            hideDialog();
            NetWorkConfirmDialog();
        }



    }



    /**
     * Attaches a new adapter over enterprisePositionList, then queues a POST that carries com_id.
     * For {"error":false,"com_position_list":[...]}, each array element becomes one
     * EnterpriseScheduleList with four string fields. When "error" is true, nothing is added, but
     * the list is still refreshed and the dialog dismissed.
     */
    public void showEnterprisePositionList(){

        enterprisePositionListAdapter = new EnterprisePositionListAdapter(EnterprisePositionList.this,
                enterprisePositionList);

        // The adapter is attached before the request is sent, so the ListView shows the current
        // list contents until notifyDataSetChanged runs after parsing.
        lv_enterprisepositionlist.setAdapter(enterprisePositionListAdapter);

        StringRequest strReq = new StringRequest(Request.Method.POST,URL_SHOW_ENTERPRISE_POSITION_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        try{
                            JSONObject jObj = new JSONObject(response);
                            // getBoolean throws JSONException when "error" is missing or not a
                            // boolean, and the catch below treats that the same as a network
                            // failure.
                            boolean error = jObj.getBoolean("error");

                            Log.d("==>Log<==", TAG + "In showEnterprisePositionList, onResponse. ERROR= " + error);


                            if(!error){

                                JSONArray jArray = jObj.getJSONArray("com_position_list");

                                Log.d("==>Log<==", TAG + "jArray: " + jArray.toString());


                                // Runs jArray.length() times, so an empty array adds nothing. If
                                // getString throws part way, the items already added stay in the
                                // list, and ConnectError then finishes the activity.
                                for (int i=0;jArray.length()>i;i++){

                                    EnterpriseScheduleList postionItem = new EnterpriseScheduleList();

                                    JSONObject tmpObj = jArray.getJSONObject(i);

                                    postionItem.setSchedule_id(tmpObj.getString("schedule_id"));
                                    postionItem.setPosition(tmpObj.getString("position"));
                                    postionItem.setDate_start(tmpObj.getString("date_start"));
                                    postionItem.setDate_end(tmpObj.getString("date_end"));

                                    enterprisePositionList.add(postionItem);

                                    Log.d("==>Log<==", TAG + "Each schedule data: " + postionItem.toString());
                                }

                                Log.d("==>Log<==", TAG + "enterprisePositionList: " + enterprisePositionList.toString());

                            }

                            // Reached on both error values, so a server-reported error leaves the
                            // list without new rows instead of showing a message.
                            enterprisePositionListAdapter.notifyDataSetChanged();

                            hideDialog();

                        }catch(JSONException e){
                            e.printStackTrace();
                            ConnectError();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("==>Log<==", TAG + "In showEnterprisePositionList. Error msg: " + error.getMessage());

                ConnectError();

                VolleyLog.d("==>Log<==", TAG+"Error: " + error.getMessage());

            }
        }){
            // Volley calls this when it builds the request body, so com_id is read at send time
            // and form-encoded as the single field "com_id".
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();

                Log.d("==>Log<==", TAG + "Sending parameters: " +
                        "com_id => " + com_id);

                params.put("com_id",com_id);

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
                return Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
            }
        };


        // Nothing is sent until the request is added to the app-wide queue here.
        AppController.getInstance().addToRequestQueue(strReq,null);

    }

    public void setViewComponent(){

        lv_enterprisepositionlist = (ListView) findViewById(R.id.lv_enterprisepositionlist);

        ll_enterpriseschedulelist_ab_back = (LinearLayout) findViewById(R.id.ll_enterpriseschedulelist_ab_back);
    }


    public void setListener(){

        ll_enterpriseschedulelist_ab_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Uses the clicked row position as an index into enterprisePositionList and passes that
        // entry's schedule_id and position to EnterpriseInterviewScheduleListPage.
        lv_enterprisepositionlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.d("==>Log<==", TAG + "In listview itemclicklistener. " +
                        "position => " + position);

                //Go to EnterpriseInterviewScheduleListPage.class
                Intent intent = new Intent(EnterprisePositionList.this,EnterpriseInterviewScheduleListPage.class);

                Bundle bundle = new Bundle();

                //fetch specific item's schedule_id and position
                String tmpSchedule_id = enterprisePositionList.get(position).getSchedule_id().toString();
                String tmpPosition = enterprisePositionList.get(position).getPosition().toString();


                Log.d("==>Log<==", TAG + "Bundle: " +
                        "schedule_id: " + tmpSchedule_id + " position: " + tmpPosition );

                // The next page receives the values under the keys "schedule_id" and "position".
                bundle.putString("schedule_id",tmpSchedule_id);
                bundle.putString("position",tmpPosition);


                //PASS schedule_id and position
                intent.putExtras(bundle);


                startActivity(intent);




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

    /**
     * Only delegates to the default, so the action-bar back row and the hardware back key both
     * finish this activity in the normal way.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * The isShowing checks make repeated calls to showDialog and hideDialog no-ops.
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
     * Modal no-network alert that cannot be cancelled, so the user has to choose. The positive
     * button ends the app; the negative button restarts this page.
     */
    private void NetWorkConfirmDialog(){

        AlertDialog.Builder networkalert = new AlertDialog.Builder(this);

        networkalert.setCancelable(false);
        networkalert.setTitle("没有网路");
        networkalert.setMessage("请在连上网路後按 重整 来刷新页面\n或是按 关闭 离开苦瓜打工网App");
        networkalert.setPositiveButton("關閉",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                try {

                    // Moves the task to the background, then kills this process; System.exit runs
                    // only if the process is still alive. Exceptions are swallowed.
                    moveTaskToBack(true);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
                catch(Exception e){

                }
            }
        });
        networkalert.setNegativeButton("重整", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton){

                try {

                    // Finishing and then starting the original intent creates a fresh instance,
                    // which re-runs onCreate, including the network check and the database read.
                    Intent intent=getIntent();
                    finish();
                    startActivity(intent);
                }
                catch (Exception e){}
            }
        });

        networkalert.show();
    }


    /**
     * Shared failure path for parse and network errors: dismisses the dialog, shows a toast and
     * sets the login flag to 0. If isLoggedIn() then reports 0, LoginPage is opened; finish
     * removes this page in either case.
     */
    public void ConnectError(){

        hideDialog();

        Toast.makeText(getApplicationContext(), "连线发生错误..请重新登入", Toast.LENGTH_LONG).show();

        session.setLogin(0);

        if (session.isLoggedIn() == 0) {

            Intent it = new Intent(EnterprisePositionList.this,LoginPage.class);
            startActivity(it);
        }

        finish();

    }
}
