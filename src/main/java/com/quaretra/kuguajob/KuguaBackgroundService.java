/*
 * Runs in the background as an Android service that, once created, listens for three broadcast
 * actions: two make it check the network and send a Volley GET to the server, and the third
 * schedules an interview reminder alarm. Each server reply is written into the AppController
 * singleton, and AppController then decides whether the home screen must refresh or reload its
 * photos. If it must, the service sends a plain action broadcast for the home screen to pick up.
 * The receivers are built in setListener, registered in setRegister, and unregistered in
 * onDestroy, so they exist for the whole life of the service.
 */
package com.quaretra.kuguajob;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quaretra.kuguajob.app.AppConfig;
import com.quaretra.kuguajob.app.AppController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KuguaBackgroundService extends Service {

    // LogCat tag 
    public final String TAG = "[" + getClass().getSimpleName() + "] ";
    /**
     * Shared log tag; every log line in this class pairs it with TAG as a message prefix, so
     * filtering on this tag collects them all.
     */
    public final static String TAG2 = "WTDBG";
    /**
     * Both URLs are built once, when the class loads, by appending a script name to
     * AppConfig.ipAddress; getComListUpdateTime and checkHomeTriggerInfo each poll one of them.
     */
    private static final String GET_HOME_POSITIONUPDATE_INFO = AppConfig.ipAddress + "check_home_postionUpdate_info.php";//檢查更新
    private static final String GET_HOME_TRIGGER_INFO = AppConfig.ipAddress + "check_home_trigger_Info.php";//檢查更新

    /**
     * Assigned in setListener and used by both setRegister and onDestroy; unregisterReceiver
     * throws IllegalArgumentException for a receiver that was never registered, so all three must
     * be registered before the service is destroyed.
     */
    BroadcastReceiver rec_checkhomeReflash;
    BroadcastReceiver rec_checkhomeReloadFLPhoto;
    BroadcastReceiver rec_sendInterviewNotification;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG2, TAG + "Service Start");
        // Order matters: setRegister passes these fields to registerReceiver, and they stay null
        // until setListener assigns them.
        setListener();
        setRegister();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // No per-start work; all setup happens once in onCreate, so starting the service again
        // only returns the default mode from Service.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy ");
        unregisterReceiver(rec_checkhomeReflash);
        unregisterReceiver(rec_checkhomeReloadFLPhoto);
        unregisterReceiver(rec_sendInterviewNotification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }


    /////////////////////////////////////////檢查是否需要更新//////////////////////////////////////////////

    public void getComListUpdateTime() {
        // On success == 1, each entry of schedule_list writes its updated_at into AppController,
        // and AppController is asked after every write, so a list of three entries can send up to
        // three HOME_REFLASH broadcasts; the last entry's time is the one left stored.
        JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.GET, GET_HOME_POSITIONUPDATE_INFO, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Stays 0 if "success" is missing or not an int; the reply is then dropped
                        // without a log line beyond the stack trace.
                        int success = 0;
                        try {
                            success = response.getInt("success");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (success == 1) {
                            try {
                                JSONArray jArray = response.getJSONArray("schedule_list");
                                for (int i = 0; jArray.length() > i; i++) {
                                    JSONObject tmpObj = jArray.getJSONObject(i);
                                    String currentTime = tmpObj.getString("updated_at");
                                    AppController.getInstance().setCurrent_UpdateTime(currentTime);
                                    //通知home要更新
                                    if (AppController.getInstance().IsHomeNeedReflash()) {
                                        Log.e(TAG2, TAG + "Home Need Refresh");
                                        noticeReflashHome();
                                    } else {
                                        Log.e(TAG2, TAG + "Home Don't Need Refresh");
                                    }


                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG2, TAG + "in getComListUpdateTime ErrorResponse");
                // Unlike checkHomeTriggerInfo, a network failure here also shows a toast to the
                // user.
                ConnectError();
                VolleyLog.e(TAG + "Error: " + error.getMessage());
            }
        }

        );
        // Volley runs the request off the main thread and delivers both listeners on the main
        // thread, so the AppController writes above happen there.
        AppController.getInstance().addToRequestQueue(objRequest);
    }


    public void checkHomeTriggerInfo() {
        Log.e(TAG2, TAG + "In checkHomeTriggerInfo()");

        // This endpoint reports status as a boolean "error" rather than "success"; processing
        // happens only when it is false.
        JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.GET, GET_HOME_TRIGGER_INFO, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            boolean error = response.getBoolean("error");
                            Log.d("==>Log<==", TAG + "In checkUpdateInfo, onResponse. ERROR= " + error);
                            //檢查回傳的狀態
                            if (!error) {
                                JSONArray jArray = response.getJSONArray("homeTriggerInfo");
                                Log.d("==>Log<==", TAG + "jArray: " + jArray.toString());
                                // Every entry overwrites the same two AppController values, so
                                // only the last entry's release_id and photo_count reach the
                                // reload check that follows; a missing field in any entry throws,
                                // ends the loop and skips that check.
                                for (int i = 0; jArray.length() > i; i++) {
                                    JSONObject tmpObj = jArray.getJSONObject(i);
                                    int release_id = tmpObj.getInt("release_id");
                                    AppController.getInstance().setFLPhotoServerVersion(release_id);
                                    int photo_count = tmpObj.getInt("photo_count");
                                    AppController.getInstance().setFLPhotoPhotoCount(photo_count);
                                    String created_at = tmpObj.getString("created_at");
                                    Log.e(TAG2, TAG + " release_id = " + release_id + " photo_count = " + photo_count + " created_at =" + created_at);
                                }

                                // Asked once, after all entries are stored, so at most one
                                // HOME_RELOAD_FLPHOTO broadcast is sent per reply.
                                if (AppController.getInstance().IsHomeNeedReloadFLPhoto()) {
                                    Log.e(TAG2, TAG + "Home Need ReLoadFLPhoto");
                                    noticeReLoadFLPhotoHome();
                                } else {
                                    Log.e(TAG2, TAG + "Home Don't Need ReLoadFLPhoto");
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
                // Failures are only logged here; no toast is shown.
                Log.d(TAG2, TAG + " in checkUpdateInfo ErrorResponse");
                VolleyLog.d("==>Log<==", TAG + "Error: " + error.getMessage());
            }
        }

        );
        AppController.getInstance().addToRequestQueue(objRequest);
    }


    /**
     * Parses the stored interview date as yyyy-MM-dd, which gives local midnight of that day; HOUR
     * is then set to 18, and because the parsed time is AM the lenient Calendar resolves it to
     * 18:00 that day, with seconds and milliseconds left at 0 from the parse.
     */
    public void SetNotification() {
        Log.d(TAG2, TAG + "into SetNotification");
        SimpleDateFormat sdfymd = new SimpleDateFormat("yyyy-MM-dd");

        String interviewDate = AppController.getInstance().getInterViewData("Date");
        Log.d(TAG2, TAG + " interviewDate = " + interviewDate);

        Date interviewDay = null;
        try {
            // A date string that does not match the pattern throws ParseException, which the catch
            // below only prints, so no alarm is set.
            interviewDay = sdfymd.parse(interviewDate);
            Log.d(TAG2, TAG + " d1 = " + interviewDay);

            Calendar cal = Calendar.getInstance();
            cal.setTime(interviewDay);
            cal.set(Calendar.HOUR, 18);//小時
            cal.set(Calendar.MINUTE, 00);//分鐘
            Date alarmDate = cal.getTime();
            Log.i(TAG2, TAG + " tdt = " + alarmDate);
            // Formatted with the day-only pattern, so this logged string drops the 18:00.
            String time = sdfymd.format(alarmDate);
            Log.d(TAG2, TAG + " time = " + time);

            // Integer.valueOf throws NumberFormatException for a missing or non-numeric ID; the
            // catch below handles only ParseException, so that exception leaves this method and no
            // alarm is set.
            int InterViewSchedule_ID = Integer.valueOf(AppController.getInstance().getInterViewData("InterviewScheduleID"));
            Intent alarmIntent = new Intent(KuguaBackgroundService.this, AlarmReceiver.class);
            String DisplayName = AppController.getInstance().getInterViewData("DisplayName");
            Log.d(TAG2, TAG + " interviewDate = " + interviewDate);
            Log.d(TAG2, TAG + " interViewSchedule_ID = " + InterViewSchedule_ID);
            Log.d(TAG2, TAG + " interViewData = " + DisplayName);
            alarmIntent.putExtra("interViewSchedule_ID", InterViewSchedule_ID);
            alarmIntent.putExtra("interViewData", DisplayName);
            alarmIntent.putExtra("interviewDate", interviewDate);
            // The schedule ID is the request code, so alarms for different interviews do not
            // replace each other. For the same ID, the existing PendingIntent takes these new
            // extras, and set() replaces its earlier alarm.
            PendingIntent pendient = PendingIntent.getBroadcast(KuguaBackgroundService.this, InterViewSchedule_ID, alarmIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            //開啟通知
            AlarmManager alarm = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
            // RTC_WAKEUP counts wall-clock time and wakes the device; a time already past fires
            // right away, and on newer API levels set() may deliver the alarm somewhat late.
            alarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendient);


        } catch (ParseException e) {
            e.printStackTrace();
        }

    }


    public void ConnectError() {
        // A service has no window, so the toast uses the application context.
        Toast.makeText(getApplicationContext(), "连线发生错误..请重新登入", Toast.LENGTH_LONG).show();

    }

    /////////////////////////////////////廣播//////////////////////////////////////////////////////////////
    public void setListener() {
        // All three onReceive callbacks run on the main thread; the two polling receivers check
        // the network through AppController first, while the interview receiver schedules its
        // alarm without a network check.
        rec_checkhomeReflash = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                /////////////////////////首先先檢查網路/////////////////////////////////
                if (AppController.getInstance().checkNetworkConnected(TAG) == true) {
                    //有網路
                    getComListUpdateTime();
                } else {
                    //沒網路
                    Log.e(TAG2, TAG + "No Internet!!");
                }
            }

        };
        rec_checkhomeReloadFLPhoto = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                /////////////////////////首先先檢查網路/////////////////////////////////
                if (AppController.getInstance().checkNetworkConnected(TAG) == true) {
                    //有網路
                    checkHomeTriggerInfo();
                } else {
                    //沒網路
                    Log.e(TAG2, TAG + "No Internet!!");
                }
            }

        };
        rec_sendInterviewNotification = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e(TAG2, TAG + " rec_sendInterviewNotification");
                SetNotification();
            }

        };
    }

    public void setRegister() {
        // Registered at run time, so these actions are received only while this service is alive;
        // each filter holds exactly the one action its builder adds.
        registerReceiver(rec_checkhomeReflash, CheckHomeReflashNotice());
        registerReceiver(rec_checkhomeReloadFLPhoto, CheckHomeReloadFLPhotoNotice());
        registerReceiver(rec_sendInterviewNotification, sendInterviewNotifiction());
    }



    //檢查是否需要更新
    private static IntentFilter CheckHomeReflashNotice() {
        // A broadcast with this action reaches rec_checkhomeReflash and starts the update-time
        // poll.
        String HOME_BROATCAST_STRING = "CHECK_HOME_REFLASH_SERVICE";
        final IntentFilter if_homeReflash = new IntentFilter();
        if_homeReflash.addAction(HOME_BROATCAST_STRING);
        return if_homeReflash;
    }

    public void noticeReflashHome() {
        String KUGUA_BROATCAST_STRING = "HOME_REFLASH";
        // Sent with no target package or permission, so any receiver registered for HOME_REFLASH
        // gets it.
        Intent intent = new Intent();
        intent.setAction(KUGUA_BROATCAST_STRING);
        sendBroadcast(intent);
    }

    private static IntentFilter CheckHomeReloadFLPhotoNotice() {
        // A broadcast with this action reaches rec_checkhomeReloadFLPhoto and starts the
        // trigger-info poll.
        String HOME_BROATCAST_STRING = "CHECK_HOME_RELOADFLPHOTO_SERVICE";
        final IntentFilter if_homeReload_flphoto = new IntentFilter();
        if_homeReload_flphoto.addAction(HOME_BROATCAST_STRING);
        return if_homeReload_flphoto;
    }

    public void noticeReLoadFLPhotoHome() {
        String KUGUA_BROATCAST_STRING = "HOME_RELOAD_FLPHOTO";
        // Sent the same way as noticeReflashHome, to any receiver registered for
        // HOME_RELOAD_FLPHOTO.
        Intent intent = new Intent();
        intent.setAction(KUGUA_BROATCAST_STRING);
        sendBroadcast(intent);
    }

    //發送面試推播通知
    private static IntentFilter sendInterviewNotifiction() {
        // A broadcast with this action reaches rec_sendInterviewNotification, which calls
        // SetNotification.
        String HOME_BROATCAST_STRING = "SEND_INTERVIEW_NOTIFICATION_SERVICE";
        final IntentFilter if_sendInterviewNotification = new IntentFilter();
        if_sendInterviewNotification.addAction(HOME_BROATCAST_STRING);
        return if_sendInterviewNotification;
    }


}
