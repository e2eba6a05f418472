/*
 * Loads news items with a GET request and shows them in a ListView. It also copies the last two
 * items into tv_news_upper and tv_news_lower for a caller to read. The caller must call
 * setListview, which builds the adapter over newsList, and must queue objRequest itself. The
 * listener appends parsed items and refreshes that adapter.
 */
package com.quaretra.kuguajob;

import android.app.Activity;
import android.util.Log;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quaretra.kuguajob.adapter.NewsListAdapter;
import com.quaretra.kuguajob.app.AppConfig;
import com.quaretra.kuguajob.model.NewsList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNewsList {

    private static final String  TAG_SUCCESS="success";

    private ListView listview;
    private NewsListAdapter adapter;

    /**
     * After a successful response, tv_news_upper holds the last array element and tv_news_lower
     * the one before it. With one item, only tv_news_upper is set; with none, both keep their
     * defaults.
     */
    public NewsList tv_news_upper = new NewsList(),tv_news_lower = new NewsList();

    /**
     * Static, so it is built once from AppConfig.ipAddress when the class loads and is shared by
     * all instances.
     */
    private static String url_show_news= AppConfig.ipAddress + "show_news.php";

    public List<NewsList> newsList = new ArrayList<NewsList>();

    public void setListview(ListView listview){
        this.listview = listview;
        // The cast throws ClassCastException unless the ListView's context is an Activity.
        adapter = new NewsListAdapter((Activity) listview.getContext(), newsList);
        listview.setAdapter(adapter);
    }


    /**
     * The request is only built when the object is created. Whoever uses it must add it to a
     * request queue. setListview must be called before a response arrives, because the listener
     * refreshes the adapter it sets.
     */
    JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.GET, url_show_news, null, new Response.Listener<JSONObject>() {
        @Override
                public void onResponse(JSONObject response) {

                Log.d("TRYTRY","in onResponse" + response.toString());

                // Defaults to 0, so a missing or non-integer "success" key skips the list after
                // the stack trace is logged.
                int success = 0;

                try{


                    success = response.getInt(TAG_SUCCESS);

                }catch (JSONException e){

                    e.printStackTrace();
                }

                if(success==1){

                    try{
                        JSONArray jArray = response.getJSONArray("news");


                        for (int i=0;jArray.length()>i;i++) {

                            Log.d("TRYTRY","resont length = " +  response.length() + "  i = " + i);

                            NewsList news = new NewsList();

                            JSONObject obj = jArray.getJSONObject(i);

                            news.setNews_id(obj.getInt("news_id"));
                            news.setTitle(obj.getString("title"));
                            Log.d("TRYTRY","title = " +  obj.getString("title"));

                            news.setContent(obj.getString("content"));


                            // Example with three items: i=2 fills tv_news_upper, i=1 fills
                            // tv_news_lower, and i=0 only goes into newsList.
                            if(i == jArray.length()-1){

                                tv_news_upper.setTitle(obj.getString("title"));
                                tv_news_upper.setContent(obj.getString("content"));
                            }
                            else if(i == jArray.length()-2){

                                tv_news_lower.setTitle(obj.getString("title"));
                                tv_news_lower.setContent(obj.getString("content"));
                            }

                            // Appended in array order. The list is not cleared first, so each
                            // response adds to the entries already present.
                            newsList.add(news);
                        }

                        adapter.notifyDataSetChanged();


                    }catch (JSONException e){

                        e.printStackTrace();
                    }
                }



            }
        }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("TRYTRY","in ErrorResponse");
            VolleyLog.d("TRYTRY", "Error: " + error.getMessage());
        }
    });

}
