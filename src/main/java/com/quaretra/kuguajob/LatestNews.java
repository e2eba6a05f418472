/*
 * Shows two site counters and a list of news titles, and a tap on a title opens DetailNews with
 * that entry's full title and content. onCreate shows a progress dialog that cannot be cancelled
 * and, if the network is up, queues two independent Volley requests. showCounts fills the two
 * counter views, and newsInLatestNews fills two parallel lists: newsList feeds the adapter and
 * detailnewsList feeds the click handler, built in the same order so one position indexes both.
 * With no network, an alert that cannot be dismissed offers to close the app or rebuild the
 * activity. A failed request goes through ConnectError, which returns to Home and finishes this
 * activity.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.kugua.kuguajob.R;
import com.quaretra.kuguajob.adapter.NewsListAdapter;
import com.quaretra.kuguajob.app.AppConfig;
import com.quaretra.kuguajob.app.AppController;
import com.quaretra.kuguajob.model.NewsList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestNews extends ActionBarActivity {
    private LinearLayout ll_latestnews_ab_back;
    private ListView lv_latestnews;
    private TextView tv_latestnews_content_countsleft;
    private TextView tv_latestnews_content_countsright;

    // Log tag
    public final String TAG = "[" + getClass().getSimpleName() + "] ";


    //設定navigation bar
    private ImageButton imgbtn_navi_home_search;
    private ImageButton imgbtn_navi_home_settings;
    private ImageButton imgbtn_navi_home_home;
    private ImageButton imgbtn_navi_home_myfavorite;


    private final static String TAG_SUCCESS = "success";

    // Progress Dialog
    private ProgressDialog pDialog;

    /**
     * Both URLs are built from AppConfig.ipAddress when the class loads.
     */
    private static String URL_SHOW_NEWS = AppConfig.ipAddress + "show_news.php";
    private static String URL_GET_COUNTS = AppConfig.ipAddress + "getCounts.php";

    /**
     * The adapter reads this list; each entry's content is its position number followed by the
     * title, not the news body.
     */
    private List <NewsList> newsList = new ArrayList<NewsList>();
    /**
     * Same length and order as newsList but holding the full content; both are appended in one
     * loop iteration so that a list position picks the matching entry in each.
     */
    private List <NewsList> detailnewsList = new ArrayList<NewsList>();

    private NewsListAdapter newsadapter;

    private List<NewsList> TargetnewsItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_latest_news);

        pDialog = new ProgressDialog(this);
        // Not cancelable, so the dialog stays until hideDialog runs. The news reply or
        // ConnectError calls hideDialog.
        pDialog.setCancelable(false);

        // Load Element
        setViewComponent();
        // Set Listener
        setListener();
        // Navi bar
        setNaviBar();

        // Progress dialog
        pDialog.setMessage("读取中 ...");
        // Shown before either request is queued; the counts reply never hides it, so it stays up
        // until the news reply or ConnectError.
        showDialog();

        // 確認網路連線正常
        if (AppController.getInstance().checkNetworkConnected(TAG) == true) {
            // The two requests are queued back to back, and their replies can arrive in either
            // order.
            showCounts();
            // The network is checked again before the news request; if it dropped in between, the
            // alert appears while the counts request is already queued.
            if (AppController.getInstance().checkNetworkConnected(TAG) == true) {
                newsInLatestNews();
            } else {
                // The progress dialog is still showing behind this alert; the refresh button hides
                // it before restarting.
                NetWorkConfirmDialog();
            }
        } else {
            NetWorkConfirmDialog();
        }


    }


    // setting the view components
    public void setViewComponent() {
        // Needs setContentView to have run, and must run before setListener, which attaches
        // listeners to these views.
        ll_latestnews_ab_back = (LinearLayout) findViewById(R.id.ll_latestnews_ab_back);
        lv_latestnews = (ListView) findViewById(R.id.lv_latestnews);
        tv_latestnews_content_countsleft = (TextView) findViewById(R.id.tv_latestnews_content_countsleft);
        tv_latestnews_content_countsright = (TextView) findViewById(R.id.tv_latestnews_content_countsright);
    }


    // Add Listener for button etc..
    public void setListener() {
        ////////////////////返回鍵////////////////////////////
        ll_latestnews_ab_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //點擊事件
        lv_latestnews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("==>Log<==", TAG + "In listview itemclicklistener. position => " + position);
                // The position comes from the adapter, which shows newsList, and it indexes
                // detailnewsList; this holds only while both lists are filled together. The local
                // variable hides the field of the same name.
                NewsList TargetnewsItems = detailnewsList.get(position);
                String detailNews_title = TargetnewsItems.getTitle();
                String detailNews_contant = TargetnewsItems.getContent();
                Log.e("==>Log<==", TAG + "setOnItemClickListener:  title: " + detailNews_title +
                        " contant: " + detailNews_contant);
                // DetailNews must read exactly these key strings, spelled as they are here, so
                // renaming a key means changing both sides.
                Intent intent = new Intent(LatestNews.this, DetailNews.class);
                Bundle bundle = new Bundle();
                Log.d("==>Log<==", TAG + "setOnItemClickListener:  tmpPosition: " + position);
                bundle.putString("DetailNews_Titie", detailNews_title); //DetailNews_Titie(key) for DetailNews reading
                bundle.putString("DetailNews_Contant", detailNews_contant);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////瀏覽次數///////////////////////////////////////////////////////////////////////////////
    public void showCounts() {
        // Uses a StringRequest, so the body is parsed into JSON by hand below.
        StringRequest strReq = new StringRequest(Request.Method.GET, URL_GET_COUNTS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    //print error
                    Log.d("==>Log<==", TAG + "error:" + error);

                    // The counts are read before "error" is checked, so a reply without a counts
                    // array throws and shows nothing even when error is false; only the first
                    // element of the array is used.
                    JSONArray jArray = jObj.getJSONArray("counts");
                    String user_count = jArray.getJSONObject(0).getString("user_count").toString(); //成為會員的人數
                    String schedule_count = jArray.getJSONObject(0).getString("schedule_count").toString(); //加入面試行程的次數
                    Log.d("==>Log<==", TAG + "user_count = " + user_count + " schedule_count = " + schedule_count);

                    //Check for error node in json
                    if (!error) {
                        tv_latestnews_content_countsleft.setText(user_count); //成為會員的人數
                        tv_latestnews_content_countsright.setText(schedule_count); //加入面試行程的次數
                    } else {
                        // Error in incounts. Print Error
                        Log.d("==>Log<==", TAG + "In showCounts. response ERROR is TRUE.");
                    }

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("==>Log<==", TAG + "in showCounts ErrorResponse");
                // A counts failure also goes through ConnectError, so it ends the whole activity
                // even if the news list loaded.
                ConnectError();
                VolleyLog.d("==>Log<==", TAG + "Error: " + error.getMessage());
            }
        });


        AppController.getInstance().addToRequestQueue(strReq, null);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_latest_news, menu);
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
            // Consumes the settings item without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    //////////////////////////////////////////////////////////最新消息/////////////////////////////////////////////////////////////////
    public void newsInLatestNews() {
        // The adapter is bound to newsList before any data arrives, so notifyDataSetChanged can
        // redraw it later; the lists are never cleared, so calling this again on the same instance
        // would append every entry a second time.
        newsadapter = new NewsListAdapter(this, newsList);
        lv_latestnews.setAdapter(newsadapter);


        Log.d("==>Log<==", TAG + "In newsInHome()");

        // Creating volley request obj
        JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.GET, URL_SHOW_NEWS, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("==>Log<==", TAG + "in onResponse" + response.toString());
                        // Stays 0 if "success" is missing; the dialog is then hidden with the list
                        // left empty. An entry that fails to parse goes to ConnectError.
                        int success = 0;
                        try {
                            success = response.getInt("success");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (success == 1) {
                            try {
                                JSONArray jArray = response.getJSONArray("news");

                                // newest first, numbered from 1
                                int j = 1;
                                // Walks the array from its last index down; with three entries,
                                // index 2 is shown as "1. ", index 1 as "2. " and index 0 as "3.
                                // ".
                                for (int i = jArray.length() - 1; i >= 0; i--) {
                                    Log.d("==>Log<==", TAG + "response length = " + response.length() + "  i = " + i);
                                    NewsList news = new NewsList();
                                    NewsList detailnews = new NewsList();
                                    JSONObject obj = jArray.getJSONObject(i);
                                    news.setNews_id(obj.getInt("news_id")); //news_id
                                    news.setTitle(obj.getString("title")); //title
                                    news.setCreated_date(obj.getString("created_date")); //created_date

                                    // Built from the title with a trailing space; the body is kept
                                    // only in detailnews.
                                    String newsContent = j + ". " + obj.getString("title") + " "; //showing content in the latest news
                                    news.setContent(newsContent);
                                    j++;
                                    Log.d("==>Log<==", TAG + "title = " + obj.getString("title"));
                                    newsList.add(news);
                                    detailnews.setNews_id(obj.getInt("news_id"));
                                    detailnews.setTitle(obj.getString("title"));
                                    detailnews.setContent(obj.getString("content"));
                                    // An exception partway through leaves the lists partly filled,
                                    // but the catch sends it to ConnectError, which finishes the
                                    // activity.
                                    detailnewsList.add(detailnews);
                                }

                                // notifying list adapter about data changes so that it renders the list view with updated data
                                newsadapter.notifyDataSetChanged();
                                // Hidden only after every entry has been added and the adapter
                                // notified.
                                hideDialog();

                            } catch (JSONException e) {
                                e.printStackTrace();
                                ConnectError();
                            }
                        } else {
                            hideDialog();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("==>Log<==", TAG + "in newsInLatestNews ErrorResponse");
                ConnectError();
                VolleyLog.d("==>Log<==", TAG + "Error: " + error.getMessage());
            }
        }

        );
        AppController.getInstance().addToRequestQueue(objRequest);
    }


    // 設定navigation bar setNaviBar
    public void setNaviBar() {
        ////////////////////////Navi Start///////////////////////////////////
        imgbtn_navi_home_home = (ImageButton) findViewById(R.id.imgbtn_navi_home_home);
        imgbtn_navi_home_search = (ImageButton) findViewById(R.id.imgbtn_navi_home_search);
        imgbtn_navi_home_settings = (ImageButton) findViewById(R.id.imgbtn_navi_home_settings);
        imgbtn_navi_home_myfavorite = (ImageButton) findViewById(R.id.imgbtn_navi_home_myfavorite);

        imgbtn_navi_home_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent int_navi_home = new Intent(LatestNews.this, Home.class);
                int_navi_home.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(int_navi_home);
            }
        });

        imgbtn_navi_home_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent int_navi_search = new Intent(LatestNews.this, SearchPage.class);
                int_navi_search.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(int_navi_search);
            }
        });

        imgbtn_navi_home_myfavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent int_navi_myfavorite = new Intent(LatestNews.this, MyFavorite.class);
                int_navi_myfavorite.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(int_navi_myfavorite);
            }
        });

        imgbtn_navi_home_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent int_navi_settings = new Intent(LatestNews.this, LoginPage.class);
                int_navi_settings.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(int_navi_settings);
            }
        });
        ////////////////////////Navi End///////////////////////
    }

    public void onBackPressed() {
        super.onBackPressed();
    }


    private void showDialog() {
        // The guard keeps a second call from showing the dialog again while it is already up.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        // Calling this when the dialog is not showing does nothing, so ConnectError and the
        // refresh button can both call it.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void NetWorkConfirmDialog() {
        // Not cancelable, so the user must press one of its two buttons.
        AlertDialog.Builder networkalert = new AlertDialog.Builder(this);
        networkalert.setCancelable(false);
        networkalert.setTitle("没有网路");
        networkalert.setMessage("请在连上网路後按 重整 来刷新页面\n或是按 关闭 离开苦瓜打工网App");

        networkalert.setPositiveButton("關閉",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        try {
                            // Moves the task to the back and then kills this process; any
                            // exception on the way is swallowed.
                            moveTaskToBack(true);
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(1);
                        } catch (Exception e) {
                        }

                    }

                });
        networkalert.setNegativeButton("重整",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            // Reuses the launching intent, so finish followed by startActivity
                            // builds a fresh instance whose onCreate runs the network check and
                            // both requests again.
                            Intent intent = getIntent();
                            hideDialog();
                            finish();
                            startActivity(intent);
                        } catch (Exception e) {

                        }
                    }
                });
        networkalert.show();
    }

    public void ConnectError() {
        // Dismisses the dialog before finish() so it is not left attached to a closing window.
        // Every request error leads back to Home and ends this activity, once: a second failing
        // request finds it finishing.
        if (isFinishing())
            return;
        hideDialog();
        // Uses the application context so the toast outlives this finishing activity.
        Toast.makeText(getApplicationContext(), "连线发生错误..请重试", Toast.LENGTH_LONG).show();
        Intent it = new Intent(LatestNews.this, Home.class);
        startActivity(it);
        finish();

    }

}
