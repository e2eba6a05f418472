/*
 * Keeps the one application instance, set in onCreate, through which screens reach a Volley
 * RequestQueue and an ImageLoader built on it, the AppInfo and UserData holders, the last booked
 * interview, and the flags for Home's list refresh, banner reload and paging. The queue and loader
 * are built on first request. The user id and name are read from SQLiteHandler on each call rather
 * than cached. Only getInstance is synchronized; the mutable fields are not.
 */
package com.quaretra.kuguajob.app;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.quaretra.kuguajob.LogoPage;
import com.quaretra.kuguajob.helper.SQLiteHandler;

import java.util.HashMap;

/**
 * The application: one Volley queue and image loader, the network check, and the state that the
 * screens and KuguaBackgroundService share.
 */
public class AppController extends Application {
    public static final String TAG = "[" + AppController.class.getSimpleName() + "] ";
    /**
     * Set only in onCreate, so getInstance returns null until the application has been created.
     */
    private static AppController mInstance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private final AppInfo mAppInfo = new AppInfo();
    private final UserData mKuguaData = new UserData();
    // the last booked interview: "Date", "InterviewScheduleID", "DisplayName"
    private final HashMap<String, String> mInterviewData = new HashMap<String, String>();

    // Home's list: updated_at of its first row as loaded, and as the server has it now
    private String last_UpdateTime, current_UpdateTime;
    // Home's banner: the server's release, its photo count, and the release already shown
    private int FLPhotoServerVersion, FLPhotoPhotoCount;
    private Integer FLPhotoShownVersion;
    private boolean loadMoreDataFail = false, noMoreData = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // It is built with the application context, so the queue outlives any single activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // With the default sizeOf, LruCache counts entries, so it keeps at most 20 bitmaps
            // whatever their size.
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // Every queued request carries a tag: a null or empty tag becomes TAG.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, null);
    }

    public boolean checkNetworkConnected(String tag) {
        NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Connected means an active network exists that is both connected and available; with no
        // active network the result is false.
        boolean connected = info != null && info.isConnected() && info.isAvailable();
        Log.d(TAG, tag + "checkNetworkConnected = " + connected);
        return connected;
    }

    public AppInfo AppInfo() {
        return mAppInfo;
    }

    public UserData getKuguaData() {
        return mKuguaData;
    }

    // The logged-in job seeker, as SQLiteHandler keeps it across restarts
    public String getKuguaUserID(String tag) {
        // Each call opens a new SQLiteHandler; after logout the stored map is empty, so this
        // returns null.
        String userId = new SQLiteHandler(this).getUserDetails().get("user_id");
        Log.d(TAG, tag + "getKuguaUserID = " + userId);
        return userId;
    }

    public String getKuguaUserName(String tag) {
        String name = new SQLiteHandler(this).getUserDetails().get("name");
        Log.d(TAG, tag + "getKuguaUserName = " + name);
        return name;
    }

    /**
     * Every call overwrites all three keys, so only the latest booking is kept.
     */
    public void setInterviewData(String interviewDate, String interviewScheduleId, String displayName) {
        mInterviewData.put("Date", interviewDate);
        mInterviewData.put("InterviewScheduleID", interviewScheduleId);
        mInterviewData.put("DisplayName", displayName);
    }

    public String getInterViewData(String key) {
        return mInterviewData.get(key);
    }

    public void setLast_UpdateTime(String last_UpdateTime) {
        this.last_UpdateTime = last_UpdateTime;
    }

    public void setCurrent_UpdateTime(String current_UpdateTime) {
        this.current_UpdateTime = current_UpdateTime;
    }

    // true when the server's list has changed since Home loaded it
    public boolean IsHomeNeedReflash() {
        // False while either time is still unset; e.g. "a" loaded and "b" now gives true, and "a"
        // against "a" gives false.
        return last_UpdateTime != null && current_UpdateTime != null && !current_UpdateTime.equals(last_UpdateTime);
    }

    public void setFLPhotoServerVersion(int FLPhotoServerVersion) {
        this.FLPhotoServerVersion = FLPhotoServerVersion;
    }

    public void setFLPhotoPhotoCount(int FLPhotoPhotoCount) {
        this.FLPhotoPhotoCount = FLPhotoPhotoCount;
    }

    public int getFLPhotoPhotoCount() {
        return FLPhotoPhotoCount;
    }

    // true for a new banner release, or for a Home that has not loaded the banner yet
    // (LogoPage's FIRST_LOADED_FLAG, set again when Home is destroyed); it is then taken as shown
    public boolean IsHomeNeedReloadFLPhoto() {
        // Traced: on the first call the shown version is null, so the result is true and the
        // server version is recorded. With version 3 shown, server still 3 and the flag clear, it
        // is false. When the server reports 4, the next call gives true once. A set
        // FIRST_LOADED_FLAG forces true and is cleared.
        if (FLPhotoShownVersion != null && FLPhotoShownVersion == FLPhotoServerVersion
                && !LogoPage.isFIRST_LOADED_FLAG()) {
            return false;
        }
        // Asking counts as showing, so a caller that gets true has to reload the banner, or this
        // release will not be reported again.
        FLPhotoShownVersion = FLPhotoServerVersion;
        LogoPage.setFIRST_LOADED_FLAG(false);
        return true;
    }

    public void setLoadMoreDataFail(boolean loadMoreDataFail) {
        this.loadMoreDataFail = loadMoreDataFail;
    }

    public boolean isLoadMoreFail() {
        return loadMoreDataFail;
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    public boolean isNoMoreData() {
        return noMoreData;
    }
}
