/*
 * Splash activity that starts a background service, asks the launcher once for a home-screen
 * shortcut, and on a live network fetches app update info while showing the logo for about a
 * second. The Volley request and the splash timer run at the same time; they share state only
 * through AppController's AppInfo and the release text fields, which the timer reads when it ends.
 * That read decides between the UpdateManager prompt and opening Home. Without a network, a dialog
 * offers to quit the process or restart this activity.
 */
package com.quaretra.kuguajob;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.kugua.kuguajob.R;
import com.quaretra.kuguajob.app.AppConfig;
import com.quaretra.kuguajob.app.AppController;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoPage extends ActionBarActivity {
    /**
     * Evaluated per instance, so for this class it is the simple class name in square brackets;
     * every log line here uses it as a prefix.
     */
    public final String TAG = "[" + getClass().getSimpleName() + "] ";
    /**
     * Seconds, not milliseconds: the countdown multiplies it by 1000, so 1 gives a 1000 ms splash.
     */
    private final int SPLASH_DISPLAY_LENGTH = 1; // 啟動頁停留秒數
    /**
     * Static, and assigned only on the network branch of onCreate; the splash timer's update
     * branch depends on that assignment having happened first.
     */
    private static UpdateManager mUpdateManager;
    private static final String PREF_KEY_SHORTCUT_ADDED = "PREF_KEY_SHORTCUT_ADDED";
    String release_content1,release_content2,created_at;
    /**
     * Static, so the value is shared across instances of this activity and read or written through
     * the two accessors below.
     */
    public static boolean FIRST_LOADED_FLAG = true;
    public static final String TAG2 = "WTDBG";
    public static ArrayList<HashMap<String, Object>> tmpALHM = new ArrayList<HashMap<String, Object>>();

    /**
     * Built once when the class loads, from AppConfig.ipAddress plus the script name.
     */
    private static final String GET_APP_UPDATE_INFO = AppConfig.ipAddress + "get_app_Update_Info.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /////////////////////// Start Service ////////////////////////////////////////////////////////////////////////////////////
        Intent intent = new Intent(this, KuguaBackgroundService.class);
        // Started before the network check, so the service runs even when the offline dialog is
        // shown.
        startService(intent);

        this.createShortcutIcon();

        // onCreate never calls setContentView; on this branch the layout is set later by
        // ShowLogoPage.
        if (AppController.getInstance().checkNetworkConnected(TAG) == true) {
            mUpdateManager = new UpdateManager(this);
            Thread gettiThread = new Thread(gettiRunnable);
            gettiThread.start();

            //-----------------取的簡陋的本地端版本---------------------------------------------------------------------
            AppController.getInstance().AppInfo().setLocalVersion(Float.valueOf(getVersionName()),TAG);
            //---------------------------------------------------------------------------------------------------------


            //-----------------重server拿版本回來確認---------------------------------------------------------------------
            checkUpdateInfo();
            //---------------------------------------------------------------------------------------------------------

            //-----------------拖時間背景作事情---------------------------------------------------------------------
            ShowLogoPage showLogoPage = new ShowLogoPage();
            // The update request sent just before is asynchronous and the task does not wait for
            // it, so the timer decides with whatever server version has arrived by the time it
            // ends.
            showLogoPage.execute();

        }else{
            Log.e(TAG2, TAG + "into 请检查您的网路连线!");
            // On this path no layout is set, so the dialog is the only UI shown.
            NetWorkConfirmDialog();
            Log.e(TAG2, TAG + "Leave 请检查您的网路连线!");
        }
    }

    public static void setFIRST_LOADED_FLAG(boolean FIRST_LOADED_FLAG) {
        LogoPage.FIRST_LOADED_FLAG = FIRST_LOADED_FLAG;
    }

    public static boolean isFIRST_LOADED_FLAG() {
        return FIRST_LOADED_FLAG;
    }

    /**
     * Returns true only when an active network exists, reports connected and is available; a null
     * NetworkInfo, as with no network, gives false.
     */
    public boolean haveInternet() {
        boolean result = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            result = false;
        } else {
            if (!info.isAvailable()) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_logo_page, menu);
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

    private void createShortcutIcon() {
        // getPreferences gives a file private to this activity, so the flag is kept separately
        // from other preference files.
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        boolean shortCutWasAlreadyAdded = sharedPreferences
                .getBoolean(PREF_KEY_SHORTCUT_ADDED, false);
        // Once the flag is set, later starts return here and the launcher is not asked again for a
        // duplicate shortcut.
        if (shortCutWasAlreadyAdded)
            return;
        Intent shortcutIntent = new Intent(getApplicationContext(),
                LogoPage.class);
        // NEW_TASK with CLEAR_TOP makes a tap on the shortcut open this activity in a task and
        // clear any activities above an existing instance.
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "苦瓜打工网");
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(
                        getApplicationContext(), R.drawable.logo));

        // Sent as a broadcast that launchers accepting install-shortcut requests listen for; the
        // icon and label travel as extras.
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREF_KEY_SHORTCUT_ADDED, true);
        // commit writes synchronously; the flag records that the broadcast was sent, not that any
        // launcher added the icon.
        editor.commit();
    }

    private Runnable gettiRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    private void NetWorkConfirmDialog() {
        AlertDialog.Builder networkalert = new AlertDialog.Builder(this);
        networkalert.setTitle("没有网路");
        networkalert.setMessage("请在连上网路後按 重整 来刷新页面或是按 关闭 离开苦瓜App");
        networkalert.setPositiveButton("關閉",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            // Pushes the task to the back and then ends the process; any exception
                            // is swallowed, so the dialog simply closes.
                            moveTaskToBack(true);
                            android.os.Process.killProcess(android.os.Process
                                    .myPid());
                            System.exit(1);
                        } catch (Exception e) {
                        }
                    }
                });
        networkalert.setNegativeButton("重整",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent;
                        try {
                            // Restarts with the same intent, so onCreate runs again and rechecks
                            // the network; if it is still offline, the dialog appears again.
                            intent = getIntent();
                            finish();

                            startActivity(intent);

                        } catch (Exception e) {
                        }
                    }
                });
        networkalert.show();
    }

    /**
     * 得到現在程序的版本號
     */
    private String getVersionName() {
        // Reads versionName from the installed package; on failure it prints the trace and returns
        // an empty string. The caller passes the result to Float.valueOf, so it expects a plain
        // decimal such as 1.5.
        PackageManager pm = this.getPackageManager();
        String error_msg = "";

        PackageInfo info;
        try {
            info = pm.getPackageInfo(this.getPackageName(), 0);

            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();

            return error_msg;
        }

    }

    /**
     * Sends an asynchronous GET with no body; Volley delivers both callbacks on the main thread,
     * where the splash timer also runs.
     */
    public void checkUpdateInfo() {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                GET_APP_UPDATE_INFO, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // getBoolean throws if the error key is missing; the catch below then logs
                        // it and stores nothing.
                        try {
                            // Parsing json object response
                            // response will be a json object
                            boolean error = response.getBoolean("error");
                            Log.d("==>Log<==", TAG + "In checkUpdateInfo, onResponse. ERROR= " + error);

                            // Check for error node in json
                            if (!error) {

                                JSONArray jArray = response.getJSONArray("appUpdateInfo");
                                Log.d("==>Log<==", TAG + "jArray: " + jArray.toString());

                            /*
                             * 解析app_version
							 */

                                for (int i = 0; jArray.length() > i; i++) {
                                    // Each element overwrites the same fields, so with several
                                    // entries the last one's values remain; an empty array leaves
                                    // everything unchanged.
                                    JSONObject tmpObj = jArray.getJSONObject(i);

                                    String StrTmpapp_version = tmpObj.getString("app_version");
                                    AppController
                                            .getInstance()
                                            .AppInfo()
                                            .setServerVersion(Float.valueOf(StrTmpapp_version));

                                    release_content1 = tmpObj
                                            .getString("release_content1");

                                    // release_content2 is the text later handed to the update
                                    // prompt; release_content1 and created_at are only logged
                                    // here.
                                    release_content2 = tmpObj
                                            .getString("release_content2");

                                    AppController.getInstance().AppInfo()
                                            .setDownload_link(tmpObj.getString("download_link"),TAG);

                                    created_at = tmpObj.getString("created_at");

                                    Log.e(TAG2, TAG + " release_content1 " + release_content1
                                            + " release_content2 " + release_content2
                                            + " download_link "
                                            + AppController.getInstance().AppInfo().getDownload_link(TAG)
                                            + " created_at " + created_at);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(TAG2, TAG + "checkUpdateInfo JSONException = " + e.toString());
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged and the server version is not touched, so the splash
                // decides from whatever value AppInfo already holds.
                Log.d("==>Log<==", TAG + " in checkUpdateInfo ErrorResponse");
                VolleyLog.d("==>Log<==", TAG + "Error: " + error.getMessage());
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Shows a long toast on the application context, so it does not depend on this activity still
     * being visible.
     */
    public void ConnectError() {


        Toast.makeText(getApplicationContext(), "连线发生错误..请重新登入",
                Toast.LENGTH_LONG).show();

    }

    @Override
    public void onBackPressed() {
        // Back on the splash leaves the app entirely: the task goes to the back and the process is
        // ended instead of the default finish.
        moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG2, TAG + "In onResume");

        // Only logs, reading the flag that the splash timer sets after a version comparison.
        if (AppController.getInstance().AppInfo().getUpdateCheckStatus(TAG)) {
            Log.e(TAG2, TAG + "檢查升級完成 ");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG2, TAG + "In onPause");
        if (AppController.getInstance().AppInfo().getUpdateCheckStatus(TAG)) {
            Log.e(TAG2, TAG + "檢查升級完成 ");
        }
    }
    ///////////////////private classes/////////////////////////////////////////////////////////////////////////////////////
    class ShowLogoPage extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the main thread, so this Handler posts to the main looper;
            // after 1 ms it sets the layout and starts the timer.
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    setContentView(R.layout.activity_logo_page);


                    // Total 1 * 1000 = 1000 ms with 100 ms ticks; the ticks do nothing and only
                    // onFinish acts.
                    new CountDownTimer(SPLASH_DISPLAY_LENGTH * 1000, 100) {
                        @Override
                        public void onTick(long miliseconds) {

                        }

                        // A server version other than 0.0f is taken as a finished check. When
                        // verCheckResult is false, the download link and release_content2 go to
                        // UpdateManager; otherwise Home opens. The update-done flag is set on both
                        // of those paths, but not on the 0.0f path.
                        @Override
                        public void onFinish() {

                            //------------------------------------------------------
                            if ( AppController.getInstance().AppInfo().getServerVersion() != 0.0f){
                                // On this branch the activity is not finished, so it stays behind
                                // the update prompt.
                                if (AppController.getInstance().AppInfo().verCheckResult() == false){

                                    Log.e(TAG2, TAG +"app有出新版本，該升級了!! local_app_vsreion = "+AppController.getInstance().AppInfo().getLocalVersion()
                                            +" server_app_version = "+ AppController.getInstance().AppInfo().getServerVersion());
                                    //app有出新版本，該升級了
                                    mUpdateManager.checkUpdateInfoCustom(AppController.getInstance().AppInfo().getDownload_link(TAG),release_content2);
                                }else{
                                    // 跳转到主页面
                                    Intent it_home = new Intent(LogoPage.this, Home.class);
                                    startActivity(it_home);
                                    // Finishing the splash keeps Back on Home from returning to
                                    // it.
                                    LogoPage.this.finish();
                                }
                                //標記該次的更新檢查已完成
                                AppController.getInstance().AppInfo().setUpdateCheckIsOk(true,TAG);
                            }else{
                                // On a 0.0f server version, such as when no response has arrived
                                // yet, Home opens with no update prompt and the done flag is left
                                // unset.
                                Log.e(TAG2, TAG +"網路延遲 開機升級檢查失敗 ");
                                Intent it_home = new Intent(LogoPage.this, Home.class);
                                startActivity(it_home);
                                LogoPage.this.finish();
                            }

                            //------------------------------------------------------
                        }
                    }.start();

                }
            }, 1);

        }
    }


}
