/*
 * Shows a calendar and, for the picked day, fills ten text fields with schedule details; a bottom
 * bar opens Home, SearchPage, MyFavorite and LoginPage. onCreate wires the navigation bar, looks
 * up the views, and then attaches listeners that use those views. Picking a date calls
 * showSchedule, which works out the weekday from the year, month and day. On Tuesdays and
 * Thursdays it fills the fields with fixed text, and on any other day it blanks them. No data is
 * fetched; every shown value is a literal in this class.
 */
package com.quaretra.kuguajob;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CalendarView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kugua.kuguajob.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EnterpriseSchedule extends ActionBarActivity {


    private LinearLayout ll_enterpriseschedule_ab_back;

    private TextView tvbtn_ab_enterpriseschedule_subtitle;

    private CalendarView cv_enterpriseschedule_calendar;

    private TextView tv_enterpriseschedule_contents_reportindate;
    private TextView tv_enterpriseschedule_contents_reportintime;
    private TextView tv_enterpriseschedule_contents_reportinlocation;
    private TextView tv_enterpriseschedule_contents_position;
    private TextView tv_enterpriseschedule_contents_numberofvacancy;
    private TextView tv_enterpriseschedule_contents_worklocation;
    private TextView tv_enterpriseschedule_contents_salary;
    private TextView tv_enterpriseschedule_contents_demand;
    private TextView tv_enterpriseschedule_contents_shift;
    private TextView tv_enterpriseschedule_contents_insurance;


    //Navi Bar
    private ImageButton imgbtn_navi_home_home;
    private ImageButton imgbtn_navi_home_search;
    private ImageButton imgbtn_havi_home_myfavorite;
    private ImageButton imgbtn_navi_home_settings;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_schedule);

        setNaviBar();

        // setListener dereferences the fields that setViewComponent assigns, so these two calls
        // must stay in this order or setListener throws NullPointerException.
        setViewComponent();

        setListener();
    }

    public void setViewComponent(){

        ll_enterpriseschedule_ab_back = (LinearLayout) findViewById(R.id.ll_enterpriseschedule_ab_back);
        tvbtn_ab_enterpriseschedule_subtitle = (TextView) findViewById(R.id.tvbtn_ab_enterpriseschedule_subtitle);
        cv_enterpriseschedule_calendar = (CalendarView) findViewById(R.id.cv_enterpriseschedule_calendar);
        tv_enterpriseschedule_contents_reportindate = (TextView) findViewById(R.id.tv_enterpriseschedule_contents_reportindate);
        tv_enterpriseschedule_contents_reportintime = (TextView) findViewById(R.id.tv_enterpriseschedule_contents_reportintime);
        tv_enterpriseschedule_contents_reportinlocation = (TextView) findViewById(R.id.tv_enterpriseschedule_contents_reportinlocation);
        tv_enterpriseschedule_contents_position = (TextView) findViewById(R.id.tv_enterpriseschedule_contents_position);
        tv_enterpriseschedule_contents_numberofvacancy = (TextView) findViewById(R.id.tv_enterpriseschedule_contents_numberofvacancy);
        tv_enterpriseschedule_contents_worklocation = (TextView) findViewById(R.id.tv_enterpriseschedule_contents_worklocation);
        tv_enterpriseschedule_contents_salary = (TextView) findViewById(R.id.tv_enterpriseschedule_contents_salary);
        tv_enterpriseschedule_contents_demand = (TextView) findViewById(R.id.tv_enterpriseschedule_contents_demand);
        tv_enterpriseschedule_contents_shift = (TextView) findViewById(R.id.tv_enterpriseschedule_contents_shift);
        tv_enterpriseschedule_contents_insurance = (TextView) findViewById(R.id.tv_enterpriseschedule_contents_insurance);
    }

    public void setListener(){



        ll_enterpriseschedule_ab_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The subtitle tap only shows a short toast and does nothing else.
        tvbtn_ab_enterpriseschedule_subtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(EnterpriseSchedule.this,"功能建构中",Toast.LENGTH_SHORT).show();
            }
        });

        cv_enterpriseschedule_calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {

                // This text is replaced at once by showSchedule, which writes either the formatted
                // date or an empty string into the same view.
                tv_enterpriseschedule_contents_reportindate.setText("Today is " + dayOfMonth);
                showSchedule(year,month,dayOfMonth);
            }
        });
    }


    /**
     * Builds an unpadded "year/month/day" string, parses it back to a Date and reads DAY_OF_WEEK
     * from it, so the decision depends only on the weekday.
     */
    public void showSchedule(int year, int month, int dayOfMonth){

        Date chosenDate = null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E");
        // month from CalendarView is zero-based
        String tmpString = year + "/" + (month + 1) + "/" + dayOfMonth;


        try {
            // When parsing, SimpleDateFormat accepts one-digit months and days against MM and dd.
            // For example, CalendarView month 0 with day 7 gives "…/1/7", which parses as January
            // 7.
            chosenDate = sdf.parse(tmpString);

        } catch (ParseException e) {
            e.printStackTrace();
        }



        // Parsing and Calendar.getInstance both use the default time zone, so the weekday read
        // back matches the day the user picked.
        Calendar cal = Calendar.getInstance();
        cal.setTime(chosenDate);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        //Tuesday & Thursday
        if(dayOfWeek==Calendar.TUESDAY||dayOfWeek==Calendar.THURSDAY){

            // Shown in the same unpadded form that was parsed, with the month shifted to 1-based.
            tv_enterpriseschedule_contents_reportindate.setText(year + "/" + (month + 1) + "/" + dayOfMonth);
            tv_enterpriseschedule_contents_reportintime.setText("10:00");
            tv_enterpriseschedule_contents_reportinlocation.setText("守卫室报到处");
            tv_enterpriseschedule_contents_position.setText("普工、保安、品检、助理");
            tv_enterpriseschedule_contents_numberofvacancy.setText("50人");
            tv_enterpriseschedule_contents_worklocation.setText("示例市 示例区 示例路１号");
            tv_enterpriseschedule_contents_salary.setText("底薪2260元/月，保底4200左右（综合工资4800-6500元/月）每月10号按时发放工资");
            tv_enterpriseschedule_contents_demand.setText("男女不限，16-40周岁，能熟练掌握26个英文字母");
            tv_enterpriseschedule_contents_shift.setText("上5休2，每天工作8小时额外算加班，平时每小时（1.5倍）双休日每小时（2倍）节假日每小时（3倍）");
            tv_enterpriseschedule_contents_insurance.setText("正式报到后免费发放280元的餐补, 企业提供免费工作餐 ");
        }
        else{
            // On any other weekday, all ten fields are cleared so details from an earlier Tuesday
            // or Thursday pick do not remain.
            tv_enterpriseschedule_contents_reportindate.setText("");
            tv_enterpriseschedule_contents_reportintime.setText("");
            tv_enterpriseschedule_contents_reportinlocation.setText("");
            tv_enterpriseschedule_contents_position.setText("");
            tv_enterpriseschedule_contents_numberofvacancy.setText("");
            tv_enterpriseschedule_contents_worklocation.setText("");
            tv_enterpriseschedule_contents_salary.setText("");
            tv_enterpriseschedule_contents_demand.setText("");
            tv_enterpriseschedule_contents_shift.setText("");
            tv_enterpriseschedule_contents_insurance.setText("");
        }


    }

    /**
     * Looks up the four bar buttons. Each tap starts its target activity with a plain intent that
     * has no extras or flags.
     */
    public void setNaviBar(){

        imgbtn_navi_home_home = (ImageButton) findViewById(R.id.imgbtn_navi_home_home);
        imgbtn_navi_home_search = (ImageButton) findViewById(R.id.imgbtn_navi_home_search);
        imgbtn_navi_home_settings = (ImageButton) findViewById(R.id.imgbtn_navi_home_settings);
        imgbtn_havi_home_myfavorite = (ImageButton) findViewById(R.id.imgbtn_navi_home_myfavorite);

        imgbtn_navi_home_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent int_navi_home = new Intent(EnterpriseSchedule.this,Home.class);

                startActivity(int_navi_home);
            }
        });


        imgbtn_navi_home_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent int_navi_search = new Intent(EnterpriseSchedule.this,SearchPage.class);

                startActivity(int_navi_search);
            }
        });


        imgbtn_havi_home_myfavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent int_navi_myfavorite = new Intent(EnterpriseSchedule.this,MyFavorite.class);

                startActivity(int_navi_myfavorite);
            }
        });

        imgbtn_navi_home_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings button starts LoginPage.
                Intent int_navi_settings = new Intent(EnterpriseSchedule.this,LoginPage.class);

                startActivity(int_navi_settings);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_enterprise_schedule, menu);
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
            // Returning true marks the settings item as handled; nothing else happens.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Only delegates to the default; the action-bar back row calls this too.
        super.onBackPressed();
    }

}
