/*
 * Builds the job-search form screen and hands the chosen filters to the result screen. Four
 * spinners (location, salary, position, shift) and a keyword box are filled first from
 * string-array resources. Each spinner's selection listener copies the matching resource entry
 * into a field. The submit button turns no-limit entries into empty strings and puts all five
 * values into a Bundle for SearchResult. A second path can refill the spinners from four server
 * scripts in a fixed chain (location, shift, salary, position), where each success starts the next
 * request and the last one hides the progress dialog. A bottom navigation bar and a
 * connection-error routine send the user to other screens.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.kugua.kuguajob.R;
import com.quaretra.kuguajob.app.AppConfig;
import com.quaretra.kuguajob.app.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the search form; its selection fields are written by the spinner listeners and read
 * only by the submit handler.
 */
public class SearchPage extends ActionBarActivity {
    /**
     * Log prefix built from the runtime class name, so a subclass would log under its own name.
     */
    public final String TAG = "["+this.getClass().getSimpleName()+"] ";


    /**
     * Spinner order matters: each listener indexes a resource array by the selected position, so a
     * spinner must never hold more items than the array its listener reads.
     */
    private Spinner spinner_searchpage_shift, spinner_searchpage_location_class1, spinner_searchpage_salary, spinner_searchpage_position;

    /**
     * These start as resource-backed adapters in setAdapter; the shift, salary and position ones
     * are replaced when the server lists arrive.
     */
    private ArrayAdapter<CharSequence> adapter_shift, adapter_location_class1, adapter_salary, adapter_position;
    /**
     * Adapter over the server location list; it is set on the location spinner in place of
     * adapter_location_class1.
     */
    private ArrayAdapter<CharSequence> adapter_location_class2;
    /**
     * Read directly by showDialog and hideDialog, so it must be assigned before either of them
     * runs.
     */
    private ProgressDialog pDialog;
    /**
     * Each endpoint is AppConfig.ipAddress with a PHP script name appended, fixed once when the
     * class loads.
     */
    private static final String url_show_shift = AppConfig.ipAddress + "show_shift.php";
    private static final String url_show_location = AppConfig.ipAddress + "show_location.php";
    private static final String url_show_salary = AppConfig.ipAddress + "show_salary.php";
    private static final String url_show_position = AppConfig.ipAddress + "show_position.php";
    /**
     * All four keys hold the same text, and every response handler reads TAG_SUCCESS only.
     */
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_SUCCESS2 = "success";
    private static final String TAG_SUCCESS3 = "success";
    private static final String TAG_SUCCESS4 = "success";
    /**
     * Each array is sized from the server's JSON array and filled slot by slot; its adapter is
     * made before the loop fills it.
     */
    private String[] shiftList;
    private String[] locationList;
    private String[] salaryList;
    private String[] positionList;

    private EditText et_searchpage_keyword;


    private LinearLayout ll_searchpage_ab_back;
    /**
     * Labels shown in the location spinner; aLocation_params holds the value that is actually
     * sent, at the same index.
     */
    private String[] aLocation;
    /**
     * Must have at least as many entries as the location spinner has items, since the listener
     * reads it by position.
     */
    private String[] aLocation_params;
    private String[] aPosition;
    private String[] aShift;
    private String[] aSalary;

    /**
     * Current filter values, null until the matching listener first runs; the submit handler calls
     * equals on the first four, so each must be set by then.
     */
    private String location;
    private String position_toPHP;
    private String shift;
    private String salary;
    private String keyword;
    private Button btn_searchpage_mapsearch, btn_searchpage_submitsearch;
    private TextView tvbtn_ab_searchpage_subtitle;

    private ImageButton imgbtn_navi_home_home, imgbtn_navi_home_search, imgbtn_navi_home_settings, imgbtn_navi_home_myfavorite;

    /**
     * Resource arrays are loaded before the listeners are attached, because the listeners index
     * into them on the first selection event. View lookup has to come before setAdapter and
     * setListener, which use the found spinners and buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_page);
        aLocation = getResources().getStringArray(R.array.array_location);
        aLocation_params = getResources().getStringArray(R.array.array_location_params);
        aPosition = getResources().getStringArray(R.array.array_position);
        aShift = getResources().getStringArray(R.array.array_shift);
        aSalary = getResources().getStringArray(R.array.array_salary);

        // Logging an array this way prints its type and identity hash, not its items; keyword is
        // still null at this point.
        Log.d("==>Log<==", TAG + "Location ==>" + aLocation.toString());
        Log.d("==>Log<==", TAG + "Salary ==>" + aSalary.toString());
        Log.d("==>Log<==", TAG + "Position ==>" + aPosition.toString());
        Log.d("==>Log<==", TAG + "Shift ==>" + aShift.toString());
        Log.d("==>Log<==", TAG + "Keyword ==>" + keyword);
        // setNaviBar finds its own buttons, so it does not depend on setViewComponent.
        setNaviBar();
        setViewComponent();
        setAdapter();
        setListener();

    }

    /**
     * Second step of the server chain. On a reply with success equal to 1 it rebuilds the shift
     * spinner from the "shift" field of each item, selects the first entry, and then starts
     * getSalaryList. A failed request goes to ConnectError and the chain stops.
     */
    public void getShiftList(){
        JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.GET, url_show_shift, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("==>Log<==", TAG + "in onResponse" + response.toString());
                        // 获取json object 中的success值
                        int success = 0;
                        try {
                            // If "success" is missing or not an integer, the exception is only
                            // printed and success stays 0, so the branch below is skipped and no
                            // later request in the chain is started.
                            success = response.getInt(TAG_SUCCESS);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // 判断 如果成功。。。
                        if (success == 1) {
                            // A bad item anywhere in the array jumps to the catch, so the spinner
                            // keeps its old adapter and getSalaryList is never called.
                            try {
                                JSONArray jArray = response.getJSONArray("shift");
                                // For an empty JSON array this is a zero-length array and the
                                // spinner ends up with no items.
                                shiftList = new String[jArray.length()];
                                adapter_shift = new ArrayAdapter<CharSequence>(SearchPage.this, android.R.layout.simple_list_item_1, shiftList);
                                //从0开始，当response中的元素多于i时，执行循环；
                                //每次抓出一个对象转成String
                                //最后将它添加到list中。
                                for (int i = 0; jArray.length() > i; i++) {

                                    Log.d("==>Log<==", TAG + "salary length = " + response.length() + "  i = " + i);
                                    String shift = new String();
                                    JSONObject obj = jArray.getJSONObject(i);
                                    shift = obj.getString("shift");
                                    Log.d("==>Log<==", TAG + "shift = " + obj.getString("shift"));
                                    shiftList[i] = shift;
                                }
                                // The new adapter has no drop-down layout set, unlike the ones
                                // from setAdapter.
                                spinner_searchpage_shift.setAdapter(adapter_shift);
                                spinner_searchpage_shift.setSelection(0, true);
                                // Called only after the spinner is updated, which keeps the four
                                // requests strictly one after another.
                                getSalaryList();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error path: ConnectError hides the dialog, opens Home and finishes this screen,
                // so later steps never run.
                Log.d("==>Log<==", TAG + "In getShiftList. Error msg: " + error.getMessage());
                ConnectError();
                VolleyLog.d("==>Log<==", TAG + "Error: " + error.getMessage());
            }
        }
        );
        AppController.getInstance().addToRequestQueue(objRequest);
    }

    /**
     * Third step of the chain. It fills salaryList from each item's "salary_min" field and then
     * starts getPositionList. On a network error it only logs: it neither hides the dialog nor
     * leaves the screen, and the chain just stops there.
     */
    public void getSalaryList(){
        JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.GET, url_show_salary, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("==>Log<==", TAG + "in onResponse" + response.toString());
                        // 获取json object 中的success值
                        int success = 0;
                        try {
                            success = response.getInt(TAG_SUCCESS);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // 判断 如果成功。。。
                        if (success == 1) {
                            try {
                                JSONArray jArray = response.getJSONArray("salary");
                                salaryList = new String[jArray.length()];
                                adapter_salary = new ArrayAdapter<CharSequence>(SearchPage.this, android.R.layout.simple_list_item_1, salaryList);
                                //从0开始，当response中的元素多于i时，执行循环；
                                //每次抓出一个对象转成String
                                //最后将它添加到list中。
                                for (int i = 0; jArray.length() > i; i++) {

                                    Log.d("==>Log<==", TAG + "salary length = " + response.length() + "  i = " + i);
                                    String salary = new String();
                                    JSONObject obj = jArray.getJSONObject(i);
                                    // Only the minimum salary is shown; the selection listener
                                    // still stores aSalary[position], not this server value.
                                    salary = obj.getString("salary_min");
                                    Log.d("==>Log<==", TAG + "salary = " + obj.getString("salary_min"));
                                    salaryList[i] = salary;
                                }
                                spinner_searchpage_salary.setAdapter(adapter_salary);
                                spinner_searchpage_salary.setSelection(0, true);
                                // Starts the last step only when every salary item has parsed.
                                getPositionList();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the other three requests, this handler does not call ConnectError.
                Log.d("==>Log<==", TAG + "in ErrorResponse");
                VolleyLog.d("==>Log<==", TAG + "Error: " + error.getMessage());
            }
        }
        );
        AppController.getInstance().addToRequestQueue(objRequest);
    }

    /**
     * Last step of the chain. It fills positionList from each item's "name" field and then hides
     * the progress dialog, so the dialog goes away only after all four lists have loaded.
     */
    public void getPositionList(){
        JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.GET, url_show_position, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("==>Log<==", TAG + "in onResponse" + response.toString());
                        // 获取json object 中的success值
                        int success = 0;
                        try {
                            success = response.getInt(TAG_SUCCESS);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // 判断 如果成功。。。
                        if (success == 1) {
                            try {
                                JSONArray jArray = response.getJSONArray("position");
                                positionList = new String[jArray.length()];
                                adapter_position = new ArrayAdapter<CharSequence>(SearchPage.this, android.R.layout.simple_list_item_1, positionList);
                                //从0开始，当response中的元素多于i时，执行循环；
                                //每次抓出一个对象转成String
                                //最后将它添加到list中。
                                for (int i = 0; jArray.length() > i; i++) {

                                    Log.d("==>Log<==", TAG + "position length = " + response.length() + "  i = " + i);
                                    String position = new String();
                                    JSONObject obj = jArray.getJSONObject(i);
                                    // The listener stores aPosition[position], so the server names
                                    // are for display only and must line up with the resource
                                    // array by index.
                                    position = obj.getString("name");
                                    Log.d("==>Log<==", TAG + "position = " + obj.getString("name"));
                                    positionList[i] = position;
                                }
                                spinner_searchpage_position.setAdapter(adapter_position);
                                spinner_searchpage_position.setSelection(0, true);
                                // The only place in the chain that dismisses the dialog on
                                // success; a parse failure in any step leaves it showing.
                                hideDialog();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failure ends the chain through ConnectError, which also dismisses the
                // dialog.
                Log.d("==>Log<==", TAG + "In getPositionList. Error msg: " + error.getMessage());
                ConnectError();
                VolleyLog.d("==>Log<==", TAG + "Error: " + error.getMessage());
            }
        }
        );
        AppController.getInstance().addToRequestQueue(objRequest);
    }

    /**
     * First step of the chain. It fills locationList from each item's "class_2" field, installs it
     * on the location spinner, and then starts getShiftList.
     */
    public void getLocationList(){
        JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.GET, url_show_location, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("==>Log<==", TAG + "in onResponse" + response.toString());
                        // 获取json object 中的success值
                        int success = 0;
                        try {
                            success = response.getInt(TAG_SUCCESS);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // 判断 如果成功。。。
                        if (success == 1) {
                            try {
                                JSONArray jArray = response.getJSONArray("location");
                                locationList = new String[jArray.length()];
                                // Built over locationList before the loop fills it, the same way
                                // as in the other three loaders.
                                adapter_location_class2 = new ArrayAdapter<CharSequence>(SearchPage.this, android.R.layout.simple_list_item_1, locationList);
                                //从0开始，当response中的元素多于i时，执行循环；
                                //每次抓出一个对象转成String
                                //最后将它添加到list中。
                                for (int i = 0; jArray.length() > i; i++) {

                                    Log.d("==>Log<==", TAG + "resont length = " +response.length() + "  i = " + i);
                                    String location = new String();
                                    JSONObject obj = jArray.getJSONObject(i);
                                    // Displayed text comes from the server, but the value sent on
                                    // submit is still aLocation_params at the same index.
                                    location = obj.getString("class_2");
                                    Log.d("==>Log<==", TAG + "class_2= " + obj.getString("class_2"));
                                    locationList[i] = location;
                                }
                                // Replaces the resource adapter set in setAdapter on this same
                                // spinner.
                                spinner_searchpage_location_class1.setAdapter(adapter_location_class2);
                                spinner_searchpage_location_class1.setSelection(0, true);
                                // Starts the next request only after this one has succeeded, so
                                // the lists load in the order location, shift, salary, position.
                                getShiftList();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("==>Log<==", TAG + "In getLocationList. Error msg: " + error.getMessage());
                ConnectError();

                VolleyLog.d("==>Log<==", TAG + "Error: " + error.getMessage());
            }
        }
        );
        AppController.getInstance().addToRequestQueue(objRequest);
    }

    /**
     * Looks up every form view once; the fields stay null until this runs, so it must come before
     * setAdapter and setListener.
     */
    public void setViewComponent(){
        ll_searchpage_ab_back = (LinearLayout) findViewById(R.id.ll_searchpage_ab_back);
        spinner_searchpage_location_class1 = (Spinner) findViewById(R.id.spinner_searchpage_location_class1);
        spinner_searchpage_salary = (Spinner) findViewById(R.id.spinner_searchpage_salary);
        spinner_searchpage_position = (Spinner) findViewById(R.id.spinner_searchpage_position);
        spinner_searchpage_shift = (Spinner) findViewById(R.id.spinner_searchpage_shift);
        tvbtn_ab_searchpage_subtitle = (TextView) findViewById(R.id.tvbtn_ab_searchpage_subtitle);
        btn_searchpage_mapsearch = (Button) findViewById(R.id.btn_searchpage_mapsearch);
        btn_searchpage_submitsearch = (Button) findViewById(R.id.btn_searchpage_submitsearch);
        et_searchpage_keyword = (EditText) findViewById(R.id.et_searchpage_keyword);
    }

    /**
     * Wires the header, map button, four spinners and submit button. The spinner listeners only
     * store values; nothing is sent until submit is tapped.
     */
    public void setListener() {

        //返回按钮的监听器
        ll_searchpage_ab_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the override below, which just hands back to the default behaviour.
                onBackPressed();
            }
        });

        tvbtn_ab_searchpage_subtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This header text only shows a short toast and does not navigate.
                Toast.makeText(SearchPage.this, "求职会员功能建构中", Toast.LENGTH_SHORT).show();
            }
        });
        //地图找工作的按钮监听器
        btn_searchpage_mapsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it_mapsearch = new Intent(SearchPage.this, MapSearch.class);
                // setFlags replaces any flags on the intent; with REORDER_TO_FRONT, a MapSearch
                // already in the task is brought forward instead of being created again.
                it_mapsearch.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(it_mapsearch);
            }
        });

        //地址下拉列表监听
        spinner_searchpage_location_class1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("==>Log<==", TAG + "In location spinner. Position ==>" + position);
                // The label is looked up only for the log; the value kept is the parallel params
                // entry at the same index.
                Log.d("==>Log<==", TAG + "In location spinner. Location ==> " + aLocation[position].toString());
                // With labels {A, B} and params {a, b}, choosing position 1 shows B but stores b.
                location = aLocation_params[position].toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //薪金下拉列表监听
        spinner_searchpage_salary.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("==>Log<==", TAG + "In salary spinner. Position ==>" + position);
                Log.d("==>Log<==", TAG + "In salary spinner. salary ==> " + aSalary[position].toString());
                // The stored value comes from the resource array, not from salaryList, even after
                // the server list has replaced the adapter.
                salary = aSalary[position].toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //班次下拉列表监听器
        spinner_searchpage_shift.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("==>Log<==", TAG + "In shift spinner. Position ==>" + position);
                Log.d("==>Log<==", TAG + "In shift spinner. shift ==> " + aShift[position].toString());
                // Same index rule as the other spinners: position must be a valid index into
                // aShift.
                shift = aShift[position].toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //工种下拉列表监听器
        spinner_searchpage_position.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("==>Log<==", TAG + "In position spinner. Position ==>" + position);
                Log.d("==>Log<==", TAG + "In position spinner. Position ==> " + aPosition[position].toString());
                // Stored under its own field so it does not clash with the listener's position
                // parameter.
                position_toPHP = aPosition[position].toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //搜索按钮的点击监听事件
        btn_searchpage_submitsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is read only at submit time and is sent as typed, including an empty
                // string.
                keyword = et_searchpage_keyword.getText().toString();
                Log.d("==>Log<==", TAG + "In submit button. Location ==>" + location);
                Log.d("==>Log<==", TAG + "In submit button. Salary ==>" + salary);
                Log.d("==>Log<==", TAG + "In submit button. Position ==>" + position_toPHP);
                Log.d("==>Log<==", TAG + "In submit button. Shift ==>" + shift);
                Log.d("==>Log<==", TAG + "In submit button. Keyword ==>" + keyword);
                // "不限" 表示不限制该条件，传空字符串
                if (location.equals("不限")){
                    // The field itself is overwritten, so after a submit it holds an empty string
                    // until the user picks another entry; a second submit without changes sends
                    // the empty string again.
                    location ="";
                }
                if (salary.equals("不限")){
                    salary="";
                }
                if (position_toPHP.equals("不限")){
                    position_toPHP = "";
                }
                if (shift.equals("不限")){
                    shift = "";
                }

                // Every extra is a String; "flag" tells SearchResult that the data came from this
                // form.
                Intent intent = new Intent(SearchPage.this, SearchResult.class);
                Bundle bundle = new Bundle();
                bundle.putString("flag","search");
                bundle.putString("location", location);
                bundle.putString("salary", salary);
                // Sent under the key "position", although the field is position_toPHP.
                bundle.putString("position", position_toPHP);
                bundle.putString("shift", shift);
                bundle.putString("keyword",keyword);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Puts resource-backed adapters on all four spinners so the form works before, or without, any
     * server data. Each list uses the same resource array that its listener indexes, so positions
     * match.
     */
    public void setAdapter(){
        adapter_location_class1 = ArrayAdapter.createFromResource(this, R.array.array_location, android.R.layout.simple_spinner_item);
        // The drop-down layout applies only to these resource adapters; the server-built ones
        // replace them without it.
        adapter_location_class1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_searchpage_location_class1.setAdapter(adapter_location_class1);

        //初始化薪金下拉列表以及适配器
        adapter_salary = ArrayAdapter.createFromResource(this, R.array.array_salary, android.R.layout.simple_spinner_item);
        adapter_salary.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_searchpage_salary.setAdapter(adapter_salary);

        //初始化工种下拉列表和适配器
        adapter_position = ArrayAdapter.createFromResource(this, R.array.array_position, android.R.layout.simple_spinner_item);
        adapter_position.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_searchpage_position.setAdapter(adapter_position);

        //初始化班次下拉列表和适配器
        adapter_shift = ArrayAdapter.createFromResource(this, R.array.array_shift, android.R.layout.simple_spinner_item);
        adapter_shift.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_searchpage_shift.setAdapter(adapter_shift);

    }

    /**
     * Finds the four bottom-bar buttons and gives each its own target screen. Three of them use
     * REORDER_TO_FRONT to reuse an existing screen; the settings button starts LoginPage without
     * it.
     */
    public void setNaviBar(){
        imgbtn_navi_home_home = (ImageButton) findViewById(R.id.imgbtn_navi_home_home);
        imgbtn_navi_home_search = (ImageButton) findViewById(R.id.imgbtn_navi_home_search);
        imgbtn_navi_home_settings = (ImageButton) findViewById(R.id.imgbtn_navi_home_settings);
        imgbtn_navi_home_myfavorite = (ImageButton) findViewById(R.id.imgbtn_navi_home_myfavorite);

        //给下面导航栏的按钮以监听器
        imgbtn_navi_home_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent int_navi_home = new Intent(SearchPage.this, Home.class);
                // addFlags keeps any flags already set; with REORDER_TO_FRONT, an existing Home in
                // the task is moved to the top instead of being created again.
                int_navi_home.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(int_navi_home);
            }
        });

        imgbtn_navi_home_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This targets the current screen; because of the reorder flag, the existing
                // SearchPage is moved to the front instead of a new one being created.
                Intent int_navi_search = new Intent(SearchPage.this, SearchPage.class);
                int_navi_search.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(int_navi_search);
            }
        });

        imgbtn_navi_home_myfavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent int_navi_myfavorite = new Intent(SearchPage.this, MyFavorite.class);
                int_navi_myfavorite.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(int_navi_myfavorite);
            }
        });

        imgbtn_navi_home_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no flag set, each tap can start another LoginPage instance.
                Intent int_navi_settings = new Intent(SearchPage.this, LoginPage.class);
                startActivity(int_navi_settings);
            }
        });
    }


    /**
     * Inflates the search-page menu; returning true lets the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_page, menu);
        return true;
    }

    /**
     * The settings item is marked as handled but does nothing; any other item goes to the default
     * handling.
     */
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

    //设置按back 按钮跳回上一页面
    public void onBackPressed() {
        // Delegates to the default back behaviour, which finishes this screen and returns to the
        // previous one in the task.
        super.onBackPressed();
    }

    //显示进程条的方法
    private void showDialog() {
        // The isShowing check makes repeat calls harmless; pDialog must not be null.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    //隐藏进程条的方法
    private void hideDialog() {
        // Safe to call more than once, so both the chain's end and ConnectError can call it.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * 当没有网络时弹出窗口
     */
    private void NetWorkConfirmDialog(){
        // The dialog has a close button that ends the process and a reload button that restarts
        // this screen.
        AlertDialog.Builder networkalert = new AlertDialog.Builder(this);
        networkalert.setCancelable(false);  //用户不能再按Back退出Dialog框
        networkalert.setTitle("没有网路");
        networkalert.setMessage("请在连上网路後按 重整 来刷新页面\n或是按 关闭 离开苦瓜打工网App");
        networkalert.setPositiveButton("關閉",new DialogInterface.OnClickListener() {//添加关闭按钮

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {//关闭按钮的响应事件
                try{
                    // The task is sent to the back before the process is killed; any exception
                    // here is swallowed.
                    moveTaskToBack(true);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
                catch(Exception e){
                }
            }

        }).setNegativeButton("重整",new DialogInterface.OnClickListener() {//添加重整按钮

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {//重新启动当前页面
                try{
                    // The intent is fetched before finish so the restart uses the same extras this
                    // screen was started with.
                    Intent intent=SearchPage.this.getIntent();
                    // Finishing first means the reloaded screen replaces this one in the back
                    // stack instead of sitting on top of it.
                    finish();
                    startActivity(intent);
                }
                catch(Exception e){

                }
            }

        }).show();//显示此对话框
    }

    /*
    连线发生错误时提示用户，并返回首页
     */
    public void ConnectError() {
        // Dismisses the progress dialog before leaving, so it does not stay on screen after the
        // move.
        hideDialog();
        Toast.makeText(getApplicationContext(),"连线发生错误..请重试",Toast.LENGTH_LONG).show();

        // Starts Home without flags, so a new Home can be pushed even if one is already in the
        // task.
        Intent it = new Intent(this,Home.class);
        startActivity(it);
        // Finishing removes this form from the back stack, so Back from Home does not come back to
        // a half-loaded search screen.
        finish();
    }

}
