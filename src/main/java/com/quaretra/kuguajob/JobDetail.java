/*
 * Loads one job posting from the server, fills a long list of text fields and an image carousel
 * from it, and lets the user book an interview slot or save the posting as a favorite. onCreate
 * checks the network, binds the views, attaches the listeners and queues the detail request. That
 * request's Volley callback fills the views, builds the image URLs and chains a second request for
 * interview slots, which fills the spinner and closes the progress dialog. The login state read
 * from SessionManager decides which buttons show, whether contact details are masked and whether
 * the request asks for the address, while click handlers re-read it at click time. The schedule id
 * that is sent comes from AppController's shared data, but the id used for booking and favorites
 * is the one the server returns, and a failed request or an unparsable reply ends in ConnectError,
 * which returns to Home.
 */
package com.quaretra.kuguajob;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.kugua.kuguajob.R;
import com.quaretra.kuguajob.app.AppConfig;
import com.quaretra.kuguajob.app.AppController;
import com.quaretra.kuguajob.helper.SQLiteHandler;
import com.quaretra.kuguajob.helper.SessionManager;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley delivers every reply listener below on the main thread, so the callbacks can write
 * straight into the views and fields.
 */
public class JobDetail extends ActionBarActivity {
	public static final String TAG2="WTDBG";
	/**
	 * Each endpoint URL is the server base from AppConfig.ipAddress followed by a PHP script name,
	 * fixed when the class loads.
	 */
	private static final String URL_SHOW_JOBDETAIL = AppConfig.ipAddress
			+ "show_jobdetail.php";
	private static final String URL_INTERVIEW_APPOINTMENT = AppConfig.ipAddress
			+ "apply_interview.php";
	private static final String URL_ADD_TO_FAVORITE = AppConfig.ipAddress
			+ "add_to_favorite.php";
	private static final String URL_GET_INTERVIEWDATETIME = AppConfig.ipAddress
			+ "get_interviewdatetime.php";
	private static final String TAG_SUCCESS = "success";

	private TextView tvbtn_jobdetail_applyforjob, tvbtn_ab_jobdetail_title,
			tvbtn_ab_jobdetail_subtitle, tv_jobdetail_contents_fullname,
			tv_jobdetail_contents_date, tv_jobdetail_contents_time,
			tv_jobdetail_contents_workaddress, tv_jobdetail_contents_position,
			tv_jobdetail_contents_vacancies,
			tv_jobdetail_contents_content_work, tv_jobdetail_contents_age,
			tv_jobdetail_contents_gender, tv_jobdetail_contents_height,
			tv_jobdetail_contents_education, tv_jobdetail_contents_profession,
			tv_jobdetail_contents_experience, tv_jobdetail_contents_shift,
			tv_jobdetail_contents_content_shift,
			tv_jobdetail_contents_noillness, tv_jobdetail_contents_appearance,
			tv_jobdetail_contents_overtime, tv_jobdetail_contents_alphabet,
			tv_jobdetail_contents_math, tv_jobdetail_contents_salary,
			tv_jobdetail_contents_salarydetail, tv_jobdetail_contents_payday,
			tv_jobdetail_contents_welfare, tv_jobdetail_contents_insurance,
			tv_jobdetail_contents_food, tv_jobdetail_contents_accommodation,
			tv_jobdetail_contents_contactwindow,
			tv_jobdetail_contents_contactno, tv_jobdetail_contents_remark,
			tv_jobdetail_contents_interview_material,
			tv_jobdetail_contents_showonmappin;
	private ImageButton imgbtn_navi_home_home, imgbtn_navi_home_search,
			imgbtn_navi_home_settings, imgbtn_havi_home_myfavorite,
			ib_jobdetail_contents_showonmappin;
	private LinearLayout ll_enterpriseinfo_ab_back;
	private ViewFlipper viewFlipper = null;
	private Spinner spinner_jobdetail_interviewdatetime;
	private TextView tv_jobdetail_contents_no_of_interviewer,
			tv_jobdetail_contents_introduction, tv_jobdetail_content_meetingpoint;

	private GestureDetector gestureDetector = null;

	/**
	 * Id echoed back in the server's job detail reply. addToFavorite and applyInterview post this
	 * one, so both depend on showJobDetail having succeeded first.
	 */
	private String schedule_id_get;
	/**
	 * Read from AppController's shared data at the start of showJobDetail and posted by both the
	 * detail request and the slot request.
	 */
	private String schedule_id_out;
	/**
	 * Set in onCreate from AppController only when logged in. The favorite and apply click
	 * handlers overwrite it from the local SQLite user record just before they queue their
	 * requests.
	 */
	private String user_id;

	/**
	 * Coordinate strings from the detail reply, passed unchanged to MapSearch. They stay null
	 * until the detail has loaded.
	 */
	private String latitude;
	private String longitude;

	private SessionManager session;
	private SQLiteHandler db;

	private ProgressDialog pDialog;
	/**
	 * Four parallel arrays, each of length slot count plus one. Index 0 is the spinner prompt with
	 * empty values, and index i holds server slot i-1, so a spinner position indexes all four
	 * directly.
	 */
	private String interviewDateTimeList[];
	private String interview_date_list[];
	private String interview_time_list[];
	private String interview_schedule_id_list[];
	/**
	 * Values posted by applyInterview. The spinner listener sets all three, and showJobDetail also
	 * presets interview_time to the job's own time string.
	 */
	private String interview_date = "11111111", interview_time,
			interview_schedule_id;

	/**
	 * Copied from SessionManager in onCreate. whatButtonToShow tells 0, 1 and 2 apart, while every
	 * other check in this class treats only 1 as logged in.
	 */
	private int isLoggedIn = 0;

	/**
	 * Prefixes most log lines with the runtime class name in brackets.
	 */
	public final String TAG = "[" + getClass().getSimpleName() + "] ";

	/**
	 * Becomes true only when a spinner entry other than the prompt is picked, and nothing here
	 * resets it. It gates the apply button.
	 */
	private Boolean isDateChosen = false;
	private String gDisplayname = "company name";
	/**
	 * Company id from the detail reply. It is used for the image URLs and handed to
	 * EnterpriseIntro through the shared data, and it is null until the detail loads.
	 */
	private String comID4Pix;
	int gImageNumber = 4; // The No.of the image we gonna display
	/**
	 * Sized once from gImageNumber when the instance is built. SetImageUrl and setViewFlipper both
	 * loop to gImageNumber, so the count and the array length must stay equal.
	 */
	String imageUrlString[] = new String[gImageNumber];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_detail);

		// Not cancelable, so the user cannot dismiss it. It stays up until hideDialog runs from
		// the error branch of the detail reply, the slot reply or ConnectError.
		pDialog = new ProgressDialog(this);
		pDialog.setCancelable(false);
		pDialog.setMessage("读取中 ...");

		// When offline, no views are bound, no listeners are attached and no request is made; only
		// the retry/close dialog appears.
		boolean isNetworkConnected = AppController.getInstance()
				.checkNetworkConnected(TAG);
		if (isNetworkConnected) {
			session = new SessionManager(getApplicationContext());
			isLoggedIn = session.isLoggedIn();
			showDialog();
			// The order matters: views must be looked up before setListener attaches handlers to
			// them, and before showJobDetail's callback writes into them.
			setNaviBar();
			setViewComponent();
			setListener();
			showJobDetail();
			// Without a login, user_id stays null here until a click handler reads it from SQLite.
			if (isLoggedIn == 1) {
				user_id = AppController.getInstance()
						.getKuguaUserID(TAG);
			}
		} else {
			NetWorkConfirmDialog();
		}
	}

	/**
	 * Maps the cached login state to the visibility of the favorite subtitle, the apply button and
	 * the slot spinner. A value of 0 shows only the apply button, whose click then leads to login;
	 * 1 shows all three; 2 hides all three. Any other value leaves the hidden state set in
	 * setViewComponent.
	 */
	public void whatButtonToShow() {
		if (isLoggedIn == 0) {
			tvbtn_ab_jobdetail_subtitle.setVisibility(View.INVISIBLE);
			tvbtn_jobdetail_applyforjob.setVisibility(View.VISIBLE);
			spinner_jobdetail_interviewdatetime.setVisibility(View.INVISIBLE);
		} else if (isLoggedIn == 1) {
			tvbtn_ab_jobdetail_subtitle.setVisibility(View.VISIBLE);
			tvbtn_jobdetail_applyforjob.setVisibility(View.VISIBLE);
			spinner_jobdetail_interviewdatetime.setVisibility(View.VISIBLE);
		} else if (isLoggedIn == 2) {
			tvbtn_ab_jobdetail_subtitle.setVisibility(View.INVISIBLE);
			tvbtn_jobdetail_applyforjob.setVisibility(View.INVISIBLE);
			spinner_jobdetail_interviewdatetime.setVisibility(View.INVISIBLE);

		}
	}

	/**
	 * Posts schedule_id_out and, when the reply is good, turns each JSON field into display text.
	 * On success it chains setSpinnerOfDateTime and setViewFlipper. On an error reply it toasts
	 * the server's message, and on malformed JSON or a network failure it leaves through
	 * ConnectError.
	 */
	public void showJobDetail() {
		schedule_id_out = AppController.getInstance().getKuguaData()
				.getSchedule_ID();
		Log.d("==>Log<==", TAG + "schedule_id => " + schedule_id_out);
		StringRequest strReq = new StringRequest(Request.Method.POST,
				URL_SHOW_JOBDETAIL, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("==>Log<==", TAG + "Job Detail: " + response.toString());

						try {
							JSONObject jObj = new JSONObject(response);
							// getBoolean throws when "error" is missing, which lands in the catch
							// below and leaves through ConnectError.
							boolean error = jObj.getBoolean("error");
							Log.d("==>Log<==", TAG + "isLoggedIn " + isLoggedIn);
							// Check for error node in json
							if (!error) {
								// Every key read below is required. A missing one throws
								// JSONException, and the whole screen is abandoned through
								// ConnectError.
								JSONObject job = jObj.getJSONObject("jobdetail");

								// prepare variables
								schedule_id_get = job.getString("schedule_id");
								String fullname = job.getString("fullname");
								gDisplayname = job.getString("displayname");
								comID4Pix = job.getString("com_id"); // used to build the
																		// image urls under
																		// ServerImagePath
								SetImageUrl(comID4Pix);
								String date = job.getString("date_start") + " ~ " + job.getString("date_end");
								String time = job.getString("time");
								String meetingpoint = job.getString("location");
								String workaddress = job.getString("workaddress");
								String position = job.getString("position");
								String vacancies = job.getString("vacancies");
								String content_work = job.getString("content_work");
								String age_min = job.getString("age_min");
								String age_max = job.getString("age_max");
								String gender = job.getString("gender");
								String height_min = job.getString("height_min");
								String height_max = job.getString("height_max");
								String education = job.getString("education");
								String profession = job.getString("profession");
								String experience = job.getString("experience");
								String shift = job.getString("shift");
								String content_shift = job
										.getString("content_shift");
								String noillness = job.getString("noillness");
								String appearance = job.getString("appearance");
								String overtime = job.getString("overtime");
								String alphabet = job.getString("alphabet");
								String math = job.getString("math");
								String salary_min = job.getString("salary_min");
								String salary_max = job.getString("salary_max");
								String salary_detail = job.getString("salary_detail");
								// Wraps the day number in a monthly phrase, e.g. "15" becomes
								// "每月15日".
								String payday = "每月"+job.getString("payday")+"日";
								String welfare = job.getString("welfare");
								String insurance = job.getString("insurance");
								String food = job.getString("food");
								String stay = job.getString("stay");
								String contactwindow = job.getString("contactwindow");
								String no_of_interviewer = job.getString("no_of_interviewer");
								String contactno = "";
								// Logged-in users get the full number. Others get the first six
								// characters plus a masked suffix, e.g. "12345678901" becomes
								// "123456****** (注册登入后显示)". A number of one to five characters
								// shows as empty, because length > 5 is what makes substring(0, 6)
								// in range.
								if (isLoggedIn == 1) {
									contactno = job.getString("contactno");
								} else {
									// Show first 6 on non-login status
									if (!job.getString("contactno").equals("")
											&& job.getString("contactno").length() > 5) {
										contactno = job.getString("contactno").substring(0,
												6)
												+ "****** (注册登入后显示)";
									} else {
										contactno = "";
									}
								}
								String remark = job.getString("remark");
								String interview_material = job.getString("materials");
								String created_at = job.getString("created_at");
								String updated_at = job.getString("updated_at");
								// Stored in fields, not views, so showOnMap can pass them to
								// MapSearch later.
								latitude = job.getString("latitude");
								longitude = job.getString("longitude");

								Log.d("==>Log<==", TAG + "Job detail = " + schedule_id_get
										+ fullname + gDisplayname + date + time + workaddress + vacancies + "gender: "+gender);

								// Set up views
								tv_jobdetail_contents_fullname.setText(fullname);
								tv_jobdetail_contents_date.setText(date);
								tv_jobdetail_contents_time.setText(time);
								// Presets interview_time to the job's time. A spinner pick later
								// replaces it with the slot's own time.
								interview_time = time;
								tv_jobdetail_contents_workaddress.setText(workaddress);
								tv_jobdetail_contents_position.setText(position);
								tv_jobdetail_contents_vacancies.setText(vacancies);
								tv_jobdetail_contents_content_work.setText(content_work);
								// The "no restriction" text appears only when both bounds are "0".
								// Otherwise the bounds are joined, e.g. "18" and "35" become "18 ~
								// 35", and a single zero still prints, as in "0 ~ 35".
								if (age_min.equals("0") && age_max.equals("0")) {
									tv_jobdetail_contents_age.setText("不限");
								} else {
									tv_jobdetail_contents_age
											.setText(age_min + " ~ " + age_max);
								}
								// "2" and "1" have their own labels. Every other value, including
								// an empty string, falls to the last label.
								if (gender.equals("2")) {
									gender = "不限";
								} else if (gender.equals("1")) {
									gender = "男性";
								} else {
									gender = "女性";
								}
								tv_jobdetail_contents_gender.setText(gender);

								String height;
								// Same rule as age but joined with " - ", e.g. "160" and "180"
								// become "160 - 180".
								if (height_min.equals("0") && height_max.equals("0")) {
									height = "不限";
								} else {
									height = height_min + " - " + height_max;
								}

								tv_jobdetail_contents_height.setText(height);
								tv_jobdetail_contents_education.setText(education);
								tv_jobdetail_contents_profession.setText(profession);
								tv_jobdetail_contents_experience.setText(experience);
								tv_jobdetail_contents_shift.setText(shift);
								tv_jobdetail_contents_content_shift.setText(content_shift);

								// These five flags use "0" for no restriction. Any other value
								// shows one fixed requirement sentence, not the value itself.
								if (noillness.equals("0")) {
									tv_jobdetail_contents_noillness.setText("不限");
								} else {
									tv_jobdetail_contents_noillness
											.setText("无传染性疾病、无犯罪记录、无纹身烟疤、无色盲色弱、视力0.8以上（可佩戴眼镜）");
								}
								if (appearance.equals("0")) {
									tv_jobdetail_contents_appearance.setText("不限");
								} else {
									tv_jobdetail_contents_appearance
											.setText("男生不能留长发、染黄/红发、打耳钉");
								}
								if (overtime.equals("0")) {
									tv_jobdetail_contents_overtime.setText("不限");
								} else {
									tv_jobdetail_contents_overtime.setText("能配合加班、能配合轮班");
								}
								if (alphabet.equals("0")) {
									tv_jobdetail_contents_alphabet.setText("不限");
								} else {
									tv_jobdetail_contents_alphabet.setText("能默写26个英文字母");
								}
								if (math.equals("0")) {
									tv_jobdetail_contents_math.setText("不限");
								} else {
									tv_jobdetail_contents_math.setText("能做简单的加减乘除");
								}

								// Both "0" shows the negotiable text. Otherwise each bound gets a
								// currency sign, e.g. "3000" and "5000" become "¥3000 ~ ¥5000".
								if (salary_min.equals("0") && salary_max.equals("0")) {
									tv_jobdetail_contents_salary.setText("面议");
								} else {
									tv_jobdetail_contents_salary
											.setText("¥" + salary_min + " ~ " + "¥"
													+ salary_max);
								}

								tv_jobdetail_contents_salarydetail
										.setText(salary_detail);
								tv_jobdetail_contents_payday.setText(payday);
								tv_jobdetail_contents_welfare.setText(welfare);
								tv_jobdetail_contents_insurance.setText(insurance);
								tv_jobdetail_contents_food.setText(food);
								tv_jobdetail_contents_accommodation.setText(stay);
								// For anyone not logged in, a non-empty contact name is replaced
								// entirely by the masked text rather than partly shown as the
								// number is.
								if (isLoggedIn != 1
										&& !contactwindow.equals("") && contactwindow
												.length() > 0) {
									contactwindow = "****** (注册登入后显示)";
								}
								tv_jobdetail_contents_contactwindow
										.setText(contactwindow);
								tv_jobdetail_contents_contactno.setText(contactno);
								tv_jobdetail_content_meetingpoint.setText(meetingpoint);
								tv_jobdetail_contents_remark.setText(remark);
								tv_jobdetail_contents_interview_material
										.setText(interview_material);
								tv_jobdetail_contents_introduction.setText("点击查看公司简介");
								tvbtn_ab_jobdetail_title.setText(gDisplayname);
								// Wraps the applicant count in a sentence, e.g. "7" becomes
								// "已有7人申请面试".
								tv_jobdetail_contents_no_of_interviewer
										.setText("已有" + no_of_interviewer + "人申请面试");

								// The slot request is chained only after a successful detail load,
								// so the views are already filled. setViewFlipper then builds the
								// carousel from the URLs that SetImageUrl filled a few lines
								// earlier.
								setSpinnerOfDateTime();
								setViewFlipper();

							} else {
								// Error in login. Get the error message
								String errorMsg = jObj
										.getString("error_msg");
								Log.d("==>Log<==", TAG + "Login error ===> "
										+ errorMsg);
								// This branch closes the dialog itself because no slot request
								// follows an error reply; the activity stays open with empty
								// fields.
								hideDialog();
								Toast.makeText(getApplicationContext(),
										errorMsg, Toast.LENGTH_LONG).show();
							}

							// Runs after both success and error replies. The slot reply arrives
							// later and can hide the apply button and spinner again.
							whatButtonToShow();

						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed reply or a missing key sends the user back to Home and
							// finishes this screen.
							ConnectError();
							Log.e("==>Log<==", TAG
									+ "in showJobDetail JSONException ErrorResponse " + e.getMessage());
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("==>Log<==", TAG + "in showJobDetail ErrorResponse");
						// Any Volley failure, such as a timeout or an HTTP error, takes the same
						// exit to Home.
						ConnectError();
						VolleyLog.d("==>Log<==", TAG + "Error: " + error.getMessage());
					}
				}) {

			// Volley calls this when it builds the request body. addressShow is "1" only for a
			// logged-in user, asking the server to include the address.
			@Override
			protected Map<String, String> getParams() {
				// Posting parameters to show_jobdetail url
				Map<String, String> params = new HashMap<String, String>();

				String addressShow = "0";

				if (isLoggedIn == 1) {
					addressShow = "1";
				}
				Log.d("WTDBG", TAG + "addressShow = " + addressShow);
				params.put("schedule_id", schedule_id_out);
				params.put("addressShow", addressShow);

				return params;

			}

			// Decodes the body as UTF-8 whatever charset the response headers give. Java requires
			// every platform to support UTF-8, so the catch does not fire in practice.
			@Override
			protected Response<String> parseNetworkResponse(
					NetworkResponse response) {
				String utf8String = null;
				try {
					utf8String = new String(response.data, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return Response.success(utf8String,
						HttpHeaderParser.parseCacheHeaders(response));
			}
		};

		// Queued with a null tag; the reply is handled by the listeners above.
		AppController.getInstance().addToRequestQueue(strReq, null);
	}

	/**
	 * Fetches the interview slots for schedule_id_out and fills the spinner with a prompt followed
	 * by one labelled entry per slot. An "error" reply hides the apply button and spinner. Parse
	 * problems in the reply or in a slot date end in ConnectError.
	 */
	public void setSpinnerOfDateTime() {
		Log.d("==>Log<==", TAG + "Enter setSpinnerOfDateTime. schedule_id_out = "
				+ schedule_id_out);
		// Posting parameters to server
		StringRequest objRequest = new StringRequest(Request.Method.POST,
				URL_GET_INTERVIEWDATETIME, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d("==>Log<==", TAG + "in setSpinnerOfDateTime onResponse");

						try {
							JSONObject jsonObject = new JSONObject(response);
							// On this endpoint error = true means there are no slots, handled in
							// the last else branch below.
							boolean error = jsonObject.getBoolean("error");
							String message = jsonObject.getString("message");
							Log.e(TAG2, TAG + "message = " + message);

							if (!error) {
								// if data exists
								int success = jsonObject.getInt("success");
								Log.e(TAG2, TAG + "into success2 = " + success);

								if (success == 1) {
									try {
										JSONArray jArray = jsonObject
												.getJSONArray("interview_schedule_list");

										// Each array is one longer than the slot list to leave
										// room for the prompt at index 0. With two slots, for
										// example, every array has length 3.
										interviewDateTimeList = new String[jArray
												.length() + 1];
										interview_date_list = new String[jArray
												.length() + 1];
										interview_time_list = new String[jArray
												.length() + 1];
										interview_schedule_id_list = new String[jArray
												.length() + 1];

										interviewDateTimeList[0] = "请点此选定面试日期";
										interview_date_list[0] = "";
										interview_time_list[0] = "";
										interview_schedule_id_list[0] = "";

										ArrayAdapter adapter_date = new ArrayAdapter(
												JobDetail.this,
												android.R.layout.simple_list_item_1,
												interviewDateTimeList);

										if (jArray.length() > 0) {

											// Runs i from 1 to jArray.length() inclusive and reads
											// slot i-1. With two slots, i = 1 reads slot 0 and i =
											// 2 reads slot 1.
											for (int i = 1; jArray.length() + 1 > i; i++) {
												JSONObject obj = jArray
														.getJSONObject(i - 1);
												String sDate = obj
														.getString("interview_date");
												String sTime = obj
														.getString("interview_time");
												String sInterviewScheduleId = obj
														.getString("interview_schedule_id");

												// "E": day in week
												SimpleDateFormat sdf = new SimpleDateFormat(
														"yyyy-MM-dd");
												// sDate must look like yyyy-MM-dd, or parse throws
												// ParseException and the user is sent Home. The "E"
												// pattern then gives the short weekday name in the
												// device's default locale.
												Date date = sdf.parse(sDate);
												SimpleDateFormat sdf2 = new SimpleDateFormat(
														"E");
												String sDayOfWeek = sdf2
														.format(date);
												// The label has the form " date (weekday) time ",
												// with a space at each end. The spinner shows it,
												// while the raw date, time and id go into the
												// parallel arrays.
												interviewDateTimeList[i] = " "
														+ sDate + " ("
														+ sDayOfWeek + ") "
														+ sTime + " ";
												interview_date_list[i] = sDate;
												interview_time_list[i] = sTime;
												interview_schedule_id_list[i] = sInterviewScheduleId;

											}

											// The adapter is set only after the loop has filled
											// interviewDateTimeList. Selecting position 0 fires
											// the listener with position 0, which it ignores, so
											// isDateChosen stays false until the user picks a real
											// slot.
											spinner_jobdetail_interviewdatetime.setAdapter(adapter_date);
											spinner_jobdetail_interviewdatetime.setSelection(0, true);

										} else {
											// With an empty list the spinner never gets an
											// adapter. The apply button stays usable but cannot
											// pass the isDateChosen check.
											Log.e(TAG2, TAG + "into jArray.length()  <= 0");

										}
										// The progress dialog from onCreate is closed here, once
										// the interview slots have loaded, not after the job
										// detail. It also closes in the no-data and success-not-1
										// branches and in ConnectError.
										hideDialog();
									} catch (JSONException e) {
										e.printStackTrace();
										Log.e(TAG2, TAG + "into JSONException catch " + e.getMessage());
										ConnectError();
									} catch (ParseException e) {
										e.printStackTrace();
										Log.e(TAG2, TAG + "into ParseException catch " + e.getMessage());
										ConnectError();
									}
								} else {
									// A success value other than 1 just closes the dialog, leaving
									// the spinner without entries.
									Log.e(TAG2, TAG + "into success = " + success);
									hideDialog();
								}
							} else {
								Log.e(TAG2, TAG + "into setSpinnerOfDateTime NoData");

								// No slots: the apply controls are hidden even if whatButtonToShow
								// showed them moments earlier.
								tvbtn_jobdetail_applyforjob
										.setVisibility(View.INVISIBLE);
								spinner_jobdetail_interviewdatetime
										.setVisibility(View.INVISIBLE);
								hideDialog();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Log.e(TAG2, TAG + "into jsonObject catch" + e.getMessage());
							ConnectError();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("==>Log<==", TAG + "in setSpinnerOfDateTime ErrorResponse");
						VolleyLog.d("==>Log<==", TAG + "Error: " + error.getMessage());
						ConnectError();
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				// Posting parameters to get_interviewdatetime url
				Log.d("==>Log<==", TAG + "getParams. schedule_id_out = "
						+ schedule_id_out);
				Map<String, String> params = new HashMap<String, String>();
				// Reads schedule_id_out when the body is built; it was set by showJobDetail before
				// this request was created.
				params.put("schedule_id", schedule_id_out);

				return params;
			}

			@Override
			protected Response<String> parseNetworkResponse(
					NetworkResponse response) {
				String utf8String = null;
				try {
					utf8String = new String(response.data, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return Response.success(utf8String,
						HttpHeaderParser.parseCacheHeaders(response));
			}
		};
		// Adding request to the queue
		AppController.getInstance().addToRequestQueue(objRequest, null);

	}

	/**
	 * Looks up every view this class writes to. It must run before setListener and before any
	 * reply arrives, because those dereference these fields. It ends by hiding the three action
	 * controls until whatButtonToShow decides.
	 */
	public void setViewComponent() {

		viewFlipper = (ViewFlipper) this.findViewById(R.id.viewFlipper2);
		ll_enterpriseinfo_ab_back = (LinearLayout) findViewById(R.id.ll_enterpriseinfo_ab_back);
		tvbtn_jobdetail_applyforjob = (TextView) findViewById(R.id.tvbtn_jobdetail_applyforjob);
		tvbtn_ab_jobdetail_title = (TextView) findViewById(R.id.tvbtn_ab_jobdetail_title);
		tvbtn_ab_jobdetail_subtitle = (TextView) findViewById(R.id.tvbtn_ab_jobdetail_subtitle);

		// setting text
		tv_jobdetail_contents_fullname = (TextView) findViewById(R.id.tv_jobdetail_contents_fullname);
		tv_jobdetail_contents_date = (TextView) findViewById(R.id.tv_jobdetail_contents_date);
		tv_jobdetail_contents_time = (TextView) findViewById(R.id.tv_jobdetail_contents_time);
		tv_jobdetail_contents_workaddress = (TextView) findViewById(R.id.tv_jobdetail_contents_workaddress);
		tv_jobdetail_contents_position = (TextView) findViewById(R.id.tv_jobdetail_contents_position);
		tv_jobdetail_contents_vacancies = (TextView) findViewById(R.id.tv_jobdetail_contents_vacancies);
		tv_jobdetail_contents_content_work = (TextView) findViewById(R.id.tv_jobdetail_contents_work_content);
		tv_jobdetail_contents_age = (TextView) findViewById(R.id.tv_jobdetail_contents_age);
		tv_jobdetail_contents_gender = (TextView) findViewById(R.id.tv_jobdetail_contents_gender);
		tv_jobdetail_contents_height = (TextView) findViewById(R.id.tv_jobdetail_contents_height);
		tv_jobdetail_contents_education = (TextView) findViewById(R.id.tv_jobdetail_contents_education);
		tv_jobdetail_contents_profession = (TextView) findViewById(R.id.tv_jobdetail_contents_profession);
		tv_jobdetail_contents_experience = (TextView) findViewById(R.id.tv_jobdetail_contents_experience);
		tv_jobdetail_contents_shift = (TextView) findViewById(R.id.tv_jobdetail_contents_shift);
		tv_jobdetail_contents_content_shift = (TextView) findViewById(R.id.tv_jobdetail_contents_content_shift);
		tv_jobdetail_contents_noillness = (TextView) findViewById(R.id.tv_jobdetail_contents_noillness);
		tv_jobdetail_contents_appearance = (TextView) findViewById(R.id.tv_jobdetail_contents_appearance);
		tv_jobdetail_contents_overtime = (TextView) findViewById(R.id.tv_jobdetail_contents_overtime);
		tv_jobdetail_contents_alphabet = (TextView) findViewById(R.id.tv_jobdetail_contents_alphabet);
		tv_jobdetail_contents_math = (TextView) findViewById(R.id.tv_jobdetail_contents_math);
		tv_jobdetail_contents_salary = (TextView) findViewById(R.id.tv_jobdetail_contents_salary);
		tv_jobdetail_contents_salarydetail = (TextView) findViewById(R.id.tv_jobdetail_contents_salarydetail);
		tv_jobdetail_contents_payday = (TextView) findViewById(R.id.tv_jobdetail_contents_payday);
		tv_jobdetail_contents_welfare = (TextView) findViewById(R.id.tv_jobdetail_contents_welfare);
		tv_jobdetail_contents_insurance = (TextView) findViewById(R.id.tv_jobdetail_contents_insurance);
		tv_jobdetail_contents_food = (TextView) findViewById(R.id.tv_jobdetail_contents_food);
		tv_jobdetail_contents_accommodation = (TextView) findViewById(R.id.tv_jobdetail_contents_accommodation);
		tv_jobdetail_contents_contactwindow = (TextView) findViewById(R.id.tv_jobdetail_contents_contactwindow);
		tv_jobdetail_contents_contactno = (TextView) findViewById(R.id.tv_jobdetail_contents_contactno);
		tv_jobdetail_contents_remark = (TextView) findViewById(R.id.tv_jobdetail_contents_remark);
		tv_jobdetail_contents_interview_material = (TextView) findViewById(R.id.tv_jobdetail_contents_interview_material);
		tv_jobdetail_contents_showonmappin = (TextView) findViewById(R.id.tv_jobdetail_contents_showonmappin);
		ib_jobdetail_contents_showonmappin = (ImageButton) findViewById(R.id.ib_jobdetail_contents_showonmappin);

		tv_jobdetail_contents_no_of_interviewer = (TextView) findViewById(R.id.tv_jobdetail_contents_no_of_interviewer);
		tv_jobdetail_contents_introduction = (TextView) findViewById(R.id.tv_jobdetail_contents_introduction);
		tv_jobdetail_content_meetingpoint = (TextView) findViewById(R.id.tv_jobdetail_content_meetingpoint);


		// Spinner
		spinner_jobdetail_interviewdatetime = (Spinner) findViewById(R.id.spinner_jobdetail_interviewdatetime);

		tvbtn_ab_jobdetail_subtitle.setVisibility(View.INVISIBLE);
		tvbtn_jobdetail_applyforjob.setVisibility(View.INVISIBLE);
		spinner_jobdetail_interviewdatetime.setVisibility(View.INVISIBLE);
	}

	/**
	 * Wires the back area, the favorite, apply and company links, the fling gesture, the map links
	 * and the slot spinner. Each login-gated handler re-reads SessionManager at click time instead
	 * of the cached isLoggedIn, so a login made on LoginPage counts once the user returns.
	 */
	public void setListener() {
		ll_enterpriseinfo_ab_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();

			}
		});

		tvbtn_ab_jobdetail_subtitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean isLoggedIn = session.isLoggedIn() == 1;
				if (isLoggedIn) {
					Log.d("==>Log<==", TAG + "In AddToFavorite click listener.");

					// user_id comes from the local SQLite user record. If the map has no "user_id"
					// entry, get returns null and that null is what gets posted.
					db = new SQLiteHandler(getApplicationContext());
					HashMap<String, String> user = db.getUserDetails();
					Log.d("==>Log<==", "[" + TAG + "]In AddToFavorite click listener. user ==>" + user.toString());
					user_id = user.get("user_id");

					// The request is only queued before the activity leaves, so its reply is
					// toasted through the application context after this screen may already be
					// gone.
					addToFavorite();
					onBackPressed();
				} else {
					Toast.makeText(JobDetail.this, "请先注册登入", Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent(JobDetail.this, LoginPage.class);
					startActivity(intent);
				}

			}
		});

		tvbtn_jobdetail_applyforjob.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean isLoggedIn = session.isLoggedIn() == 1;
				if (isLoggedIn) {
					// Booking needs a real slot chosen in the spinner. Without one only a toast
					// appears and nothing is sent.
					if (isDateChosen) {
						Log.d("==>Log<==", TAG + "In isLoggedIn, ready to launch applyInterview().");

						db = new SQLiteHandler(getApplicationContext());
						HashMap<String, String> user = db.getUserDetails();
						Log.d("==>Log<==", "[" + TAG + "]user ==>"
								+ user.toString());
						user_id = user.get("user_id");
						applyInterview();

						// Leaves right after queuing, as the favorite handler does; the result
						// arrives only as a toast.
						onBackPressed();
					} else {
						Toast.makeText(JobDetail.this, "请先设定面试日期",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(JobDetail.this, "请先注册登入", Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent(JobDetail.this, LoginPage.class);
					startActivity(intent);
				}

			}
		});

		// The company name, the introduction link and the title bar all open EnterpriseIntro the
		// same way. Each stores user_id and comID4Pix in AppController's shared data, then starts
		// the screen with REORDER_TO_FRONT so an existing instance is brought forward. comID4Pix
		// is null if the detail has not loaded yet.
		tv_jobdetail_contents_fullname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				boolean isLoggedIn = session.isLoggedIn() == 1;
				if (isLoggedIn) {
					Log.d("==>Log<==", TAG + "In tv_jobdetail_contents_fullname click listener.");
					Intent intentToEnterpriseIntro = new Intent(JobDetail.this,
							EnterpriseIntro.class);
					AppController.getInstance().getKuguaData()
							.setUserID(user_id);
					AppController.getInstance().getKuguaData()
							.setComID(comID4Pix);

					intentToEnterpriseIntro.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intentToEnterpriseIntro);
				} else {
					Toast.makeText(JobDetail.this, "请先注册登入", Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent(JobDetail.this, LoginPage.class);
					startActivity(intent);
				}

			}
		});

		tv_jobdetail_contents_introduction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				boolean isLoggedIn = session.isLoggedIn() == 1;
				if (isLoggedIn) {
					Log.d("==>Log<==", TAG + "In tv_jobdetail_contents_fullname click listener.");
					Intent intentToEnterpriseIntro = new Intent(JobDetail.this,
							EnterpriseIntro.class);
					AppController.getInstance().getKuguaData()
							.setUserID(user_id);
					AppController.getInstance().getKuguaData()
							.setComID(comID4Pix);

					intentToEnterpriseIntro.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intentToEnterpriseIntro);
				} else {
					Toast.makeText(JobDetail.this, "请先注册登入", Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent(JobDetail.this, LoginPage.class);
					startActivity(intent);
				}

			}
		});

		tvbtn_ab_jobdetail_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				boolean isLoggedIn = session.isLoggedIn() == 1;
				if (isLoggedIn) {
					Log.d("==>Log<==", TAG + "In tv_jobdetail_contents_fullname click listener.");
					Intent intentToEnterpriseIntro = new Intent(JobDetail.this,
							EnterpriseIntro.class);
					AppController.getInstance().getKuguaData()
							.setUserID(user_id);
					AppController.getInstance().getKuguaData()
							.setComID(comID4Pix);

					intentToEnterpriseIntro.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intentToEnterpriseIntro);
				} else {
					Toast.makeText(JobDetail.this, "请先注册登入", Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent(JobDetail.this, LoginPage.class);
					startActivity(intent);
				}

			}
		});

		
		// 公司介绍.onTouch

		gestureDetector = new GestureDetector(this,
				new GestureDetector.OnGestureListener() {
					// Only onFling acts; the other callbacks return false or do nothing. Events
					// reach this detector from dispatchTouchEvent and from the carousel's touch
					// listener.
					@Override
					public boolean onDown(MotionEvent e) {
						return false;
					}

					@Override
					public void onShowPress(MotionEvent e) {
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						return false;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
											float distanceX, float distanceY) {
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {

					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
										   float velocityX, float velocityY) {

						// Horizontal travel above 120 px decides the direction. For example, start
						// x 100 and end x 260 gives 160, which shows the previous image with the
						// push-right animations, while a travel of -130 shows the next image with
						// the push-left ones.
						if (e2.getX() - e1.getX() > 120) {
							// toRight
							// e1 是开始滑动的事件， e2是滑动结束的事件。
							Animation inAnim = AnimationUtils
									.loadAnimation(JobDetail.this,
											R.anim.push_right_in);
							Animation outAnim = AnimationUtils
									.loadAnimation(JobDetail.this,
											R.anim.push_right_out);

							viewFlipper.setInAnimation(inAnim);
							viewFlipper.setOutAnimation(outAnim);
							viewFlipper.showPrevious();
						} else if (e2.getX() - e1.getX() < -120) {
							// toLeft
							// e1 是开始滑动的事件， e2是滑动结束的事件。
							Animation inAnim = AnimationUtils
									.loadAnimation(JobDetail.this,
											R.anim.push_left_in);
							Animation outAnim = AnimationUtils
									.loadAnimation(JobDetail.this,
											R.anim.push_left_out);

							viewFlipper.setInAnimation(inAnim);
							viewFlipper.setOutAnimation(outAnim);
							viewFlipper.showNext();
						} else if (velocityY < 0 && e2.getY() - e1.getY() > 0) {
							boolean isLoggedIn = session.isLoggedIn() == 1;
							if (isLoggedIn) {
								// goto enterpriseInfo page
								Intent intentToEnterpriseIntro = new Intent(
										JobDetail.this, EnterpriseIntro.class);
								AppController.getInstance().getKuguaData()
										.setUserID(user_id);
								AppController.getInstance().getKuguaData()
										.setComID(comID4Pix);

								intentToEnterpriseIntro.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intentToEnterpriseIntro);
							} else {
								Toast.makeText(JobDetail.this, "请先注册登入", Toast.LENGTH_SHORT)
										.show();
								Intent intent = new Intent(JobDetail.this,
										LoginPage.class);
								startActivity(intent);
							}
						}
						// Returns true for every fling, including ones that match no branch.
						return true;
					}

				});

		// The address text, the pin button and the pin label all lead to the same showOnMap call.
		tv_jobdetail_contents_workaddress
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						showOnMap();
					}
				});
		ib_jobdetail_contents_showonmappin
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						showOnMap();
					}
				});
		tv_jobdetail_contents_showonmappin
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						showOnMap();
					}
				});

		// The selected position indexes the four parallel arrays directly. Position 0, the prompt,
		// is ignored, so choosing the prompt after a real slot keeps the earlier choice and
		// isDateChosen stays true.
		spinner_jobdetail_interviewdatetime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
											   View view, int position, long id) {

						// If not first item
						if (position != 0) {
							interview_schedule_id = interview_schedule_id_list[position];
							interview_date = interview_date_list[position];
							interview_time = interview_time_list[position];
							isDateChosen = true;
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

	}

	/**
	 * Passes the coordinate strings as extras, null if the detail has not loaded, and sets the
	 * shared fromJobDetail flag before starting MapSearch with REORDER_TO_FRONT.
	 */
	public void showOnMap() {
		Intent intent = new Intent(this, MapSearch.class);
		Bundle bundle = new Bundle();
		bundle.putString("latitude", latitude);
		bundle.putString("longitude", longitude);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		AppController.getInstance().getKuguaData().setFromJobDetail(true);
		startActivity(intent);
	}

	/**
	 * Posts schedule_id_get and user_id, and returns true as soon as the request is queued. The
	 * outcome only reaches the user as a toast, and a bad reply or network failure goes through
	 * ConnectError.
	 */
	public boolean addToFavorite() {
		StringRequest strRequest = new StringRequest(Request.Method.POST,
				URL_ADD_TO_FAVORITE, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jObj = new JSONObject(response);
							boolean error = jObj.getBoolean("error");

							// Check for error node in json
							if (!error) {

								Toast.makeText(getApplicationContext(),
										"加入您的收藏", Toast.LENGTH_LONG).show();

							} else {
								// Error in adding to Favorite. Probably already
								// exist
								Toast.makeText(getApplicationContext(),
										"已存在您的收藏", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e(TAG2, TAG
									+ "into addToFavorite JSONException catch " + e.getMessage());
							ConnectError();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("==>Log<==", TAG + "in addToFavorite ErrorResponse");
						ConnectError();
						VolleyLog.d("==>Log<==", TAG + "Error: " + error.getMessage());
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				// Posting parameters to add_to_favorite url
				Log.d("==>Log<==", TAG + "In addToFavorite => getParams. schedule_id: "
						+ schedule_id_get + " user_id: " + user_id);
				Map<String, String> params = new HashMap<String, String>();
				// Both values are read when Volley builds the body, so they are the ones set just
				// before by the click handler.
				params.put("schedule_id", schedule_id_get);
				params.put("user_id", user_id);

				return params;
			}

		};

		AppController.getInstance().addToRequestQueue(strRequest, null);
		return true;
	}

	/**
	 * Posts the booking with the chosen slot and returns true once it is queued. The reply's error
	 * flag and request_status choose the toast. On success the booked slot is saved in
	 * AppController and a notification broadcast is sent.
	 */
	public boolean applyInterview() {
		StringRequest strRequest = new StringRequest(Request.Method.POST,
				URL_INTERVIEW_APPOINTMENT, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jObj = new JSONObject(response);
							Log.d("==>Log<==", TAG + "In JobDetail - applyInterview ==> jObj = " + jObj.toString());
							boolean error = jObj.getBoolean("error");
							// request_status is read even on success. If it is missing, getInt
							// throws and the user is sent Home.
							int request_status = jObj
									.getInt("request_status");

							Log.w(TAG2, TAG + "in applyInterview  error = " + error);
							Log.w(TAG2, TAG + "in applyInterview  request_status = "
									+ request_status);
							// Check for error node in json
							if (!error) {
								// repeat applying not occur
								Toast.makeText(getApplicationContext(),
										"预约面试成功", Toast.LENGTH_LONG).show();

								String interview_schecule_id = jObj
										.getString("interview_schedule_id");
								// This local interview_date shadows the field, so the field keeps
								// the spinner's value while the server's date goes to
								// AppController.
								String interview_date = jObj
										.getString("interview_date");
								Log.w(TAG2, TAG + "in applyInterview  interview_schecule_id = "
										+ interview_schecule_id);
								Log.w(TAG2, TAG + "in applyInterview  interview_date = "
										+ interview_date);

								// Stores the server's date and slot id together with the company
								// display name taken from the detail reply.
								AppController
										.getInstance()
										.setInterviewData(interview_date,
												interview_schecule_id, gDisplayname);

								// The broadcast is sent only after the interview data is stored,
								// and the intent itself carries no extras.
								KuguasendInterviewNotifictionto();

							} else {
								// Error in applying Interview. Probably already
								// applied
								if (request_status == 1) {
									Toast.makeText(getApplicationContext(),
											"您已经预约过本项工作", Toast.LENGTH_LONG).show();
								} else if (request_status == 2) {
									Toast.makeText(getApplicationContext(),
											"您在该时段已预约面试", Toast.LENGTH_LONG).show();
								} else if (request_status == 3) {
									Log.d("WTDBG", TAG
											+ "applyInterview parameter not enough!!");
								} else if (request_status == 4) {
									Log.d("WTDBG", TAG + "超过时限申请!!!!");
									String error_message = "亲，很抱歉，面试前一日报名截止时间为下午三点钟（需预留作业时间），"
											+ "麻烦亲报名下一梯次，谢谢配合！";
									Log.e(TAG2, TAG + error_message);

									Toast.makeText(getApplicationContext(),
											error_message, Toast.LENGTH_LONG)
											.show();
								} else {
									Log.d("WTDBG", TAG
											+ "applyInterview some error!!");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e(TAG2, TAG
									+ "into applyInterview JSONException catch " + e.getMessage());
							ConnectError();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("==>Log<==", TAG + "in applyInterview ErrorResponse");
						ConnectError();
						VolleyLog.d("==>Log<==", TAG + "Error: " + error.getMessage());
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				// Posting parameters to apply_interview url
				Log.d("==>Log<==", TAG + "In getParams. schedule_id: "
						+ schedule_id_get + "interview_schedule_id"
						+ interview_schedule_id + " user_id: " + user_id
						+ " interview_date: " + interview_date
						+ " interview_time: " + interview_time);
				Map<String, String> params = new HashMap<String, String>();
				// All five values are read when the body is built. schedule_id_get comes from the
				// detail reply and the other interview fields from the spinner.
				params.put("schedule_id", schedule_id_get);
				params.put("interview_schedule_id", interview_schedule_id);
				params.put("user_id", user_id);
				params.put("interview_date", interview_date);
				params.put("interview_time", interview_time);

				return params;
			}

		};

		AppController.getInstance().addToRequestQueue(strRequest, null);
		return true;
	}

	/**
	 * Feeds every touch to the gesture detector first and ignores its result, then dispatches
	 * normally, so a fling anywhere on the screen is seen while child views still get their
	 * events.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Builds one ImageView per URL in imageUrlString, starts automatic flipping and stops it on
	 * the first touch. Each call appends new views, and the only caller is the success path of
	 * showJobDetail.
	 */
	public void setViewFlipper(){
		Log.d("WTDBG", TAG+"into setViewFlipper");

		for (int i = 0; i < gImageNumber; i++) {

			// Create each image view dynamically and load its image from the url
			ImageView iv = new ImageView(this);
			// default_big is the placeholder drawable. The cache age 1000L*60*60 is 3,600,000 ms,
			// which is one hour, and the L makes the product a long.
			UrlImageViewHelper.setUrlDrawable(iv, imageUrlString[i], R.drawable.default_big, 1000L*60*60, new UrlImageViewCallback(){
				@Override
				public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
					Log.d("WTDBG", TAG+"onLoaded image url = "+url+" boolean = "+loadedFromCache);
				}
			});
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			viewFlipper.addView(iv);
		}

		// Flips every 3000 ms, starting right away if the flipper is not already running.
		viewFlipper.setAutoStart(true);
		viewFlipper.setFlipInterval(3000);
		if (viewFlipper.isAutoStart() && !viewFlipper.isFlipping()) {
			viewFlipper.startFlipping();
		}

		// The first touch on the carousel stops auto flipping and turns off auto start, then hands
		// the event to the gesture detector so swipes still page through the images.
		viewFlipper.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				viewFlipper.stopFlipping();
				viewFlipper.setAutoStart(false);

				return gestureDetector.onTouchEvent(event);
			}
		});

		Log.d("WTDBG", TAG+"Leave setViewFlipper");
	}


	/**
	 * Each of the four bottom buttons starts a new activity without flags. The settings button
	 * opens LoginPage.
	 */
	public void setNaviBar() {
		imgbtn_navi_home_home = (ImageButton) findViewById(R.id.imgbtn_navi_home_home);
		imgbtn_navi_home_search = (ImageButton) findViewById(R.id.imgbtn_navi_home_search);
		imgbtn_navi_home_settings = (ImageButton) findViewById(R.id.imgbtn_navi_home_settings);
		imgbtn_havi_home_myfavorite = (ImageButton) findViewById(R.id.imgbtn_navi_home_myfavorite);

		imgbtn_navi_home_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent int_navi_home = new Intent(JobDetail.this, Home.class);
				startActivity(int_navi_home);
			}
		});

		imgbtn_navi_home_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent int_navi_search = new Intent(JobDetail.this, SearchPage.class);
				startActivity(int_navi_search);
			}
		});

		imgbtn_havi_home_myfavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent int_navi_myfavorite = new Intent(JobDetail.this, MyFavorite.class);
				startActivity(int_navi_myfavorite);
			}
		});

		imgbtn_navi_home_settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent int_navi_settings = new Intent(JobDetail.this, LoginPage.class);
				startActivity(int_navi_settings);
			}
		});

	}

	/**
	 * Inflates menu_enterprise_info into the action bar.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_enterprise_info, menu);
		return true;
	}

	/**
	 * action_settings is consumed without any action; other items go to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called directly by the back area and after the favorite and apply clicks, as well as by the
	 * system back key.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The guard avoids showing the same dialog twice, and hideDialog below likewise dismisses only
	 * a dialog that is showing.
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
	 * Shared failure exit for every request: it closes the dialog, shows a retry toast, opens Home
	 * and finishes this activity.
	 */
	public void ConnectError() {
		hideDialog();
		Toast.makeText(getApplicationContext(), "连线发生错误..请重试", Toast.LENGTH_LONG)
				.show();
		Intent it = new Intent(this, Home.class);
		startActivity(it);
		finish();
	}

	/**
	 * gImageNumber is 4, so the first branch runs and the names are img01.jpg to img04.jpg. com_id
	 * must parse as a decimal int, and Integer.valueOf drops leading zeros, e.g. "0042" gives
	 * ServerImagePath + "42/img01.jpg".
	 */
	public void SetImageUrl(String com_id){
		if(gImageNumber<10){
			for(int i =0;i<gImageNumber;i++){
				imageUrlString[i] = AppConfig.ServerImagePath+Integer.valueOf(com_id)+"/img0"+(i+1)+".jpg";
			}
		}else{
			for(int i =0;i<gImageNumber;i++){
				imageUrlString[i] = AppConfig.ServerImagePath+Integer.valueOf(com_id)+"/img"+(i+1)+".jpg";
			}
		}
	}

	/**
	 * Non-cancelable dialog shown instead of the whole screen when onCreate finds no network.
	 */
	private void NetWorkConfirmDialog(){
		AlertDialog.Builder networkalert = new AlertDialog.Builder(this);
		networkalert.setCancelable(false);
		networkalert.setTitle("没有网路");
		networkalert.setMessage("请在连上网路後按 重整 来刷新页面或是按 关闭 离开示例招聘App");
		networkalert.setPositiveButton("關閉",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton){
						try {
							// Close moves the task to the back, then kills this process and exits;
							// any exception is swallowed.
							moveTaskToBack(true);
							android.os.Process.killProcess(android.os.Process
									.myPid());
							System.exit(1);
						} catch (Exception ex) {
						}
					}
				});

		networkalert.setNegativeButton("重整",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton)
					{
						try {
							// Refresh restarts this activity with the same intent, which runs
							// onCreate's network check again.
							Intent intent = getIntent();
							finish();
							startActivity(intent);
						} catch (Exception ex) {
						}
					}
				});
		networkalert.show();

	}

	/**
	 * Only logs; nothing is reloaded on resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG2, TAG + "In onResume");
	}

	/**
	 * Sends an implicit broadcast with action "SEND_INTERVIEW_NOTIFICATION_SERVICE". Any receiver
	 * registered for that action handles it, and the intent carries no extras.
	 */
	public void KuguasendInterviewNotifictionto() {
		Log.e(TAG2, TAG + "請求被背景服務檢查KuguasendInterviewNotifictionto ");
		String HOME_BROATCAST_STRING = "SEND_INTERVIEW_NOTIFICATION_SERVICE";
		Log.d(TAG2, TAG + "call KuguasendInterviewNotifiction");

		Intent intent = new Intent();
		intent.setAction(HOME_BROATCAST_STRING);
		sendBroadcast(intent);
	}

}
