/*
 * Shows the signed-in user's profile from the local SQLite store and lets the user edit it and
 * send it back to the server. onCreate binds the views, fills the two spinners from string-array
 * resources, wires the listeners, loads the stored user into the fields and then locks editing.
 * The subtitle text button switches between the locked and editable states through
 * setEditTextEditable. Submitting posts the form values with Volley. On a success reply the local
 * user is replaced with the server's copy and control returns to IsSignedIn; a network error shows
 * a toast and also returns there.
 */
package com.quaretra.kuguajob;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.quaretra.kuguajob.app.AppConfig;
import com.quaretra.kuguajob.app.AppController;
import com.quaretra.kuguajob.helper.SQLiteHandler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfo extends ActionBarActivity {

	/**
	 * Prefix for every log line in this class, built from the runtime class name, e.g.
	 * "[PersonalInfo] ".
	 */
	public final String TAG = "[" + this.getClass().getSimpleName() + "] ";

	/**
	 * Built once when the class loads, by appending the script name to the configured server
	 * address.
	 */
	private static final String URL_CHANGE_PERSONALINFO = AppConfig.ipAddress
			+ "change_password_personalinfo.php";

	private LinearLayout ll_personalinfo_ab_back;
	private LinearLayout ll_personalinfo_submit;
	private TextView txbtn_ab_personalinfo_subtitle;
	private TextView tv_personalinfo_content_mobile;
	private EditText et_personalinfo_content_name;
	private EditText et_personalinfo_content_password;
	private EditText et_personalinfo_content_birthday;
	private EditText et_personalinfo_content_gender;
	private EditText et_personalinfo_content_height;
	private EditText et_personalinfo_content_introducer;
	private EditText et_personalinfo_content_created_at;

	private TextView tv_ab_personalinfo_title;

	/**
	 * Map read back from the SQLite handler; its keys match the column names that addUser is given
	 * in the success callback.
	 */
	private HashMap<String, String> user;
	private SQLiteHandler db;

	private Spinner spinner_personalinfo_content_birthplace;
	private Spinner spinner_personalinfo_content_gender;
	private ArrayAdapter<CharSequence> aBirthplaceAdapter;
	private ArrayAdapter<CharSequence> aGenderAdapter;

	private Button btn_personalinfo_submit;

	/**
	 * The name field's original key listener, saved so that editing can be turned back on after
	 * locking has set the listeners to null; the same instance is given to all four editable text
	 * fields.
	 */
	private KeyListener keyListener;
	/**
	 * Stored display name, put back as the action-bar title when editing is locked, because edit
	 * mode overwrites the title.
	 */
	private String name_forChanging;
	/**
	 * Starts false to match the locked state that onCreate sets last.
	 */
	private boolean isEditing = false;
	/**
	 * Sent with every change request so the server knows which user row to update.
	 */
	private String user_id;

	private String[] sBirthplace;
	private String[] sGender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setViewComponent must run before setSpinner and setListener, which use the view fields.
		// setSpinner must run before getUserInfoFromSQL, which looks up spinner positions through
		// the adapters.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		db = new SQLiteHandler(getApplicationContext());

		sBirthplace = this.getResources().getStringArray(R.array.array_province);
		sGender = this.getResources().getStringArray(R.array.array_gender);

		setViewComponent();
		setSpinner();
		setListener();

		Log.d("==>Log<==", TAG + "name"
				+ et_personalinfo_content_name.getKeyListener());
		Log.d("==>Log<==", TAG + "birthday"
				+ et_personalinfo_content_birthday.getKeyListener());

		getUserInfoFromSQL();

		// This must be read before setEditTextEditable(false) nulls the listeners; otherwise
		// re-enabling would hand back null and the fields would stay read-only.
		keyListener = et_personalinfo_content_name.getKeyListener();
		setEditTextEditable(false);
	}

	/**
	 * Copies the stored user into the views. Gender "1" selects the spinner entry "男" and "0"
	 * selects "女"; any other value leaves the spinner on whatever entry it already shows.
	 */
	public void getUserInfoFromSQL() {
		user = db.getUserDetails();
		user_id = user.get("user_id");
		Log.d("==>Log<==", TAG + "In getUserInfoFromSQL. user_id = " + user_id);
		String mobile = user.get("mobile");
		String name = user.get("name");
		// Kept separately because the title text changes while editing.
		name_forChanging = name;

		String birthday = user.get("birthday");
		String gender = user.get("gender");
		Log.d("==>Log<==", TAG + "gender : " + gender);
		String height = user.get("height");
		String introducer = user.get("introducer");
		String created_at = user.get("created_at");
		String updated_at = user.get("updated_at");
		String birthplace = user.get("birthplace");

		Log.d("==>Log<==", TAG + "created_at : " + created_at);
		Log.d("==>Log<==", TAG + "updated_at : " + updated_at);
		Log.d("==>Log<==", TAG + "birthplace : " + birthplace);
		tv_ab_personalinfo_title.setText(name);
		tv_personalinfo_content_mobile.setText(mobile);
		et_personalinfo_content_name.setText(name);
		et_personalinfo_content_birthday.setText(birthday);
		if (gender.equals("1")) {
			Log.d("==>Log<==", TAG+"in Male");
			spinner_personalinfo_content_gender.setSelection(
					aGenderAdapter.getPosition("男"), true);
		} else if (gender.equals("0")) {
			Log.d("==>Log<==", TAG+"in Female");
			spinner_personalinfo_content_gender.setSelection(
					aGenderAdapter.getPosition("女"), true);
		}
		et_personalinfo_content_height.setText(height);
		et_personalinfo_content_introducer.setText(introducer);
		et_personalinfo_content_created_at.setText(created_at);

		// The stored birthplace is matched by exact string against the province array entries.
		spinner_personalinfo_content_birthplace.setSelection(aBirthplaceAdapter
				.getPosition(birthplace));
	}

	public void checkPwdB4Update() {

	}

	/**
	 * Reads the current form values and posts them asynchronously, so the callbacks below run
	 * later on reply. Gender is mapped back from the label: "男" becomes "1" and any other label
	 * becomes "0".
	 */
	public void sendChangeInfoReq() {
		String name = et_personalinfo_content_name.getText().toString();
		String birthday = et_personalinfo_content_birthday.getText().toString();
		String birthplace = spinner_personalinfo_content_birthplace
				.getSelectedItem().toString();
		
		String tmpGender = spinner_personalinfo_content_gender.getSelectedItem().toString();
		final String gender;
		if(tmpGender.equals("男")){
			gender = "1";
		} else {
			gender = "0";
		}
		String height = et_personalinfo_content_height.getText().toString();
		String introducer = et_personalinfo_content_introducer.getText()
				.toString();

		// The body is form-encoded from getParams, and the reply is expected to be JSON with a
		// boolean "error" field.
		StringRequest strReq = new StringRequest(Request.Method.POST,
				URL_CHANGE_PERSONALINFO, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d("==>Log<==", TAG + "Params are = : "+user_id + name
						+ birthday + gender + introducer + birthplace + height);
						Log.d("==>Log<==", TAG + "In sendChageInfoReq Response: " + response.toString());

						try {
							JSONObject jObj = new JSONObject(response);
							// Only a false "error" changes anything. On true, or on a missing key
							// that throws JSONException, the stack trace is printed and the screen
							// stays open with the user's edits.
							if (!jObj.getBoolean("error")) {
								// The stored user is dropped before the server's copy is inserted,
								// so the local store holds what the server returned rather than
								// the raw form values.
								db.deleteUsers();

								JSONObject user = jObj.getJSONObject("user");
								Log.d("==>Log<==", "[" + TAG + "]user in PersonalInfo ==>"
										+ user.toString());

								// user_id is read from the top level of the reply, while every
								// other field comes from the nested "user" object.
								String user_id = jObj.getString("user_id");
								String mobile = user.getString("mobile");
								String name = user.getString("name");
								String birthday = user.getString("birthday");
								String gender = user.getString("gender");
								String height = user.getString("height");
								String introducer = user.getString("introducer");
								String created_at = user.getString("created_at");
								String updated_at = user.getString("updated_at");
								String birthplace = user.getString("birthplace");

								// Inserting row in users table
								Log.d("==>Log<==", "[" + TAG + "]" + "name is ==> "
										+ name + " height = " + height);
								db.addUser(user_id, mobile, name, birthday, gender,
										height, introducer, created_at, updated_at,
										birthplace);
								Log.d("==>Log<==", "[" + TAG + "]"
										+ "userDetails in SQLite, ==> "
										+ db.getUserDetails().toString());

								Toast.makeText(PersonalInfo.this,
										"个人资讯已更新", Toast.LENGTH_SHORT).show();

								// Return to the signed-in screen
								Intent intent = new Intent(PersonalInfo.this,
										IsSignedIn.class);

								// finish after startActivity removes this screen, so Back from
								// IsSignedIn does not return to the old values.
								startActivity(intent);
								finish();
							}
						} catch (JSONException e) {
							// JSON error
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("==>Log<==", TAG + "In sendChangeInfoReq. Error msg: " + error.getMessage());
						// ConnectError also leaves this screen, so unsaved edits are lost on a
						// network failure.
						ConnectError();
						VolleyLog.d("==>Log<==", TAG + "Error: " + error.getMessage());
					}
				}) {

			@Override
			protected Map<String, String> getParams() {

				Map<String, String> params = new HashMap<String, String>();
				params.put("tag", "changepersonalinfo");
				params.put("user_id", user_id);
				params.put("name", name);
				params.put("birthday", birthday);
				params.put("gender", gender);
				params.put("height", height);
				params.put("introducer", introducer);
				params.put("birthplace", birthplace);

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

	/**
	 * Binds each field to its layout view; every other method here dereferences these fields, so
	 * this has to run first.
	 */
	public void setViewComponent() {
		ll_personalinfo_ab_back = (LinearLayout) findViewById(R.id.ll_personalinfo_ab_back);
		txbtn_ab_personalinfo_subtitle = (TextView) findViewById(R.id.txbtn_ab_personalinfo_subtitle);
		tv_personalinfo_content_mobile = (TextView) findViewById(R.id.tv_personalinfo_content_mobile);
		et_personalinfo_content_name = (EditText) findViewById(R.id.et_personalinfo_content_name);
		et_personalinfo_content_password = (EditText) findViewById(R.id.et_personalinfo_content_password);
		et_personalinfo_content_birthday = (EditText) findViewById(R.id.et_personalinfo_content_birthday);
		et_personalinfo_content_height = (EditText) findViewById(R.id.et_personalinfo_content_height);
		et_personalinfo_content_introducer = (EditText) findViewById(R.id.et_personalinfo_content_introducer);
		et_personalinfo_content_created_at = (EditText) findViewById(R.id.et_personalinfo_content_created_at);
		spinner_personalinfo_content_birthplace = (Spinner) findViewById(R.id.spinner_personalinfo_content_birthplace);
		spinner_personalinfo_content_gender = (Spinner) findViewById(R.id.spinner_personalinfo_content_gender);
		tv_ab_personalinfo_title = (TextView) findViewById(R.id.tv_ab_personalinfo_title);
		btn_personalinfo_submit = (Button) findViewById(R.id.btn_personalinfo_submit);
		ll_personalinfo_submit = (LinearLayout) findViewById(R.id.ll_personalinfo_submit);
	}

	public void setListener() {
		ll_personalinfo_ab_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Tapping the password field opens ChangePassword_LoggedIn instead of editing the field
		// inline. It only responds while setEditTextEditable(true) has made it clickable.
		et_personalinfo_content_password
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PersonalInfo.this,
								ChangePassword_LoggedIn.class);
						startActivity(intent);
					}

				});

		txbtn_ab_personalinfo_subtitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Entering edit mode shows the submit row. Cancelling locks the fields and hides
				// the row but does not reload the stored values, so typed text stays visible.
				if (isEditing == false) {
					isEditing = true;
					txbtn_ab_personalinfo_subtitle.setText("取消修改");
					setEditTextEditable(true);
					ll_personalinfo_submit.setVisibility(View.VISIBLE);
				} else {
					txbtn_ab_personalinfo_subtitle.setText("编辑资料");
					isEditing = false;
					setEditTextEditable(false);
					ll_personalinfo_submit.setVisibility(View.GONE);
				}
			}
		});

		// Submission is only reachable while the submit row is visible, that is, in edit mode.
		btn_personalinfo_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendChangeInfoReq();
			}
		});
	}

	/**
	 * Text fields are locked by setting their key listener to null, which makes them ignore
	 * typing, and unlocked by restoring the saved listener. Spinners and the password field are
	 * toggled through clickable. Editable fields get a white background, and locked ones get a
	 * transparent one.
	 */
	public void setEditTextEditable(boolean editable) {
		if (editable == true) {

			// The same value, 255, in all three channels gives opaque white.
			int editColor = 255;
			et_personalinfo_content_password.setClickable(true);
			et_personalinfo_content_name.setKeyListener(keyListener);
			et_personalinfo_content_birthday.setKeyListener(keyListener);
			et_personalinfo_content_height.setKeyListener(keyListener);
			et_personalinfo_content_introducer.setKeyListener(keyListener);
			spinner_personalinfo_content_birthplace.setClickable(true);
			spinner_personalinfo_content_gender.setClickable(true);

			et_personalinfo_content_name.setBackgroundColor(Color.rgb(
					editColor, editColor, editColor));
			et_personalinfo_content_birthday.setBackgroundColor(Color.rgb(
					editColor, editColor, editColor));
			et_personalinfo_content_height.setBackgroundColor(Color.rgb(
					editColor, editColor, editColor));
			spinner_personalinfo_content_birthplace.setBackgroundColor(Color
					.rgb(editColor, editColor, editColor));
			spinner_personalinfo_content_gender.setBackgroundColor(Color.rgb(
					editColor, editColor, editColor));
			et_personalinfo_content_introducer.setBackgroundColor(Color.rgb(
					editColor, editColor, editColor));
			// The title shows an editing notice; leaving edit mode restores the saved name below.
			tv_ab_personalinfo_title.setText("编辑个人信息中…");
		} else {
			et_personalinfo_content_password.setClickable(false);
			et_personalinfo_content_name.setKeyListener(null);
			et_personalinfo_content_birthday.setKeyListener(null);
			et_personalinfo_content_height.setKeyListener(null);
			et_personalinfo_content_introducer.setKeyListener(null);
			spinner_personalinfo_content_gender.setClickable(false);
			spinner_personalinfo_content_birthplace.setClickable(false);

			et_personalinfo_content_name.setBackgroundColor(Color
					.TRANSPARENT);
			et_personalinfo_content_birthday.setBackgroundColor(Color
					.TRANSPARENT);
			et_personalinfo_content_height.setBackgroundColor(Color
					.TRANSPARENT);
			spinner_personalinfo_content_birthplace
					.setBackgroundColor(Color.TRANSPARENT);
			spinner_personalinfo_content_gender
					.setBackgroundColor(Color.TRANSPARENT);
			et_personalinfo_content_introducer
					.setBackgroundColor(Color.TRANSPARENT);

			tv_ab_personalinfo_title.setText(name_forChanging);
		}
	}

	/**
	 * Both adapters use the same item layout for the closed view and the drop-down. They are kept
	 * in fields because getUserInfoFromSQL calls getPosition on them.
	 */
	public void setSpinner() {
		aBirthplaceAdapter = ArrayAdapter.createFromResource(this,
				R.array.array_province, R.layout.usersignup_province_spinner);
		aBirthplaceAdapter
				.setDropDownViewResource(R.layout.usersignup_province_spinner);
		spinner_personalinfo_content_birthplace.setAdapter(aBirthplaceAdapter);

		aGenderAdapter = ArrayAdapter.createFromResource(this,
				R.array.array_gender, R.layout.usersignup_province_spinner);
		aGenderAdapter
				.setDropDownViewResource(R.layout.usersignup_province_spinner);
		spinner_personalinfo_content_gender.setAdapter(aGenderAdapter);
	}
	
	@Override
	public void onBackPressed() {
		// Logs the tap, then the default behaviour finishes this activity; the back row in the
		// action bar also routes here.
		Log.d("==>Log<==", TAG + "PERSONAL INFO CLICKED!!!!!");
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_personal_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed with no action; any other item goes to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Display a toast when failed connecting and return to the signed-in screen
	 */
	public void ConnectError() {
		// Uses the application context for the toast, so it outlives this activity after finish is
		// called.
		Toast.makeText(getApplicationContext(), "连线发生错误..请重试",
				Toast.LENGTH_SHORT).show();
		Intent it = new Intent(PersonalInfo.this, IsSignedIn.class);
		startActivity(it);

		finish();
	}
}
