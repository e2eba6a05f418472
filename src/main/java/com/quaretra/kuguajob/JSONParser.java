/*
 * Builds one URL-encoded query from the pairs, appends it to the URL or writes it as the request
 * body depending on the method, then reads the whole reply into memory and parses it as a
 * JSONObject. Errors are logged with the URL, and no state is kept between calls.
 */
package com.quaretra.kuguajob;

import android.util.Log;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Blocking HTTP request whose reply is one JSON object; run it off the UI thread. GET sends the
 * params in the query string, POST as a form. On failure it returns an empty JSONObject.
 */
public class JSONParser {
    public final String TAG = "[" + getClass().getSimpleName() + "] ";

    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            StringBuilder query = new StringBuilder();
            for (NameValuePair param : params) {
                // A separator goes before every pair but the first, and URLEncoder turns spaces
                // into "+"; e.g. [a=1, b="x y"] gives "a=1&b=x+y".
                if (query.length() > 0) query.append('&');
                query.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            // The comparison is exact and case-sensitive, so only "POST" sends a body; every other
            // method string goes down the query-string path.
            boolean post = "POST".equals(method);
            if (!post && query.length() > 0) {
                url += "?" + query;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            if (post) {
                // setDoOutput has to come before getOutputStream, which throws ProtocolException
                // otherwise.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            // HttpURLConnection throws an IOException here for HTTP status 400 and above, so
            // server error replies end in the catch block and return an empty object.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            conn.disconnect();
            // The body is decoded as UTF-8 whatever charset the reply declares, and it must be one
            // JSON object: a top-level array or an empty body throws JSONException.
            return new JSONObject(body.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            // url here already includes the appended query when the failure came after it was
            // built.
            Log.e(TAG, "makeHttpRequest " + url + ": " + e);
            return new JSONObject();
        }
    }
}
