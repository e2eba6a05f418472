/*
 * Shows the signed-in user's saved job schedules as a list loaded from a server, and lets the user
 * open a row's job detail or delete a row with a long press. onCreate prepares a progress dialog,
 * binds views, the navigation bar and listeners, then checks the network and, when connected, sets
 * gUser_id and calls showUserFavorite. The load and delete requests go through Volley, and their
 * callbacks change comList, the one list the ComListAdapter is built on, then call
 * notifyDataSetChanged. gUser_id must be set before a request is sent because both requests read
 * it. An empty list, a server error on load or a connection failure sends the user to MyFavorite
 * and finishes this page.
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
import com.quaretra.kuguajob.adapter.ComListAdapter;
import com.quaretra.kuguajob.app.AppConfig;
import com.quaretra.kuguajob.app.AppController;
import com.quaretra.kuguajob.helper.SQLiteHandler;
import com.quaretra.kuguajob.helper.SessionManager;
import com.quaretra.kuguajob.model.ComList;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFavorite extends ActionBarActivity {

    // [Set Class Variables]
    public final String  TAG                    = "[" + this.getClass().getSimpleName() + "] ";
    public static final String TAG2             = "WTDBG";
    private ProgressDialog pDialog;
    /**
     * showUserFavorite passes this same list object to ComListAdapter, and rows are then added and
     * removed on it directly. If this field were given a new list, the adapter would keep showing
     * the old one.
     */
    private List<ComList> comList               = new ArrayList<ComList>();
    private ListView lv_userfavorite;

    // [Classes]
    private ComListAdapter comListAdapter;
    private SQLiteHandler    db;
    private SessionManager   session;

    // [Parameters]
    private HashMap<String,String>  user;
    private int isLoggedIn;
    /**
     * Read by getParams of the load request and passed into deleteUserFavorite, so it must hold a
     * value before either request is sent.
     */
    private String gUser_id;
    private static final String TAG_SUCCESS                     = "success";

    // [Navi Bar Variables]
    private ImageButton imgbtn_navi_home_home;
    private ImageButton imgbtn_navi_home_search;
    private ImageButton imgbtn_navi_home_settings;
    private ImageButton imgbtn_navi_home_myfavorite;

    // [Action Bar Variables]
    private LinearLayout ll_userfavorite_ab_back;

    // urls
    private static final String URL_SHOW_USER_FAVORITE          = AppConfig.ipAddress + "show_user_favorite.php";
    private static final String URL_USER_DELETE_FAVORITE        = AppConfig.ipAddress + "user_delete_favorite.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_favorite);

        // The dialog is not cancelable, so the user cannot dismiss it while loading. hideDialog
        // closes it when the load finishes or fails.
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        // setViewComponent must run before setListener, because setListener attaches handlers to
        // lv_userfavorite and ll_userfavorite_ab_back, which are only looked up there. In the
        // other order those fields are still null and setListener throws a NullPointerException.
        setViewComponent();
        setNaviBar();
        setListener();

        // activate progress dialog
        pDialog.setMessage("读取中 ...");
        showDialog();

        // With no connection, no request is sent and the progress dialog stays up behind
        // NetWorkConfirmDialog. Only that dialog's reload button hides it.
        if (AppController.getInstance().checkNetworkConnected(TAG)) {

            session = new SessionManager(getApplicationContext());
            isLoggedIn = session.isLoggedIn();
            if (isLoggedIn == 1) {
                gUser_id = AppController.getInstance().getKuguaUserID(TAG);
            }

            // This assignment runs whatever isLoggedIn is, so the load request sends what
            // getKuguaUserID returns even when isLoggedIn is not 1.
            gUser_id = AppController.getInstance().getKuguaUserID(TAG);
            // Returns as soon as the request is queued. The rows arrive later in the Volley
            // response callback.
            showUserFavorite();
        } else {
            NetWorkConfirmDialog();
        }

    }

    public void setViewComponent(){
        // lv
        this.lv_userfavorite                    =   (ListView)findViewById(R.id.lv_userfavorite);
        // LinearLayout
        this.ll_userfavorite_ab_back            =   (LinearLayout)findViewById(R.id.ll_userfavorite_ab_back);
    }

    public void setListener(){
        // 点击进入面试详情
        lv_userfavorite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // startNewActivity
                Intent intent = new Intent(UserFavorite.this, JobDetail.class);
                //get the scheduleID and passed it to the details page
                AppController.getInstance().getKuguaData().setScheduleID(UserFavorite.this.comList.get(position).getSchedule_id().toString(),TAG);
                startActivity(intent);
            }
        });
        //长按删除面试
        lv_userfavorite.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, android.view.View view, final int position, long id) {
                // The dialog title uses the row's displayname. Returning true at the end consumes
                // the long press, so the item click handler does not also run.
                final ComList com = UserFavorite.this.comList.get(position);
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(UserFavorite.this);
                alertDialog.setTitle("刪除" + UserFavorite.this.comList.get(position).getDisplayname().toString() + "的面试收藏");
                alertDialog.setCancelable(true);

                alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // com is the row captured when the dialog was built. On success,
                        // deleteUserFavorite removes exactly that row from comList.
                        deleteUserFavorite(gUser_id, com.getSchedule_id().toString(), com);
                    }
                });
                alertDialog.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // cancel the dialog box
                                Log.e(TAG2, TAG + "LongClick - NEGATIVE!!! WHCIH = " + which);
                            }
                        });
                alertDialog.show();
                return true;
            }
        });
        // 返回上一页
        ll_userfavorite_ab_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * POSTs the user and schedule IDs. If the server reports error=false, the row com is
     * removed locally and the list is refreshed. If that leaves the list empty, the page hands
     * back to MyFavorite. error=true only logs, and a network failure goes to ConnectError.
     */
    public void deleteUserFavorite(final String param_user_id, final String param_schedule_id, final ComList com){
        Log.d("==Log<==", "In UserSchedule/deleteInterview");
        Log.e(TAG2, TAG + "into deleteMyfavorite ");

        // Volley delivers these callbacks on the main thread, so they can change comList and the
        // adapter directly.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL_USER_DELETE_FAVORITE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e(TAG2, TAG + "Params are :  user_id " + param_user_id + " schedule_id: " + param_schedule_id);

                Log.e(TAG2,TAG+"In deleteUserFavorite. Response is : " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws JSONException if "error" is missing or not a boolean. The
                    // catch below only prints the stack trace, so the list stays as it was and the
                    // user sees no message.
                    boolean error = jObj.getBoolean("error");

                    if(!error) {
                        Log.e(TAG2,TAG+"Myfavorite Data Delete Finish");

                        // 刪除後若列表已空，跳回My Favorite頁面
                        comList.remove(com);
                        // notifyDataSetChanged must follow the removal so the ListView redraws.
                        // The emptiness check then reads the adapter's count, not comList.
                        comListAdapter.notifyDataSetChanged();
                        Log.e(TAG2,TAG+"comListAdapter.getCount() = " + comListAdapter.getCount());
                        if (comListAdapter.getCount() == 0) {
                            Toast.makeText(getApplicationContext(), "您尚未有任何崗位收藏", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(UserFavorite.this, MyFavorite.class);
                            startActivity(intent);
                            UserFavorite.this.finish();
                        }
                    }else{
                        Log.e(TAG2,TAG+"Myfavorite No Data Can Delete!!");
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("==>Log<==", TAG + "In deleteUserFavorite. Error msg: " + error.getMessage());
                ConnectError();
                VolleyLog.d("==>Log<==", TAG + "Error: " + error.getMessage());

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", param_user_id);
                params.put("schedule_id", param_schedule_id);
                // Every delete sends the fixed value "kuguajob" under db_name, next to the two
                // IDs.
                params.put("db_name","kuguajob");
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // The body is always decoded as UTF-8, whatever charset the response headers
                // declare. Java always supports UTF-8, so the catch does not fire in practice, and
                // the decoded string is delivered as a success.
                String parsed = null;

                try {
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

    public void showUserFavorite(){
        // A new adapter is built on the same comList each time this runs and is bound while the
        // list may still be empty. Rows appear when the response handler calls
        // notifyDataSetChanged.
        comListAdapter = new ComListAdapter(this, comList);
        lv_userfavorite.setAdapter(comListAdapter);
        Log.d("==>Log<==", TAG + "in showUserFavorite()");
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL_SHOW_USER_FAVORITE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    Log.d("==>Log<==", TAG + "In showUserFavorite, onResponse. ERROR= " + error);
                    if(!error){
                        // Each entry must have every field read below. getString or getInt throws
                        // if one is missing, which sends the whole response to ConnectError, while
                        // rows added before the bad entry stay in comList.
                        JSONArray jArray= jObj.getJSONArray("schedule_list");
                        Log.d("==>Log<==", TAG + "jArray: " + jArray.toString());
                        for(int i=0; jArray.length() > i; i++) {
                            ComList com = new ComList();
                            JSONObject tmpObj = jArray.getJSONObject(i);

                            com.setDisplayname(tmpObj.getString("displayname"));
                            Log.d("==>Log<==", TAG + "displayname = " + tmpObj.getString("displayname"));

                            // For example, salary_min 3000 and salary_max 5000 give the text
                            // "¥3000 - 5000".
                            String salary_min = "¥" + tmpObj.getInt("salary_min");
                            String salary_max = " - " + tmpObj.getInt("salary_max");
                            String salary = salary_min + salary_max;
                            com.setSalaryToShow(salary);

                            com.setWorkPosition(tmpObj.getString("position"));
                            com.setWorklocation(tmpObj.getString("location"));
                            // The thumbnail field is given the com_id value from the entry.
                            com.setThumbnailUrl(tmpObj.getString("com_id"));
                            com.setSchedule_id(tmpObj.getString("schedule_id"));
                            Log.d("==>Log<==", TAG + "schedule_id = " + tmpObj.getString("schedule_id"));
                            Log.d("==>Log<==", TAG + "Each schedule data: " + com.toString());
                            comList.add(com);
                        }
                    }else{
                        // After this branch starts MyFavorite, control still reaches
                        // notifyDataSetChanged and a second hideDialog. That call does nothing,
                        // because hideDialog checks isShowing first.
                        hideDialog();
                        Log.e(TAG2, TAG + "No Favorite Data");
                        Toast.makeText(getApplicationContext(), "您尚未有任何崗位收藏", Toast.LENGTH_LONG).show();
                        // 跳回My Favorite頁面
                        Intent it = new Intent(UserFavorite.this, MyFavorite.class);
                        startActivity(it);
                        UserFavorite.this.finish();

                    }
                    // notifyDataSetChanged
                    comListAdapter.notifyDataSetChanged();
                    // Hide Progress Dialog
                    hideDialog();
                }catch (JSONException e){
                    e.printStackTrace();
                    // On the load path a JSON failure goes to ConnectError, which leaves the page.
                    // On the delete path the same failure only prints the stack trace.
                    ConnectError();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("==>Log<==", TAG + "In showUserFavorite. Error msg: " + error.getMessage());
                ConnectError();
                VolleyLog.d("==>Log<==", TAG + "Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Log.d("==>Log<==", TAG + "Sending parameters: user_id => " + gUser_id);
                // gUser_id is read when Volley builds the request body, not when the request
                // object is created.
                params.put("user_id", gUser_id);
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed = null;

                try {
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
     * Each button starts its target with FLAG_ACTIVITY_REORDER_TO_FRONT, so an instance of that
     * activity already in the task is brought forward instead of a new one being created.
     */
    public void setNaviBar(){
        // Navi Bar Variables
        imgbtn_navi_home_home                   = (ImageButton)findViewById(R.id.imgbtn_navi_home_home);
        imgbtn_navi_home_search                 = (ImageButton)findViewById(R.id.imgbtn_navi_home_search);
        imgbtn_navi_home_settings               = (ImageButton)findViewById(R.id.imgbtn_navi_home_settings);
        imgbtn_navi_home_myfavorite             = (ImageButton)findViewById(R.id.imgbtn_navi_home_myfavorite);

        // Home
        imgbtn_navi_home_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent int_navi_home = new Intent(UserFavorite.this,Home.class);
                int_navi_home.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(int_navi_home);
            }
        });
        // Search
        imgbtn_navi_home_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent int_navi_search = new Intent(UserFavorite.this,SearchPage.class);
                int_navi_search.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(int_navi_search);
            }
        });
        // My Favorite
        imgbtn_navi_home_myfavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent int_navi_myfavorite = new Intent(UserFavorite.this,MyFavorite.class);
                int_navi_myfavorite.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(int_navi_myfavorite);
            }
        });
        // settings
        imgbtn_navi_home_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings button opens LoginPage.
                Intent int_navi_settings = new Intent(UserFavorite.this,LoginPage.class);
                int_navi_settings.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(int_navi_settings);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_user_favorite, menu);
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

    /**
     * Both helpers check isShowing, so repeated calls from the several success and error paths do
     * nothing extra.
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
        // if no network warn user
        AlertDialog.Builder networkalert = new AlertDialog.Builder(this);
        // Not cancelable, so the user has to choose close or reload.
        networkalert.setCancelable(false);

        networkalert.setTitle("没有网路");
        networkalert.setMessage("请在连上网路後按 重整 来刷新页面\n或是按 关闭 离开示例招聘App");
        networkalert.setPositiveButton("關閉", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    // Close sends the task to the back, then kills the process and exits. Any
                    // exception in these steps is caught and ignored.
                    moveTaskToBack(true);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                } catch (Exception e) {
                }
            }
        });
        networkalert.setNegativeButton("重整", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    // Reload reuses the intent that launched this page and finishes before
                    // restarting, so onCreate runs again and checks the network once more.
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
     * Called by both request error listeners and by a JSON failure on load. It hides the progress
     * dialog, shows a toast, opens MyFavorite and finishes this page.
     */
    public void ConnectError(){
        hideDialog();

        Toast.makeText(this.getApplicationContext(), "连线发生错误..请重试", Toast.LENGTH_LONG).show();
        // 跳回My Favorite頁面
        Intent it = new Intent(UserFavorite.this, MyFavorite.class);
        startActivity(it);
        UserFavorite.this.finish();
    }
}
