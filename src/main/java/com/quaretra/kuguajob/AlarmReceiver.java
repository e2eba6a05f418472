/*
 * Turns an interview-schedule alarm broadcast into a status notification. onReceive copies the
 * intent's schedule id, display name and date into fields, then checks connectivity. With a
 * network and a non-zero id, it posts that id to the status endpoint through the shared Volley
 * queue, and the response callback later picks the notification. Every other combination posts a
 * fixed notice at once. ShowNotificationt maps a case number from 0 to 4 to a message and, for
 * cases 0, 1 and 3, an activity to open. The fields are the only channel between onReceive and the
 * asynchronous callbacks.
 */
package com.quaretra.kuguajob;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.kugua.kuguajob.R;
import com.quaretra.kuguajob.app.AppConfig;
import com.quaretra.kuguajob.app.AppController;
import com.quaretra.kuguajob.model.InterviewHistory;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {

	public static final String TAG2 = "WTDBG";
	/**
	 * Built from the runtime class name, so it reads "[AlarmReceiver] " and is prefixed to most
	 * log messages.
	 */
	public final String TAG = "[" + this.getClass().getSimpleName() + "] ";
	Context mContex;
	Intent jumpToMoreInfoInt;
	/**
	 * Both are filled in onReceive from intent extras. A missing extra leaves null, and string
	 * concatenation then prints "null" inside the notification text.
	 */
	String gDisplayname, gInterviewDate;
	/**
	 * Android vibration pattern: wait 100 ms, vibrate 400 ms, pause 500 ms, vibrate 400 ms.
	 */
	long[] vibratepattern = { 100, 400, 500, 400 };

	/**
	 * Zero means no schedule id was delivered. The value also serves as the PendingIntent request
	 * code and the notification id, so notices for the same schedule replace one another.
	 */
	int interViewSchedule_ID = 0;

	private static final String URL_CHECK_USER_INTERVIEW_STATUS = AppConfig.ipAddress + "check_user_interview_status.php";

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i(TAG2, "!!!!!!!!! AlarmReceiver !!!!!!!!!!");
		mContex = context;
		// A missing extra yields 0, which sends control to the generic cases 3 or 4 below.
		interViewSchedule_ID = intent.getIntExtra("interViewSchedule_ID", 0);
		Log.e(TAG2, "interViewSchedule_ID = " + interViewSchedule_ID);
		gDisplayname = intent.getStringExtra("interViewData");
		gInterviewDate = intent.getStringExtra("interviewDate");

		// Routing: network and id go to a server check; network without id goes to case 3; id
		// without network goes to case 2; neither goes to case 4.
		if (AppController.getInstance().checkNetworkConnected(TAG)) {
			Log.e(TAG2, "有網路");
			if (interViewSchedule_ID != 0) {
				Log.e(TAG2, "有網路 有interViewSchedule_ID");

				// Asynchronous, so onReceive returns before any notification exists in this
				// branch. If the request fails, the error listener only logs and no notice is
				// shown.
				checkUserInterviewStatus();

			} else {
				Log.e(TAG2, "有網路 沒有interViewSchedule_ID!!");
				ShowNotificationt(3);
			}

		} else {
			if (interViewSchedule_ID != 0) {
				Log.e(TAG2, "沒網路 有interViewSchedule_ID 請上網查看");
				Notification_noInternet();
			} else {
				Log.e(TAG2, "沒網路 沒有interViewSchedule_ID!!");
				ShowNotificationt(4);
			}

		}

	}

	public void Notification_pass() {
		Log.e(TAG2, "通知面試");
		ShowNotificationt(0);
	}

	public void Notification_fail() {
		Log.e(TAG2, "通知不面試");
		ShowNotificationt(1);
	}

	public void Notification_noInternet() {
		Log.e(TAG2, "通知沒網路請上網查看");
		ShowNotificationt(2);
	}

	/**
	 * Builds and posts one notification for the given case. Values outside 0 to 4 leave the
	 * message empty and match neither posting block, so nothing is shown.
	 */
	public void ShowNotificationt(int notice_choose) {
		Log.e(TAG2, "into ShowNotificationt = " + notice_choose);
		String notice_message = "";

		NotificationManager notificationManager = (NotificationManager) mContex
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(mContex);

		if (notice_choose == 0) {
			notice_message = "您有" + gDisplayname + "面试通知";
			// Cases 2 and 4 never set this intent and never read it, so whatever an earlier call
			// stored stays unused there.
			jumpToMoreInfoInt = new Intent(mContex, UserSchedule.class);
		} else if (notice_choose == 1) {
			notice_message = gDisplayname + " 已取消您的面试";
			jumpToMoreInfoInt = new Intent(mContex, UserInterviewHistory.class);
		} else if (notice_choose == 2) {
			notice_message = "您有" + gDisplayname + "面试通知请连网确认";
		} else if (notice_choose == 3) {
			notice_message = "您有面试通知请确认";
			jumpToMoreInfoInt = new Intent(mContex, MyFavorite.class);
		} else if (notice_choose == 4) {
			notice_message = "您有面试通知请连网确认";
		}

		if (notice_choose == 0 || notice_choose == 1 || notice_choose == 3) {
			Log.e(TAG2, notice_message);

			// FLAG_ONE_SHOT lets the PendingIntent be sent once. Cases 3 and 4 always run with id
			// 0, so they share request code and notification id 0.
			PendingIntent contentIndent = PendingIntent.getActivity(mContex,
					interViewSchedule_ID, jumpToMoreInfoInt,
					PendingIntent.FLAG_ONE_SHOT);

			builder.setContentIntent(contentIndent)
					.setSmallIcon(R.drawable.logo_64x64).setAutoCancel(true)
					.setTicker("苦瓜打工网 " + mContex.getString(R.string.alarm_notice))
					.setVibrate(vibratepattern)
					.setDefaults(Notification.DEFAULT_SOUND)
					.setContentTitle("苦瓜打工网 " + mContex.getString(R.string.alarm_notice))
					.setContentText(notice_message);

			Notification notification = builder.getNotification();
			// 加入Notification Manager
			notificationManager.notify(interViewSchedule_ID, notification); // 顯示通知

		}

		// These offline notices have no content intent or ticker, so tapping one opens no
		// activity.
		if (notice_choose == 2 || notice_choose == 4) {
			Log.e(TAG2, notice_message);
			builder.setSmallIcon(R.drawable.logo_64x64).setAutoCancel(true)
					.setVibrate(vibratepattern)
					.setDefaults(Notification.DEFAULT_SOUND)
					.setContentTitle("苦瓜打工网 " + mContex.getString(R.string.alarm_notice))
					.setContentText(notice_message);

			Notification notification = builder.getNotification();
			// 加入Notification Manager
			notificationManager.notify(interViewSchedule_ID, notification); // 顯示通知

		}

	}

	/**
	 * 確認自己在酷瓜平台的面試狀況
	 * */
	private void checkUserInterviewStatus() {
		Log.d(TAG2, TAG + "checkUserInterviewStatus ");

		StringRequest strReq = new StringRequest(Request.Method.POST,
				URL_CHECK_USER_INTERVIEW_STATUS,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						try {
							JSONObject jObj = new JSONObject(response);
							boolean error = jObj.getBoolean("error"); // 是否有錯誤有為true

							// Check for error node in json
							Log.d("==>Log<==", TAG
									+ "In checkUserInterviewStatus, onResponse. ERROR= "
									+ error);
							if (!error) {
								JSONArray jArray = jObj
										.getJSONArray("interview_status_list");
								Log.d("==>Log<==", TAG + "jArray: "
										+ jArray.toString());
								// Every entry posts under the same notification id, so only the
								// last entry's outcome stays visible. For example, entries with
								// deleteduser_bycom 0 then 1 leave the cancel notice. An empty
								// array posts nothing.
								for (int i = 0; jArray.length() > i; i++) {
									InterviewHistory interviewHistory = new InterviewHistory();
									JSONObject tmpObj = jArray.getJSONObject(i);

									interviewHistory.setUser_id(tmpObj
											.getString("user_id"));
									interviewHistory.setSchedule_id(tmpObj
											.getString("schedule_id"));
									interviewHistory
											.setInterview_schedule_id(tmpObj
													.getString("interview_schedule_id"));
									interviewHistory.setInterview_date(tmpObj
											.getString("interview_date"));
									interviewHistory.setInterview_time(tmpObj
											.getString("interview_time"));
									String tmp_com_hire = tmpObj
											.getString("com_hire");
									Log.d(TAG2, TAG + "tmp_com_hire = "
											+ tmp_com_hire);
									// The server sends these flags as strings, and each one is
									// parsed to an int before being stored.
									interviewHistory.setCom_hire(Integer
											.valueOf(tmp_com_hire));

									String tmp_deleteuser_bycom = tmpObj
											.getString("deleteduser_bycom");
									Log.d(TAG2, TAG
											+ "tmp_deleteuser_bycom = "
											+ tmp_deleteuser_bycom);
									interviewHistory
											.setDeleteUser_bycom(Integer
													.valueOf(tmp_deleteuser_bycom));

									String tmp_canceled_byuser = tmpObj
											.getString("canceled_byuser");
									Log.d(TAG2, TAG
											+ "tmp_canceled_byuser = "
											+ tmp_canceled_byuser);
									interviewHistory
											.setCanceled_byuser(Integer
													.valueOf(tmp_canceled_byuser));

									String tmp_canceled_bycom = tmpObj
											.getString("canceled_bycom");
									Log.d(TAG2, TAG
											+ "tmp_canceled_bycom = "
											+ tmp_canceled_bycom);
									interviewHistory
											.setCanceled_bycom(Integer
													.valueOf(tmp_canceled_bycom));
									// The display name is stored, but the messages use
									// gDisplayname taken from the alarm intent.
									interviewHistory.setDisplayName(tmpObj
											.getString("displayname"));
									// Only deleteduser_bycom decides the notice: 0 gives case 0
									// and any other value gives case 1. The hire and cancel flags
									// are stored but not consulted.
									if (interviewHistory.getDeleteUser_bycom() == 0) {
										Notification_pass();
									} else {
										Notification_fail();
									}

								}
							} else {
								Log.e(TAG2, TAG
										+ "No checkUserInterviewStatus Data");
								// When the server reports error true, a toast replaces any
								// notification.
								Toast.makeText(mContex, "您尚未有任何申請工作紀錄",
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e(TAG2, TAG
									+ "into checkUserInterviewStatus JSONException catch "
									+ e.getMessage());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Logging is the whole failure handling; no notification follows a failed
						// request.
						Log.d("==>Log<==", TAG
								+ "In checkUserInterviewStatus. Error msg: "
								+ error.getMessage());

						VolleyLog.d("==>Log<==", TAG + "Error: "
								+ error.getMessage());
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				// Send the stored interview schedule id to look up its status.
				Map<String, String> params = new HashMap<String, String>();
				// The posted id is the one this alarm's intent carries.
				Log.d(TAG, TAG + "Sending parameters: " 
						+ "interview_schedule_id => "
						+ interViewSchedule_ID);
				params.put("interview_schedule_id", String.valueOf(interViewSchedule_ID));

				return params;
			}
			
			@Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // The body is decoded as UTF-8 whatever charset the response headers declare. The
                // cache entry is still derived from the headers.
                String responseString = null;
                try {
                    responseString = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return Response.success(responseString,
                        HttpHeaderParser.parseCacheHeaders(response));
            }
		};
		// Hands the request to the app-wide queue with a null second argument.
		AppController.getInstance().addToRequestQueue(strReq, null);
	}


}
