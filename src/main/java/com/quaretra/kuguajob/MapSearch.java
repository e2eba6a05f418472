/*
 * Shows a map with the user's current position and a marker for every company the server returns,
 * and lists a company's job schedules when its marker is tapped. onCreate queues the company
 * request with getComLatLng, then starts a location client whose fixes go to MyLocationListener,
 * which draws the user marker and one marker per entry in mapPinInfoLists. The two replies can
 * arrive in either order, so lastLocation and mapPinInfoLists are shared between them, and a late
 * company reply replays the last fix to redraw. Tapping a marker calls showMapPinInfoList, which
 * fills the list panel under the map, and shows an info window that opens the company intro or the
 * login page. processIntent has to run before the location client starts so the first fix can
 * already see a job location to centre on.
 */
package com.quaretra.kuguajob;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.kugua.kuguajob.R;
import com.quaretra.kuguajob.adapter.MapPinInfoListAdapter;
import com.quaretra.kuguajob.app.AppConfig;
import com.quaretra.kuguajob.app.AppController;
import com.quaretra.kuguajob.helper.SessionManager;
import com.quaretra.kuguajob.model.ComList;
import com.quaretra.kuguajob.model.MapPinInfoList;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its state is shared by the Volley callbacks, the location listener and the map click listeners,
 * and these read one another's fields instead of passing values.
 */
public class MapSearch extends Activity {

    /**
     * Prefix for every log line here, giving for example "[MapSearch] ".
     */
    public static final String TAG = "[" + MapSearch.class.getSimpleName() + "] ";

    /**
     * Company coordinate list, fetched once with GET each time onCreate passes the network check.
     */
    private static final String URL_GET_ALL_COM_LATLNG = AppConfig.ipAddress + "get_all_com_latlng.php";
    /**
     * Schedule list for one company, sent by POST with a com_id form field.
     */
    private static final String URL_GET_MAPINFOLIST = AppConfig.ipAddress + "get_mapinfolist.php";
    private static final String URL_GET_ADD_LIST = AppConfig.ipAddress + "get_add_list.php";
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private ImageButton imgbtn_navi_home_home, imgbtn_navi_home_search,
            imgbtn_navi_home_myfavorite, imgbtn_navi_home_settings;
    /**
     * user_location is set again on every fix, fromJobDetail_LatLng only when the screen is opened
     * from job detail, and com_LatLng is overwritten once for each company marker drawn.
     */
    private LatLng user_location, fromJobDetail_LatLng, com_LatLng;
    private GeoCodeOption mGeoCodeOption;
    private GeoCoder mGeoCoder;
    private GeoCodeResult mGeoCodeResult;
    private MapPinInfoListAdapter mapPinInfoListAdapter;
    private View linearlayout;
    private LocationClient mLocationClient;
    private MyLocationListener mMyLocationListener;
    /**
     * Most recent fix, so the company reply can redraw the map if it arrives after the fix.
     */
    private BDLocation lastLocation;
    private LinearLayout ll_mapsearch_ab_back, ll_mapsearch_mappininfo;
    private TextView tvbtn_mapsearch_ab_subtitle;
    private ListView lv_mapsearch_mappininfo;
    private List<ComList> comList = new ArrayList<ComList>();
    /**
     * Filled only by getComLatLng and read by the location listener to draw company markers. It is
     * appended to and never cleared.
     */
    private List<MapPinInfoList> mapPinInfoLists = new ArrayList<MapPinInfoList>();
    /**
     * Replaced by a new list on every marker tap. Its identity tells showMapPinInfoList's reply
     * whether it is still the current request.
     */
    private List<MapPinInfoList> mapPinInfoLists_4lv;
    private String tmpCom_id;
    private LocationClientOption mLocationClientOption;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before setContentView because the layout contains a MapView,
        // which needs the SDK ready when it is inflated.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_map_search);

        mMapView = (MapView) findViewById(R.id.mv_mapsearch);
        // The map handle is obtained before the network check, so the lifecycle methods can call
        // mMapView even when only the offline dialog is shown.
        mBaiduMap = mMapView.getMap();

        // When offline, nothing below runs: no listeners, no session, no requests and no location
        // client. Only the dialog appears.
        if (AppController.getInstance().checkNetworkConnected(TAG)) {

            session = new SessionManager(getApplicationContext());

            // Views must be found before setListener and setNaviBar attach handlers to them, and
            // processIntent must run before mLocationClient.start so the first fix sees
            // fromJobDetail_LatLng.
            setViewComponent();
            setNaviBar();
            setListener();
            processIntent();

            // get company latitude and longitude
            getComLatLng();

            //-------------MAP-------------------
            mBaiduMap.clear();
            // Company markers are drawn from the location callback. When the getComLatLng
            // response arrives after the fix, it runs the callback again with that fix.
            mLocationClient = new LocationClient(getApplicationContext());
            mMyLocationListener = new MyLocationListener();
            mLocationClient.registerLocationListener(mMyLocationListener);

            mLocationClientOption = new LocationClientOption();
            // Fixes are requested as bd09ll latitude/longitude, which the listener turns straight
            // into LatLng values for markers and centring without any conversion.
            mLocationClientOption.setCoorType("bd09ll");
            mLocationClient.setLocOption(mLocationClientOption);
            // From here on, fixes are delivered to mMyLocationListener.onReceiveLocation.
            mLocationClient.start();
        } else
            NetWorkConfirmDialog();

    }

    /**
     * Reads the job location handed over when the screen is opened from job detail. The intent
     * must then carry numeric "latitude" and "longitude" string extras, or the parse below throws.
     */
    public void processIntent() {
        Log.d("==>Log<==", TAG + "in processIntent");
        // The "from job detail" flag lives in the shared KuguaData holder, not in the intent.
        if (AppController.getInstance().getKuguaData().isFromJobDetail()) {
            Intent intent = getIntent();
            String latitude = intent.getExtras().getString("latitude");
            String longitude = intent.getExtras().getString("longitude");

            Log.d("==>Log<==", TAG + "in processIntent  " + latitude + " " + longitude);

            fromJobDetail_LatLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));

            // Clears the flag so a later opening of this screen from elsewhere does not read stale
            // extras.
            AppController.getInstance().getKuguaData().setFromJobDetail(false);
        }
    }

    /**
     * Centres the map on a point at zoom 16, closer than the zoom 14 used for the user's position.
     * The listener calls this after its own centring, so the job location is what the user sees.
     */
    public void setComCenter(LatLng location) {
        Log.d("==>Log<==", TAG + "In setComCenter =>" + location.toString());
        MapStatus mMapStatus = (new MapStatus.Builder()).target(location).zoom(16.0f).build();//设置地图中心点以及缩放级别
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(mMapStatusUpdate);
    }

    // get company's lat lng
    public void getComLatLng() {
        // GET with no parameters. The whole reply is parsed in onResponse, and
        // parseNetworkResponse below forces UTF-8.
        StringRequest strReq = new StringRequest(Request.Method.GET, URL_GET_ALL_COM_LATLNG,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Parsing JSON
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // The reply must be an object with a "mapinfo" array whose items carry
                            // com_id, displayname, latitude_worklocation and
                            // longitude_worklocation. A missing key throws JSONException, and any
                            // items parsed before it stay in the list.
                            JSONArray jArray = jObj.getJSONArray("mapinfo");
                            Log.d("==>Log<==", TAG + "from get_all_com_latlng.php. mapinfo = " + jArray.toString());
                            for (int i = 0; i < jArray.length(); i++) {
                                MapPinInfoList mapPinInfoList = new MapPinInfoList();
                                JSONObject tmpObj = jArray.getJSONObject(i);
                                mapPinInfoList.setCom_id(tmpObj.getString("com_id"));
                                mapPinInfoList.setDisplayname(tmpObj
                                        .getString("displayname"));
                                mapPinInfoList.setLatitude_worklocation(tmpObj
                                        .getString("latitude_worklocation"));
                                mapPinInfoList.setLongitude_worklocation(tmpObj
                                        .getString("longitude_worklocation"));
                                Log.d("==>Log<==", TAG + "Displayname = "
                                        + mapPinInfoList.getDisplayname());
                                Log.d("==>Log<==", TAG + "Com_id: "
                                        + mapPinInfoList.getCom_id());
                                Log.d("==>Log<==", TAG + "Latitude: "
                                        + mapPinInfoList.getLatitude());
                                Log.d("==>Log<==", TAG + "Longitude: "
                                        + mapPinInfoList.getLongitude());
                                // Appended to the shared list that the location listener iterates
                                // when drawing company markers.
                                mapPinInfoLists.add(mapPinInfoList);
                            }
                            Log.d("==>Log<==", TAG + "mapPinInfoLists: " + mapPinInfoLists.toString());
                            // A fix that came in before this reply drew no company markers, so the
                            // map is drawn again from that fix now that the companies are known.
                            if (lastLocation != null) {
                                // Clearing first removes the user marker drawn by the earlier
                                // pass, so replaying the fix does not stack a second one on top.
                                mBaiduMap.clear();
                                mMyLocationListener.onReceiveLocation(lastLocation);
                            }
                        } catch (JSONException e) {
                            // On a parse failure no markers are added and nothing is shown to the
                            // user.
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {

            // Network failures are ignored, so the map keeps only the user marker.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    // The body is decoded as UTF-8 whatever charset the headers declare. Every
                    // Java platform supports UTF-8, so the catch branch is not expected to run.
                    parsed = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    parsed = null;
                    e.printStackTrace();
                }
                // The cache entry comes from the response headers, so Volley's usual caching rules
                // still apply to this request.
                return Response.success(parsed,
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, null);
    }

    // Get company's position info from DB and show them on the ListView
    private void showMapPinInfoList(final String com_id) {
        // A fresh list is bound to a fresh adapter straight away, so the panel empties while the
        // request is in flight.
        mapPinInfoLists_4lv = new ArrayList<MapPinInfoList>();
        // Captured for the reply to compare against. For example, if company A is tapped and then
        // company B, A's reply finds a different list in mapPinInfoLists_4lv and returns.
        final List<MapPinInfoList> requestedList = mapPinInfoLists_4lv;
        mapPinInfoListAdapter = new MapPinInfoListAdapter(this, mapPinInfoLists_4lv);
        lv_mapsearch_mappininfo.setAdapter(mapPinInfoListAdapter);
        StringRequest strReq = new StringRequest(Request.Method.POST, URL_GET_MAPINFOLIST,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // A reply for a marker tapped before the latest one is dropped.
                        if (requestedList != mapPinInfoLists_4lv) {
                            return;
                        }
                        // Parsing JSON
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // Check for error node in json
                            boolean error = jObj.getBoolean("error");
                            Log.d("==>Log<==", TAG + "In showMapPinInfoList, onResponse. ERROR= "
                                    + error);
                            if (error == false) {
                                // change the LinearLayout_MappinInfo to be taller
                                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT, 0, (float) 0.33);
                                ll_mapsearch_mappininfo.setLayoutParams(param);

                                JSONArray jArray = jObj.getJSONArray("mapinfo");
                                Log.d("==>Log<==", TAG + "In showMapPinInfoList. mapinfo: "
                                        + jArray.toString());
                                // Each item must carry schedule_id, position, salary_min,
                                // salary_max and shift. A missing key jumps to the catch and
                                // leaves the screen.
                                for (int i = 0; jArray.length() > i; i++) {
                                    MapPinInfoList mapPinInfoItem = new MapPinInfoList();
                                    JSONObject tmpObj = jArray.getJSONObject(i);
                                    mapPinInfoItem.setSchedule_id(tmpObj
                                            .getString("schedule_id"));
                                    mapPinInfoItem.setPosition(tmpObj
                                            .getString("position"));
                                    mapPinInfoItem.setSalary_min(tmpObj
                                            .getString("salary_min"));
                                    mapPinInfoItem.setSalary_max(tmpObj
                                            .getString("salary_max"));
                                    mapPinInfoItem.setShift(tmpObj
                                            .getString("shift"));

                                    mapPinInfoLists_4lv.add(mapPinInfoItem);
                                    Log.d("==>Log<==", TAG + "Each schedule data: "
                                            + mapPinInfoItem.toString());
                                }
                                Log.d("==>Log<==", TAG + "mapPinInfoLists_4lv: "
                                        + mapPinInfoLists_4lv.toString());
                            }
                            // Runs on both the success and the error branch, so the adapter always
                            // reflects the list.
                            mapPinInfoListAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that cannot be parsed ends this screen through ConnectError.
                            ConnectError();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures also leave the screen for Home.
                ConnectError();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                Log.d("==>Log<==", TAG + "Sending parameters: com_id => "
                        + com_id);
                params.put("com_id", com_id);
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    parsed = null;
                    e.printStackTrace();
                }
                return Response.success(parsed,
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, null);

        // The click listener is set again on every tap. It reads mapPinInfoLists_4lv when the
        // click happens, so the position indexes whichever list is current then.
        lv_mapsearch_mappininfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Log.d("==>Log<==", TAG
                        + "In lv_mapsearch_mappininfo itemclicklistener. position => "
                        + position);

                Intent intent = new Intent(MapSearch.this, JobDetail.class);

                // The schedule id is handed to the next screen through the shared KuguaData
                // holder, not through intent extras.
                AppController.getInstance().getKuguaData()
                        .setScheduleID(mapPinInfoLists_4lv.get(position)
                                .getSchedule_id().toString(), TAG);

                // REORDER_TO_FRONT brings an existing JobDetail in this task to the front instead
                // of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
    }

    /**************************************
     * Find the view components            *
     ************************************/
    private void setViewComponent() {
        // Looks up the same MapView that onCreate already fetched.
        mMapView = (MapView) findViewById(R.id.mv_mapsearch);
        imgbtn_navi_home_home = (ImageButton) findViewById(R.id.imgbtn_navi_home_home);
        imgbtn_navi_home_search = (ImageButton) findViewById(R.id.imgbtn_navi_home_search);
        imgbtn_navi_home_settings = (ImageButton) findViewById(R.id.imgbtn_navi_home_settings);
        imgbtn_navi_home_myfavorite = (ImageButton) findViewById(R.id.imgbtn_navi_home_myfavorite);

        // Back bar, tappable subtitle, and the panel and list that showMapPinInfoList fills and
        // resizes.
        ll_mapsearch_ab_back = (LinearLayout) findViewById(R.id.ll_mapsearch_ab_back);
        tvbtn_mapsearch_ab_subtitle = (TextView) findViewById(R.id.tvbtn_mapsearch_ab_subtitle);
        ll_mapsearch_mappininfo = (LinearLayout) findViewById(R.id.ll_mapsearch_mappininfo);
        lv_mapsearch_mappininfo = (ListView) findViewById(R.id.lv_mapsearch_mappininfo);
    }

    private void setListener() {
        ll_mapsearch_ab_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });

        // Tapping the subtitle starts a new MapSearch on top of this one. That instance runs
        // onCreate afresh, with new requests and a new location client.
        tvbtn_mapsearch_ab_subtitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MapSearch.this, MapSearch.class);
                startActivity(intent);
            }

        });
    }

    //==========================================================================================================

    /**************
     * Navi Bar *
     *************/
    public void setNaviBar() {
        // The buttons are looked up again, so this method also works if it is called without
        // setViewComponent.
        imgbtn_navi_home_home = (ImageButton) findViewById(R.id.imgbtn_navi_home_home);
        imgbtn_navi_home_search = (ImageButton) findViewById(R.id.imgbtn_navi_home_search);
        imgbtn_navi_home_settings = (ImageButton) findViewById(R.id.imgbtn_navi_home_settings);
        imgbtn_navi_home_myfavorite = (ImageButton) findViewById(R.id.imgbtn_navi_home_myfavorite);

        // Home
        imgbtn_navi_home_home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent int_navi_home = new Intent(
                        MapSearch.this, Home.class);
                int_navi_home
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(int_navi_home);
            }
        });

        // Search
        imgbtn_navi_home_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent int_navi_search = new Intent(
                        MapSearch.this, SearchPage.class);
                int_navi_search
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(int_navi_search);
            }
        });

        // My Favorite
        imgbtn_navi_home_myfavorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent int_navi_myfavorite = new Intent(
                        MapSearch.this, MyFavorite.class);
                int_navi_myfavorite
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(int_navi_myfavorite);
            }
        });

        // Settings
        imgbtn_navi_home_settings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The settings button opens LoginPage.
                Intent int_navi_settings = new Intent(
                        MapSearch.this, LoginPage.class);
                int_navi_settings
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(int_navi_settings);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_map_search, menu);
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
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
        // Null when the offline dialog was all that onCreate set up.
        if (mLocationClient != null) {
            // The location client is stopped here so it does not keep delivering fixes to a
            // destroyed screen.
            mLocationClient.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    public void onBackPressed()
    {
        // Only delegates, so back behaves as it would by default.
        super.onBackPressed();
    }

    // Shows an error toast and returns to Home
    public void ConnectError(){
        // Shows the toast, opens Home, and finishes this screen so back does not return to a
        // half-loaded map.
        Toast.makeText(getApplicationContext(),"\u8fde\u7ebf\u53d1\u751f\u9519\u8bef..\u8bf7\u91cd\u8bd5",Toast.LENGTH_LONG).show();
        Intent it = new Intent(this, Home.class);
        startActivity(it);
        finish();
    }

    //-------------------------------------------------
    private void NetWorkConfirmDialog() {
        Log.d("==>Log<==", TAG + "In NetWorkConfirmDialog");

        AlertDialog.Builder networkalert = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so the user has to pick one of the two buttons.
        networkalert.setCancelable(false);
        networkalert.setTitle("\u6ca1\u6709\u7f51\u8def");
        networkalert.setMessage("\u8bf7\u5728\u8fde\u4e0a\u7f51\u8def\u5f8c\u6309 \u91cd\u6574 \u6765\u5237\u65b0\u9875\u9762\u6216\u662f\u6309 \u5173\u95ed \u79bb\u5f00\u82e6\u74dc\u6253\u5de5\u7f51App");

        // The positive button sends the task to the back, kills the process and exits. Any
        // exception is swallowed.
        networkalert.setPositiveButton("\u95dc\u9589",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        //關閉整個app
                        try {
                            moveTaskToBack(true);
                            android.os.Process.killProcess(android.os.Process
                                    .myPid());
                            System.exit(1);
                        } catch (Exception e) {
                        }
                    }
                });
        // The negative button restarts the screen with the same intent, which runs onCreate again,
        // including the network check.
        networkalert.setNegativeButton("\u91cd\u6574",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        try {
                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                });
        networkalert.show();
    }
    //------------------------------------------------

    //-------------MAP----------------------
    public class MyLocationListener implements BDLocationListener {

        /**
         * Called by the location client for each fix, and also directly by getComLatLng to replay
         * lastLocation. Markers are added with addOverlay on every call, and only the replay path
         * clears the map first.
         */
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            Log.d("==>Log<==", "Enter MyLocationListener");
            // The text built here is used only for the log line below.
            StringBuffer sb = new StringBuffer(256);
            sb.append("\ntime : ");
            sb.append(bdLocation.getTime());
            sb.append("\nerror code : ");
            sb.append(bdLocation.getLocType());
            sb.append("\ncity : ");
            sb.append(bdLocation.getCity());
            sb.append("\ndistrict : ");
            sb.append(bdLocation.getDistrict());
            sb.append("\nlatitude : ");
            sb.append(bdLocation.getLatitude());
            sb.append("\nlongtitude : ");
            sb.append(bdLocation.getLongitude());
            sb.append("\nradius : ");
            sb.append(bdLocation.getRadius());
            // GPS fixes add speed, satellites and direction, and network fixes add the operator.
            // This only changes what is logged.
            if (bdLocation.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
                sb.append("\nspeed : ");
                sb.append(bdLocation.getSpeed());
                sb.append("\nsatellite : ");
                sb.append(bdLocation.getSatelliteNumber());
                sb.append("\ndirection");
                sb.append(bdLocation.getDirection());
                sb.append("\naddr");
                sb.append(bdLocation.getAddrStr());
            } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
                sb.append("\naddr");
                sb.append(bdLocation.getAddrStr());
                // 运营商信息
                sb.append("\noperators : ");
                sb.append(bdLocation.getOperators());
            }
            Log.d("==>Log<==", TAG + sb.toString());
            // Stored before drawing, so a company reply arriving later can redraw from this fix.
            lastLocation = bdLocation;
            user_location = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_marka2);
            OverlayOptions option = new MarkerOptions().position(user_location)
                    .icon(bitmap).title("user_location");
            // 在地图上添加Marker，并显示
            mBaiduMap.addOverlay(option);

            //show all company location mark on Maps
            Marker marker;
            BitmapDescriptor bitmap2 = BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_com);
            // Draws one marker per company known so far, which is none if the company reply has
            // not arrived. Coordinates are parsed with Double.parseDouble, which throws
            // NumberFormatException on a non-numeric value, and nothing here catches it.
            for (int i=0; i<mapPinInfoLists.size(); i++){
                double tmpLat = Double.parseDouble(mapPinInfoLists.get(i).getLatitude_worklocation().toString());
                double tmpLng = Double.parseDouble(mapPinInfoLists.get(i).getLongitude_worklocation().toString());
                com_LatLng = new LatLng(tmpLat, tmpLng);
                option = new MarkerOptions().position(com_LatLng).icon(bitmap2).title("com_location");
                Log.d("==>Log<==", TAG
                        + "In setOnGetGeoCodeResultListener, com_LatLng => "
                        + String.valueOf(com_LatLng));

                // The cast gives the marker so data can be attached to it for the click handler.
                marker = (Marker) mBaiduMap.addOverlay(option);

                Bundle bundle = new Bundle();
                // Each marker carries a one-element list under the key "tmpMapPinInfoLists".
                // onMarkerClick reads it back with that same key, so the two must match.
                ArrayList<MapPinInfoList> tmpMapPinInfoLists = new ArrayList<MapPinInfoList>();
                tmpMapPinInfoLists.add(mapPinInfoLists.get(i));
                Log.d("==>Log<==", TAG + "tmpMapPinInfoLists to BUNDLE : " + tmpMapPinInfoLists.toString());
                bundle.putParcelableArrayList("tmpMapPinInfoLists", tmpMapPinInfoLists);
                marker.setExtraInfo(bundle);
            }

            // Built here but applied only after the listeners are set, centring on the user at
            // zoom 14.
            MapStatus mMapStatus = (new MapStatus.Builder()).target(user_location).zoom(14.0f).build();//设置地图中心点以及缩放级别
            // The map keeps one marker listener, so the one set on the latest fix replaces the
            // earlier one.
            mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

                /**
                 * show the title on Marker when marker is clicked
                 */
                public boolean onMarkerClick(final Marker marker) {
                    LatLng pt;
                    pt = marker.getPosition();
                    // Titles tell the user marker from company markers. Tapping the user marker
                    // does nothing here.
                    if (marker.getTitle().toString().equals("user_location")) {
                        //the user location was clicked
                    } else {
                        //a company marker was clicked
                        ArrayList<MapPinInfoList> tmpList = marker.getExtraInfo()
                                .getParcelableArrayList("tmpMapPinInfoLists");
                        MapPinInfoList tmpMapPinInfoList = new MapPinInfoList();
                        Log.d("==>Log<==", TAG + "onMarkerClick. marker title : " + marker.getTitle());
                        // Each company marker's list has exactly one element, the company it was
                        // drawn for.
                        tmpMapPinInfoList = tmpList.get(0);
                        Log.d("==>Log<==", TAG + "onMarkerClick. displayname : " + tmpMapPinInfoList.getDisplayname());
                        Log.d("==>Log<==", TAG + "onMarkerClick. com_id : " + tmpMapPinInfoList.getCom_id());

                        // The schedule request is queued, and the info window below appears at
                        // once without waiting for it.
                        showMapPinInfoList(tmpMapPinInfoList.getCom_id());
                        String infoWindowText = tmpMapPinInfoList.getDisplayname();
                        TextView tmpTextView = new TextView(
                                getApplicationContext());
                        tmpTextView.setBackgroundResource(R.drawable.yellow_opacity60_round20_9patch);
                        tmpTextView.setText(infoWindowText);
                        tmpTextView.setClickable(true);
                        // setMinHeight and setMinWidth take pixels, while setTextSize(20) is in
                        // scaled pixels.
                        tmpTextView.setMinHeight(40);
                        tmpTextView.setMinWidth(180);
                        tmpTextView.setTextSize(20);
                        tmpTextView.setGravity(Gravity.CENTER);
                        tmpTextView.setTextColor(Color.WHITE);

                        tmpCom_id = tmpMapPinInfoList.getCom_id().toString();

                        // The anonymous listener can capture only a final local, so the company is
                        // copied into one.
                        final MapPinInfoList finalTmpMapPinInfoList = tmpMapPinInfoList;
                        tmpTextView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // isLoggedIn returns an int, and any non-zero value counts as
                                // logged in. The company id is passed through KuguaData.
                                if (session.isLoggedIn() != 0) {
                                    Intent intent = new Intent(
                                            MapSearch.this,
                                            EnterpriseIntro.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    AppController.getInstance().getKuguaData().setComID(finalTmpMapPinInfoList.getCom_id());
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(MapSearch.this, "\u60a8\u5c1a\u672a\u767b\u5165", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(MapSearch.this, LoginPage.class);
                                    startActivity(intent);
                                }
                            }
                        });

                        //create InfoWindow
                        InfoWindow mInfoWindow = new InfoWindow(tmpTextView, pt, -47);
                        //显示InfoWindow
                        mBaiduMap.showInfoWindow(mInfoWindow);
                    }

                    // Returning false leaves the map's default marker-click handling in place.
                    return false;
                }
            });

            //tap on others screen when infow indow shows
            mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                /**
                 * 地图单击事件回调函数
                 *
                 * @param latLng 点击的地理坐标
                 */
                public void onMapClick(LatLng latLng) {
                    // Tapping anywhere else hides the info window and collapses the panel to zero
                    // size. The list keeps its rows until the next marker tap replaces them.
                    mBaiduMap.hideInfoWindow();
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, 0, 0);
                    ll_mapsearch_mappininfo.setLayoutParams(param);
                }

                /**
                 * 地图内 Poi 单击事件回调函数
                 *
                 * @param mapPoi 点击的 poi 信息
                 */
                public boolean onMapPoiClick(MapPoi mapPoi) {
                    // POI taps are not consumed.
                    return false;
                }
            });

            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                    .newMapStatus(mMapStatus);
            // Centres on the user at zoom 14 on every fix, not only the first.
            mBaiduMap.setMapStatus(mMapStatusUpdate);

            mBaiduMap.setMyLocationEnabled(true);

            // fromJobDetail_LatLng is never cleared, so every fix centres on the job location
            // again after the user centring above.
            if (fromJobDetail_LatLng != null) {
                setComCenter(fromJobDetail_LatLng);
            }

            Log.d("==>Log<==", TAG + " loc " + String.valueOf(fromJobDetail_LatLng));
        }
    }
}
