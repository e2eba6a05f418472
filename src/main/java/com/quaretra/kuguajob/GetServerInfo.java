/*
 * Fetches the full company list from the server and turns it into simple maps for display.
 * doInBackground sends a GET with no parameters to show_all_company.php through JSONParser. When
 * the reply's success value is 1, it walks the company array and copies each entry's displayname,
 * salary, position and worklocation into a HashMap that it appends to enterpriselist.
 * getEnterpriselist runs that work itself and returns the same list, so callers read the field
 * that doInBackground fills.
 */
package com.quaretra.kuguajob;

import android.os.AsyncTask;
import android.util.Log;

import com.quaretra.kuguajob.app.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetServerInfo extends AsyncTask<Void, Void, Void> {
    private static final String url_show_all_company = AppConfig.ipAddress + "show_all_company.php";
    private static final String TAG_ID = "com_id";
    private static final String TAG_FULLNAME = "fullname";
    private static final String TAG_CREATED_AT = "created_at";
    private static final String TAG_UPDATED_AT = "updated_at";
    private static final String TAG_Enterpriseinfo = "company";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_DISPLAYNAME = "displayname";
    private static final String TAG_POSITION = "position";
    private static final String TAG_WORKLOCATION = "worklocation";
    private static final String TAG_SALARY = "salary";
    /**
     * Filled only by doInBackground and never cleared here, so each extra run appends the same
     * companies again; each map holds exactly the four keys put below.
     */
    public ArrayList<HashMap<String, Object>> enterpriselist = new ArrayList<HashMap<String, Object>>();
    JSONParser jParser = new JSONParser();
    JSONArray enterprise = null;

    @Override
    protected Void doInBackground(Void... params) {

        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        JSONObject jsonObject = jParser.makeHttpRequest(url_show_all_company, "GET", parameters);
        try {
            // A missing or non-numeric success value throws JSONException, which is caught below
            // and leaves the list as it was; any value other than 1 also adds nothing.
            int success = jsonObject.getInt(TAG_SUCCESS);
            // Checking for SUCCESS TAG
            if (success == 1) {
                // companies found
                enterprise = jsonObject.getJSONArray(TAG_Enterpriseinfo);
                // looping through all companies
                for (int i = 0; i < enterprise.length(); i++) {
                    // getString throws on a missing key, so one incomplete entry ends the loop;
                    // companies added before it stay in the list.
                    JSONObject tmpJ = enterprise.getJSONObject(i);

                    // Storing each json item in variable
                    String displayname = tmpJ.getString(TAG_DISPLAYNAME);
                    String salary = tmpJ.getString(TAG_SALARY);
                    String position = tmpJ.getString(TAG_POSITION);
                    String worklocation = tmpJ.getString(TAG_WORKLOCATION);
                    // new HashMap
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // adding each child node to HashMap
                    map.put(TAG_DISPLAYNAME, displayname);
                    map.put(TAG_SALARY, salary);
                    map.put(TAG_POSITION, position);
                    map.put(TAG_WORKLOCATION, worklocation);
                    // adding the company to enterpriselist
                    enterpriselist.add(map);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Calls doInBackground directly instead of through execute, so the request runs on the
     * caller's thread and the list is complete when this returns.
     */
    public ArrayList<HashMap<String, Object>> getEnterpriselist() {
        doInBackground();
        Log.d("==>Log<==", "enterpriselist in GetServerInfo ====> " + enterpriselist.toString());
        return enterpriselist;
    }
}
