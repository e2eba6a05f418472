/*
 * Shows the signed-in user's interview schedule as a list loaded from the server, and lets the
 * user open an entry or cancel it. onCreate finds the views, attaches the listeners and shows a
 * loading dialog. If a network is available it reads the user id and calls showUserScheduleList;
 * otherwise it offers a refresh-or-quit dialog. The fetch posts user_id and appends each returned
 * schedule to userScheduleList, which the adapter displays. A long press confirms a cancellation
 * and calls deleteInterview, which cancels the matching local alarm and removes the row only after
 * the server replies without error. An error flag or a failed request leads to MyFavorite, and
 * this screen finishes.
 */
package com.quaretra.kuguajob;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.quaretra.kuguajob.adapter.UserScheduleListAdapter;
import com.quaretra.kuguajob.app.AppConfig;
import com.quaretra.kuguajob.app.AppController;
import com.quaretra.kuguajob.helper.SQLiteHandler;
import com.quaretra.kuguajob.helper.SessionManager;
import com.quaretra.kuguajob.model.UserScheduleList;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* UserSchedule:
* 為用戶的面試安排的列表。
*
* 此頁面會在建立時自動連接網路取得資料顯示在頁面上。
*/
public class UserSchedule extends ActionBarActivity {

    /**
     * Log prefix with the class's simple name in brackets; it is also passed to AppController's
     * network check and user-id lookup.
     */
    public static final String TAG = "[" + UserSchedule.class.getSimpleName() + "] ";
    /**
     * Tag used for the Log.e messages, while the debug logs use a fixed "==>Log<==" tag with TAG
     * in the message.
     */
    public static final String TAG2 = "WTDBG";

    /**
     * Both endpoints are built by appending a script name to AppConfig.ipAddress; both are called
     * with POST form parameters.
     */
    private static final String URL_SHOW_USER_SCHEUDLE = AppConfig.ipAddress + "show_user_schedule.php";
    private static final String URL_USER_DELETE_INTERVIEW = AppConfig.ipAddress + "user_delete_interview.php";
    private static final String TAG_SUCCESS = "success";


    private ImageButton imgbtn_navi_home_home, imgbtn_navi_home_search, imgbtn_navi_home_settings, imgbtn_navi_home_myfavorite;


    private LinearLayout ll_userschedule_ab_back;

    private SQLiteHandler db;
    private SessionManager session;
    private ProgressDialog pDialog;

    private HashMap<String, String> user;

    /**
     * Only the value 1 counts as logged in. Any other value leaves user_id null, and that null is
     * what getParams sends.
     */
    private int isLoggedIn;
    private String user_id;

    //listview要顯示的items的物件
    private ListView lv_userschedule;

    private UserScheduleListAdapter userScheduleListAdapter;
    /**
     * The backing list for the ListView. The fetch fills it, the click handlers read it by
     * position, and deleteInterview shrinks it; each change is followed by notifyDataSetChanged.
     */
    private List<UserScheduleList> userScheduleList = new ArrayList<UserScheduleList>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_schedule);
        // Not cancelable, so the back key cannot dismiss the loading dialog; only hideDialog
        // closes it.
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        // Order matters: setListener uses the views that setViewComponent looks up, and would hit
        // null fields if it ran first.
        setViewComponent();
        setListener();
        setNaviBar();

        //進入讀取程序 顯示"讀取中" 提示
        pDialog.setMessage("读取中 ...");
        // On the online path the response handlers or ConnectError hide this dialog; offline, it
        // stays up until the refresh button hides it.
        showDialog();


        if(AppController.getInstance().checkNetworkConnected(TAG)){
            //有網路的情況下 讀取使用者名字、使用者ID等資訊
            session = new SessionManager(getApplicationContext());
            isLoggedIn = session.isLoggedIn();

            if (isLoggedIn == 1) {
                user_id = AppController.getInstance().getKuguaUserID(TAG);
            }

            // The request is asynchronous, so onCreate returns while the list is still empty.
            showUserScheduleList();

        }else{
            //無網路狀態下的啟動程序
            NetWorkConfirmDialog();
        }

    }


    /* showUserScheduleList:
    * 鏈接server，動態顯示使用者目前所有的面試安排。
    * */
    private void showUserScheduleList() {


        // A new adapter is set over the same list each time this runs.
        userScheduleListAdapter = new UserScheduleListAdapter(this, userScheduleList);
        lv_userschedule.setAdapter(userScheduleListAdapter);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL_SHOW_USER_SCHEUDLE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response);
                    // A reply without a boolean "error" key throws JSONException here and ends in
                    // ConnectError.
                    boolean error = jObj.getBoolean("error");

                    Log.d("==>Log<==", TAG + "In showUserScheduleList, onResponse. ERROR= " + error);

                    // Check for error node in json
                    if (!error) {
                        // Rows are appended without clearing the list first; each array element
                        // becomes exactly one UserScheduleList, in server order.
                        JSONArray jArray = jObj.getJSONArray("user_schedule_list"); //資料存放於user_schedule_list的陣列中
                        Log.d("==>Log<==", TAG + "jArray: " + jArray.toString());

                        //把陣列中的JSON物件資料 存取到 userScheduleList
                        for (int i = 0; jArray.length() > i; i++) {

                            UserScheduleList schedule = new UserScheduleList();
                            JSONObject tmpObj = jArray.getJSONObject(i);

                            //將接收到JSON陣列中的值 逐一寫到物件schedule的實體中
                            schedule.setSchedule_id(tmpObj.getString("schedule_id"));
                            schedule.setInterview_schedule_id(tmpObj.getString("interview_schedule_id"));
                            schedule.setName(tmpObj.getString("name"));
                            // The date is stored with the display label already prefixed, so
                            // whatever reads getInterview_date gets the labelled text, not the raw
                            // value.
                            String interviewDate = "面试时间: " + tmpObj.getString("interview_date");
                            schedule.setInterview_date(interviewDate);
                            schedule.setInterview_time(tmpObj.getString("interview_time"));
                            schedule.setUser_id(tmpObj.getString("user_id"));
                            schedule.setPostion(tmpObj.getString("position"));

                            userScheduleList.add(schedule);

                        }
                    } else {
                        // error true is treated as having no schedules: a toast, a jump to
                        // MyFavorite, and this screen finishes.
                        hideDialog();
                        Log.e(TAG2, TAG + "No schedule Data");
                        Toast.makeText(getApplicationContext(),
                                "您尚未有任何工作申請", Toast.LENGTH_LONG).show();
                        Intent it = new Intent(UserSchedule.this, MyFavorite.class);
                        startActivity(it);
                        finish();
                    }
                    // Runs on both branches. hideDialog checks isShowing, so calling it a second
                    // time after the else branch is harmless.
                    userScheduleListAdapter.notifyDataSetChanged();
                    // Hiding the progress dialog
                    hideDialog();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG2, TAG + "into showUserScheduleList JSONException catch " + e.getMessage());
                    // A malformed body, or a missing key in any element, is handled like a network
                    // failure. Rows parsed before the bad element stay in the list.
                    ConnectError();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("==>Log<==", TAG + "In showUserScheduleList. Error msg: " + error.getMessage());
                // Any Volley failure, such as a timeout or an HTTP error status, leaves this
                // screen through ConnectError.
                ConnectError();
                VolleyLog.d("==>Log<==", TAG + "Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Adding parameters to the request
                Map<String, String> params = new HashMap<String, String>();
                Log.d("==>Log<==", TAG + "Sending parameters: user_id => " + user_id);
                // The same user_id field set in onCreate; it is read when Volley builds the
                // request body.
                params.put("user_id", user_id);
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String str = null;
                try {
                    // The body is decoded as UTF-8 whatever charset the headers name. UTF-8 is a
                    // charset every Java runtime must support, so the catch does not run in
                    // practice.
                    str = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Cache headers are still parsed from the response, so Volley's caching rules
                // apply to this POST reply.
                return Response.success(str,
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, null);
    }


    /* setViewComponent:
    * 將Layout的物件分配註冊。
    *
    * 輸入：無
    *
    * 輸出：無
    * */
    public void setViewComponent(){
        // Both lookups must succeed before setListener runs, because it attaches listeners to
        // these views directly.
        ll_userschedule_ab_back = (LinearLayout) findViewById(R.id.ll_userschedule_ab_back);
        lv_userschedule = (ListView) findViewById(R.id.lv_userschedule);

    }

    /* setListener:
    * 設定物件所帶的監聽器。
    *
    * 註：此頁面有用到兩種應答：
    *     1.按下之物件所帶之應答    2.長按之物件所帶之應答
    * */
    public void setListener(){

        ll_userschedule_ab_back.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                // The action-bar back area behaves exactly like the system back key.
                onBackPressed();
            }
        });

        lv_userschedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Log.d("==>Log<==", TAG + "In Click. position => " + position);
                // The chosen schedule id travels through AppController's shared data; the Intent
                // built next carries no extras.
                AppController.getInstance().getKuguaData().setScheduleID(userScheduleList.get(position).getSchedule_id().toString(),"WhoIsCall");//位置一固定為WhoIsCall
                //---------導進JobDetail 頁面------------------------------------------------
                Intent intent = new Intent(UserSchedule.this, JobDetail.class);
                // This activity is kept on the back stack, so returning from JobDetail shows the
                // list already loaded.
                startActivity(intent);
                //不用finish()

            }
        });

        lv_userschedule.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final
                                           int position, long id) {

                // The row object is captured rather than just its index, so the delete callback
                // removes this item with remove(Object) whatever the list looks like by then.
                final UserScheduleList schedule = userScheduleList.get(position);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(UserSchedule.this);
                // The title names the employer or job from the row's name field, so the user can
                // see which interview is being cancelled.
                alertDialog.setTitle("取消" + userScheduleList.get(position).getName().toString() + "的面试");
                //設定返回鍵是否能解散此Dialog
                alertDialog.setCancelable(true);

                alertDialog.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //---------刪除面試邀請 網路連接 function 動作--------------------
                                // The local alarm is cancelled only once the server has deleted
                                // the interview, in deleteInterview.

                                if(AppController.getInstance().checkNetworkConnected(TAG)){

                                    // The row is captured when the long-click happens. The success
                                    // callback removes that same row, even if another delete has
                                    // shifted the list meanwhile.
                                    deleteInterview(schedule.getUser_id().toString(),schedule.getSchedule_id().toString(),schedule);

                                }else{
                                    // With no connection, nothing is sent and the row and its
                                    // alarm stay; the user gets the refresh-or-quit dialog.
                                    NetWorkConfirmDialog();
                                }

                            }
                        });

                //按下叉叉後的反應
                alertDialog.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("==>Log<==", TAG + "LongClick - NEGATIVE!!! WHCIH = " + which);
                            }
                        });

                // Showing Alert Message
                alertDialog.show();

                // Returning true consumes the long press, so the item-click handler does not also
                // open JobDetail.
                return true;
            }

        });
    }

    /* deleteInterview:
    * 刪除使用者的面試安排，將資料傳遞回server。
    *
    * 輸入：使用者ID(param_user_id); 面試ID(param_schedule_id); 面試在ListView中的項目(schedule)。
    *
    * 輸出：無
    * */
    public void deleteInterview(final String param_user_id, final String param_schedule_id, final UserScheduleList schedule) {
        // Posts the user and schedule ids. The local list and alarm change only on a reply whose
        // error flag is false; an error flag leaves everything as it was; a transport or parse
        // failure leaves the screen through ConnectError.
        Log.d("==Log<==", "In UserSchedule/deleteInterview");

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL_USER_DELETE_INTERVIEW, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("==>Log<==", TAG  + "Params are :  user_id " + param_user_id + " schedule_id: " + param_schedule_id);
                Log.d("==>Log<==", TAG + "In UserSchedule/deleteInterview. Response is : " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {
                        // Success runs in a fixed order: cancel the alarm keyed by
                        // interview_schedule_id, drop the row, refresh the adapter, then check
                        // whether any rows remain.
                        Log.e(TAG2, TAG + "Interview Data Delete Finish");

                        // The interview is gone on the server, so its reminder alarm goes too.
                        CancelNotification(Integer.valueOf(schedule.getInterview_schedule_id()));
                        // Removal is of the row captured in the long-click handler.
                        userScheduleList.remove(schedule);
                        userScheduleListAdapter.notifyDataSetChanged();
                        Log.e(TAG2, TAG + "userScheduleListAdapter.getCount() = " + userScheduleListAdapter.getCount());

                        // Deleting the last row takes the same exit as an empty fetch: a toast,
                        // MyFavorite, and finish.
                        if(userScheduleListAdapter.getCount() == 0){
                            Toast.makeText(getApplicationContext(),
                                    "您尚未有任何工作申請", Toast.LENGTH_LONG).show();
                            Intent it = new Intent(UserSchedule.this, MyFavorite.class);
                            startActivity(it);
                            finish();
                        }


                    } else {
                        // On a server-side error the row and its alarm both stay.
                        Log.e(TAG2, TAG + "Interview No Data Can Delete!!");

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG2, TAG + "into deleteInterview JSONException catch " + e.getMessage());
                    // A reply that cannot be parsed sends the user away even if the server may
                    // already have deleted the interview; the local alarm is then not cancelled.
                    ConnectError();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("==>Log<==", TAG + "In deleteInterview. Error msg: " + error.getMessage());
                // Network failures also call ConnectError, so this screen finishes and the list is
                // not kept.
                ConnectError();
                VolleyLog.d("==>Log<==", TAG + "Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Adding parameters to the request
                Map<String, String> params = new HashMap<String, String>();
                // The ids come from the captured row, not from the activity's user_id field.
                params.put("user_id", param_user_id);
                params.put("schedule_id", param_schedule_id);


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
                return Response.success(str,
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, null);
    }

    /* setNaviBar:
    * 設立底欄物件的監聽器
    * */
    public void setNaviBar(){
        // Bottom navigation bar. Each button opens its target screen and leaves this activity
        // running underneath.
        imgbtn_navi_home_home     = (ImageButton) findViewById(R.id.imgbtn_navi_home_home);
        imgbtn_navi_home_search   = (ImageButton) findViewById(R.id.imgbtn_navi_home_search);
        imgbtn_navi_home_settings = (ImageButton) findViewById(R.id.imgbtn_navi_home_settings);
        imgbtn_navi_home_myfavorite = (ImageButton) findViewById(R.id.imgbtn_navi_home_myfavorite);

        imgbtn_navi_home_home.setOnClickListener(
                new OnClickListener(){
                    public void onClick(View v) {
                        Intent int_navi_home = new Intent(UserSchedule.this, Home.class);
                        // REORDER_TO_FRONT brings an existing Home instance in the task to the
                        // front instead of stacking a new copy.
                        int_navi_home.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(int_navi_home);}}
        );

        imgbtn_navi_home_search.setOnClickListener(
                new OnClickListener(){
                    public void onClick(View v) {
                        Intent int_navi_search   = new Intent(UserSchedule.this, SearchPage.class);
                        int_navi_search.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(int_navi_search);}}
        );

        imgbtn_navi_home_myfavorite.setOnClickListener(
                new OnClickListener(){
                    public void onClick(View v) {
                        Intent int_navi_myfavorite = new Intent(UserSchedule.this, MyFavorite.class);
                        int_navi_myfavorite.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(int_navi_myfavorite);}}
        );

        imgbtn_navi_home_settings.setOnClickListener(
                new OnClickListener(){
                    public void onClick(View v) {
                        // The settings button opens LoginPage, not a separate settings screen.
                        Intent int_navi_settings = new Intent(UserSchedule.this, LoginPage.class);
                        int_navi_settings.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(int_navi_settings);}}
        );
    }

    /* showDialog:
    * 顯示"讀取中"提醒。
    * */
    private void showDialog() {
        // The guard keeps repeated calls from showing the dialog twice.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /* hideDialog:
    * 隱藏掉"讀取中"狀態。
    * */
    private void hideDialog() {
        // The guard makes hiding idempotent; several paths, including the response handler and
        // ConnectError, may call it.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /* NetWorkConfirmDialog:
    * 當無網路的情況下所啟動的對話盒。
    *
    * 輸入：無
    *
    * 輸出：無
    * */
    private void NetWorkConfirmDialog() {
        //宣告Dialog
        final AlertDialog.Builder networkalert = new AlertDialog.Builder(this);
        // Not cancelable, so the user has to choose either quit or refresh.
        networkalert.setCancelable(false);
        networkalert.setTitle("没有网路");
        networkalert.setMessage("请在连上网路後按 重整 来刷新页面\n或是按 关闭 离开苦瓜打工网App");

        //Setting Dialog 按下左下鍵後 反應
        networkalert.setPositiveButton("關閉",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //設定關閉動作
                        try {
                            // Quit: moves the task to the background, then kills the app's own
                            // process. Any exception is swallowed, leaving the dialog dismissed.
                            moveTaskToBack(true);
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(1);
                        } catch (Exception e) {
                        }
                    }
                });

        //Setting Dialog 按下右下鍵後 反應
        networkalert.setNegativeButton("重整",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //設定重整動作
                        try{
                            // Refresh: reuses the launching Intent and restarts this screen, so
                            // onCreate runs the network check and the fetch again from an empty
                            // list.
                            Intent intent = getIntent();
                            // Hidden before finish so the loading dialog is not left attached to a
                            // finishing activity.
                            hideDialog();
                            finish();
                            startActivity(intent);

                        }catch(Exception e){ }
                    }
                });

        //呼叫Dialog
        networkalert.show();
    }

    /* CancelNotification:
    * 刪除掉原有的面試通知。
    *
    * 輸入：通知ID(notice_id)
    *
    * 輸出：無
    * */
    public void CancelNotification(int notice_id){
        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
        AlarmManager alarm = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager.cancel only removes an alarm whose PendingIntent matches this one: same
        // AlarmReceiver intent and the same request code, the interview schedule id that
        // KuguaBackgroundService used.
        PendingIntent pendItent = PendingIntent.getBroadcast(this, notice_id,
                alarmIntent, PendingIntent.FLAG_ONE_SHOT);
        // If no alarm matches this PendingIntent, cancel does nothing and no error is raised.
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

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Delegates to the default handling, which finishes this activity.
        super.onBackPressed();
    }

    /* ConnectError:
    * 若與對server 連線時發生錯誤，會顯示錯誤並自動跳轉到 MyFavorite 頁面。
    * */
    public void ConnectError(){
        // Shared exit for failed requests: hide the loading dialog, show a toast, open MyFavorite.
        hideDialog();
        Toast.makeText(getApplicationContext(),
                "连线发生错误..请重试", Toast.LENGTH_LONG).show();
        Intent it = new Intent(UserSchedule.this, MyFavorite.class);
        startActivity(it);
        // finish removes this screen, so pressing back from MyFavorite does not return to the
        // failed list.
        finish();
    }
}
