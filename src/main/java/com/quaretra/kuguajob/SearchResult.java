/*
 * Shows a list of job schedules fetched from a server, with the search criteria, and which
 * endpoint to query, taken from the launching Intent's extras. onCreate wires the navigation bar,
 * opens a non-cancelable progress dialog and sends one Volley POST whose callbacks fill the shared
 * comList, refresh the adapter and close the dialog. Tapping a row stores that row's schedule id
 * in the app-wide data object and opens the job detail screen. The click handler indexes comList
 * directly, so list order must match what the adapter shows.
 */
package com.quaretra.kuguajob;

import android.app.ProgressDialog;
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
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.kugua.kuguajob.R;
import com.quaretra.kuguajob.adapter.ComListAdapter;
import com.quaretra.kuguajob.app.AppConfig;
import com.quaretra.kuguajob.app.AppController;
import com.quaretra.kuguajob.model.ComList;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the result list, its adapter and the loading dialog for one search request
 * made when it is created.
 */
public class SearchResult extends ActionBarActivity {

    /**
     * Bracketed class name put in front of every log message from this screen.
     */
    public static final String TAG = "[" + SearchResult.class.getSimpleName() + "] ";

    /**
     * Endpoint for the "search" and "salary" flags; the "hot_position" flag uses the endpoint on
     * the next line.
     */
    private static final String URL_SHOW_SEARCH_RESULT = AppConfig.ipAddress+"show_search_result.php";
    private static final String URL_SHOW_HOT_POSITION = AppConfig.ipAddress+"show_hot_position.php";

    private LinearLayout ll_searchresult_ab_back;
    private ImageButton imgbtn_navi_home_home, imgbtn_navi_home_search,
            imgbtn_navi_home_settings,imgbtn_navi_home_myfavorite;

    private ProgressDialog pDialog;

    /**
     * Backing list passed to comListAdapter; the response callback appends to it and the click
     * handler reads from it by row position.
     */
    private List<ComList> comList = new ArrayList<ComList>();
    private ListView lv_searchresult;
    private ComListAdapter comListAdapter;

    /**
     * Search criteria copied from the Intent extras in showSearchResult; getParams reads them
     * later when Volley builds the request body.
     */
    private String flag, location, position, salary, shift, keyword;

    private TextView tvbtn_ab_searchresult_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        // Not cancelable, so only hideDialog in the request callbacks closes it once loading
        // starts.
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        setNaviBar();

        // Must be found before showSearchResult, which attaches the adapter to this view.
        lv_searchresult = (ListView) findViewById(R.id.lv_searchresult);


        pDialog.setMessage("读取中 ...");
        // Shown before the request is queued so that whichever callback runs can dismiss it.
        showDialog();

        // The title view has to be bound before showSearchResult, which sets its text according to
        // the flag.
        setViewComponent();
        showSearchResult();
        setViewComponent();
        setListener();

    }

    public void setViewComponent(){
        tvbtn_ab_searchresult_title = (TextView) findViewById(R.id.tvbtn_ab_searchresult_title);
    }

    /**
     * Reads the criteria, chooses the endpoint and title, attaches the adapter and queues the
     * POST; results arrive later through the callbacks. The Intent must carry extras that include
     * "flag", since the bundle and the flag are dereferenced without a check.
     */
    public void showSearchResult(){


        // Stays empty if the flag matches none of the three cases below.
        String URL_TO_USE = "";

        // Extract parameters from Intent
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        flag = bundle.getString("flag");
        location  = bundle.getString("location");
        position  = bundle.getString("position");
        salary  = bundle.getString("salary");
        shift  = bundle.getString("shift");
        keyword  = bundle.getString("keyword");
        Log.d("==>Log<==",TAG+
                "In showSearchResult(): PARAMETERS => FLAG: "+flag+" location:" + location + " position:"+position+" salary:"+
                salary+ " shift:"+shift+ " keyword:"+keyword);


        if(flag.equals("search")){
            URL_TO_USE=URL_SHOW_SEARCH_RESULT;
            tvbtn_ab_searchresult_title.setText("搜索结果");
        }else if(flag.equals("hot_position")){
            URL_TO_USE=URL_SHOW_HOT_POSITION;
            tvbtn_ab_searchresult_title.setText("热门岗位");
        }else if(flag.equals("salary")){
            URL_TO_USE=URL_SHOW_SEARCH_RESULT;
            tvbtn_ab_searchresult_title.setText("薪资高于3500");
        }

        // The adapter holds the same list object that the callback later appends to, so
        // notifyDataSetChanged is enough to show new rows.
        comListAdapter = new ComListAdapter(SearchResult.this, comList);
        lv_searchresult.setAdapter(comListAdapter);

        Log.d("==>Log<==",TAG+
                "in showUserFavorite()");
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL_TO_USE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // Expects an object with a boolean "error"; when it is false, rows are read
                    // from "schedule_list", and when it is true, the text is read from "message".
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    Log.d("==>Log<==",TAG+
                            "In showUserFavorite, onResponse. ERROR= " + error);

                    if (!error) {

                        // Parsing json array response
                        // loop through each json object
                        JSONArray jArray = jObj.getJSONArray("schedule_list");
                        Log.d("==>Log<==", TAG+"jArray: "+jArray.toString());

                        for (int i=0;jArray.length()>i;i++){
                            ComList com = new ComList();
                            JSONObject tmpObj = jArray.getJSONObject(i);
                            com.setDisplayname(tmpObj.getString("displayname"));
                            Log.d("==>Log<==", TAG+"displayname = " + tmpObj.getString("displayname"));
                            // This local salary hides the salary field that getParams sends. For
                            // example, salary_min 3000 and salary_max 5000 give "¥3000 - 5000".
                            String salary_min = "¥"+tmpObj.getInt("salary_min");
                            String salary_max = " - "+tmpObj.getInt("salary_max");
                            String salary = salary_min+salary_max;

                            com.setSalaryToShow(salary);
                            com.setWorkPosition(tmpObj.getString("position"));
                            com.setWorklocation(tmpObj.getString("location_short"));
                            int tmpIntCom_id = tmpObj.getInt("com_id");
                            Log.d("==>Log<==", TAG+"tmpIntCom_id = " + tmpIntCom_id);
                            // Pads com_id with leading zeros to six digits before it is stored as
                            // the thumbnail value. For example, 7 gives "000007", 42 gives
                            // "000042", 12345 gives "012345", and 123456 or larger is used
                            // unchanged.
                            String tmpStrCom_id ;
                            if (tmpIntCom_id<10 )
                                tmpStrCom_id = "00000"+tmpIntCom_id;
                            else if (tmpIntCom_id<100 && tmpIntCom_id>=10)
                                tmpStrCom_id = "0000"+tmpIntCom_id;
                            else if (tmpIntCom_id<1000 && tmpIntCom_id>=100)
                                tmpStrCom_id = "000"+tmpIntCom_id;
                            else if (tmpIntCom_id<10000 && tmpIntCom_id>=1000)
                                tmpStrCom_id = "00"+tmpIntCom_id;
                            else if (tmpIntCom_id<100000 && tmpIntCom_id>=10000)
                                tmpStrCom_id = "0"+tmpIntCom_id;
                            else
                                tmpStrCom_id = ""+tmpIntCom_id;
                            com.setThumbnailUrl(tmpStrCom_id);
                            com.setSchedule_id(tmpObj.getString("schedule_id"));
                            Log.d("==>Log<==", TAG+"schedule_id = " + tmpObj.getString("schedule_id"));
                            Log.d("==>Log<==", TAG+"Each schedule data: "+com.toString());
                            // A JSONException on any row ends the loop, so rows added before it
                            // stay in the list and later rows are lost.
                            comList.add(com);
                        }
                    } else {
                        String errorMSG = jObj.getString("message");
                        Log.d("==>Log<==", TAG+"No search result :" + errorMSG);
                    }

                    // notifying list adapter about data changes
                    // so that it renders the list view with updated data
                    comListAdapter.notifyDataSetChanged();
                    // Refresh and dismiss run on both the success and the "error" paths, so an
                    // empty result still closes the dialog.
                    hideDialog();
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    // A malformed response closes the dialog without refreshing the list.
                    hideDialog();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("==>Log<==", TAG+"Error response!");
                // A network or HTTP failure closes the dialog and leaves the list as it was.
                hideDialog();
            }
        }) {

            // Volley calls this when it builds the POST body, and it reads the fields set earlier
            // in showSearchResult.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to post url
                Map<String, String> params = new HashMap<String, String>();

                params.put("location",location);
                params.put("position",position);
                params.put("salary",salary);
                params.put("shift",shift);
                params.put("keyword",keyword);
                Log.d("==>Log<==", TAG+
                        "PARAMETERS => location:" + location + " position:"+position+" salary:"+
                        salary+ " shift:"+shift+ " keyword:"+keyword);

                Log.d("==>Log<==", TAG+
                        "params: "+params.toString());
                return params;
            }

            // Decodes the body as UTF-8 whatever charset the headers declare, and keeps Volley's
            // cache metadata from the response headers.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    parsed = null;
                    e.printStackTrace();
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq,null);

    }

    /**
     * Opens the job detail screen for the tapped row; position is the row index in comList.
     */
    public void setListener(){
        lv_searchresult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(SearchResult.this, JobDetail.class);
                Bundle bundle_JobDetail = new Bundle();
                bundle_JobDetail.putString("schedule_id",comList.get(position).getSchedule_id().toString());
                // The schedule id reaches the next screen through this shared application object,
                // with TAG passed along with it.
                AppController.getInstance().getKuguaData().setScheduleID(comList.get(position).getSchedule_id().toString(),TAG);
                startActivity(intent);
            }
        });
    }

    public void setNaviBar(){
        ll_searchresult_ab_back = (LinearLayout) findViewById(R.id.ll_searchresult_ab_back);
        imgbtn_navi_home_home = (ImageButton) findViewById(R.id.imgbtn_navi_home_home);
        imgbtn_navi_home_search = (ImageButton) findViewById(R.id.imgbtn_navi_home_search);
        imgbtn_navi_home_settings = (ImageButton) findViewById(R.id.imgbtn_navi_home_settings);
        imgbtn_navi_home_myfavorite = (ImageButton) findViewById(R.id.imgbtn_navi_home_myfavorite);

        ll_searchresult_ab_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing Home instance to the top of the task
        // instead of creating a new one; the search and favorites buttons below use the same flag.
        imgbtn_navi_home_home.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent int_navi_home = new Intent(SearchResult.this, Home.class);
                int_navi_home.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(int_navi_home);
            }
        });

        imgbtn_navi_home_search.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent int_navi_search = new Intent(SearchResult.this, SearchPage.class);
                int_navi_search.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(int_navi_search);
            }
        });

        imgbtn_navi_home_myfavorite.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent int_navi_myfavorite = new Intent(SearchResult.this, MyFavorite.class);
                int_navi_myfavorite.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(int_navi_myfavorite);
            }
        });

        imgbtn_navi_home_settings.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened without the reorder flag, so each tap starts a new LoginPage.
                Intent int_navi_settings = new Intent(SearchResult.this, LoginPage.class);
                startActivity(int_navi_settings);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_result, menu);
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
            // The settings item is consumed here with no action taken.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    /**
     * The isShowing checks make repeated calls to show or hide have no further effect.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
