/*
 * A form for creating an interview schedule, with a position field and date and time fields that
 * the picker callbacks fill in. A bottom bar leads to Home, SearchPage, MyFavorite and LoginPage.
 * The picked values are kept in mYear to mMin, with the month zero-based as Calendar and
 * DatePicker give it and shown plus one. Tapping the subtitle starts CreateNewSchedule, which
 * posts in the background through jsonParser. A toast appears when the reply reports success.
 */
package com.quaretra.kuguajob;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.kugua.kuguajob.R;
import com.quaretra.kuguajob.app.AppConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseNewSchedule extends ActionBarActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    private LinearLayout ll_enterprisenewschedule_ab_back;
    private TextView tvbtn_enterprisenewschedule_ab_subtitle;
    private ImageButton imgbtn_navi_home_home,imgbtn_navi_home_search,imgbtn_navi_home_settings, imgbtn_havi_home_myfavorite;
    /**
     * One instance serves every CreateNewSchedule run.
     */
    JSONParser jsonParser = new JSONParser();
    private EditText et_position;
    private EditText et_date;
    private EditText et_time;
    /**
     * Picker state. mMonth is zero-based, e.g. 0 for January is shown as 1.
     */
    int mYear, mMonth, mDay, mHour, mMin;

    private static String url_create_schedule = AppConfig.ipAddress + "create_schedule.php";

    /**
     * Used both as the JSON key read from the reply and as the value the task returns on success.
     */
    private static final String TAG_SUCCESS = "success";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_new_schedule);

        // These three steps run after setContentView because they look up views. setListener comes
        // last because it uses the fields setViewComponent fills.
        setNaviBar();
        setViewComponent();
        setListener();
    }

    public void setViewComponent() {
        ll_enterprisenewschedule_ab_back = (LinearLayout) findViewById(R.id.ll_enterprisenewschedule_ab_back);
        tvbtn_enterprisenewschedule_ab_subtitle = (TextView) findViewById(R.id.tvbtn_enterprisenewschedule_ab_subtitle);
        et_position = (EditText) findViewById(R.id.et_position);
        et_date = (EditText) findViewById(R.id.et_date);
        et_time = (EditText) findViewById(R.id.et_time);
    }

    public void setListener() {
        ll_enterprisenewschedule_ab_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        tvbtn_enterprisenewschedule_ab_subtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The back navigation runs right after the task starts and does not wait for the
                // server reply. The task shows the message once the server has stored the schedule.
                new CreateNewSchedule().execute();
                onBackPressed();
            }
        });
    }



    /**
     * Loads the current date and time into the fields. For example, month index 2, day 7 and time
     * 9:05 are shown as "year/3/7" and "09:05", since only the time is zero-padded.
     */
    public void showCurrentDateTime() {
        final Calendar cal = Calendar.getInstance();
        mYear = cal.get(Calendar.YEAR);
        mMonth = cal.get(Calendar.MONTH);
        mDay = cal.get(Calendar.DAY_OF_MONTH);
        mHour = cal.get(Calendar.HOUR_OF_DAY);
        mMin = cal.get(Calendar.MINUTE);

        et_date.setText(mYear+ "/" + (mMonth + 1) + "/" + mDay);
        et_time.setText(String.format("%02d:%02d", mHour, mMin));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        mYear = year;
        mMonth = monthOfYear;
        mDay = dayOfMonth;
        et_date.setText(mYear + "/" + (mMonth + 1) + "/" + mDay);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        mHour = hourOfDay;
        mMin = minute;
        et_time.setText(String.format("%02d:%02d", mHour, mMin));
    }

    /**
     * Each button starts a new activity without finishing this one, so back returns to this form.
     */
    public void setNaviBar() {
        imgbtn_navi_home_home = (ImageButton) findViewById(R.id.imgbtn_navi_home_home);
        imgbtn_navi_home_search = (ImageButton) findViewById(R.id.imgbtn_navi_home_search);
        imgbtn_navi_home_settings = (ImageButton) findViewById(R.id.imgbtn_navi_home_settings);
        imgbtn_havi_home_myfavorite = (ImageButton)findViewById(R.id.imgbtn_navi_home_myfavorite);

        imgbtn_navi_home_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent int_navi_home = new Intent(EnterpriseNewSchedule.this, Home.class);
                startActivity(int_navi_home);
            }
        });


        imgbtn_navi_home_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent int_navi_search = new Intent(EnterpriseNewSchedule.this, SearchPage.class);
                startActivity(int_navi_search);
            }
        });

        imgbtn_havi_home_myfavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent int_navi_myfavorite = new Intent(EnterpriseNewSchedule.this,MyFavorite.class);
                startActivity(int_navi_myfavorite);
            }
        });

        imgbtn_navi_home_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent int_navi_settings = new Intent(EnterpriseNewSchedule.this, LoginPage.class);
                startActivity(int_navi_settings);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_enterprise_new_schedule, menu);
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
     * Posts the entered position and an updated_at value to create_schedule.php on a background
     * thread. The String result is TAG_SUCCESS once the server has stored it, else null.
     */
    class CreateNewSchedule extends AsyncTask<String, String, String>{
        @Override
        protected String doInBackground(String... params){

            // Read when the task runs, so the text in the field at tap time is what gets posted.
            String DB_POSITION = et_position.getText().toString();
            String dateTime;
            dateTime= "2013-11-12 13:14:15";

            List<NameValuePair> db_params = new ArrayList<NameValuePair>();
            db_params.add(new BasicNameValuePair("position", DB_POSITION));
            db_params.add(new BasicNameValuePair("updated_at",dateTime));

            Log.d("==>Log<==", "DB_POSITION = " + DB_POSITION);
            Log.d("==>Log<==", "db_parames = " + db_params.toString());

            // Blocking network call, which is why it runs in doInBackground and not on the main
            // thread.
            JSONObject json = jsonParser.makeHttpRequest(url_create_schedule, "POST", db_params);

            Log.d("==>Log<==", "CreateResponse" + json.toString());

            try{
                // If success is missing or not a number, getInt throws into the catch and the task
                // returns null, so no toast is shown.
                int success = json.getInt(TAG_SUCCESS);
                // Only 1 counts as success. Any other number is logged and falls through to return
                // null.
                if(success == 1){
                    finish();
                    return TAG_SUCCESS;
                }
                else{
                    Log.d("==>Log<==", "FAIL!!!!");
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null)
                Toast.makeText(EnterpriseNewSchedule.this, "新增招聘已完成", Toast.LENGTH_SHORT).show();
        }

    }
}
