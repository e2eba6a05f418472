/*
 * Holds the installed and server versions as Floats, compared by verCheckResult, plus the download
 * link and whether this launch's update check has finished. The setters and getters that take a
 * tag put it before their log line. The service number comes from string resources through
 * AppController's instance, so the application must exist first.
 */
package com.quaretra.kuguajob.app;

import android.util.Log;

import com.kugua.kuguajob.R;

/**
 * The app's version against the server's latest release, and this launch's update check.
 */
public class AppInfo {
    public final String TAG = "[" + getClass().getSimpleName() + "] ";
    /**
     * Both start at 0, so verCheckResult is true until the server version is set.
     */
    private Float localVersion = 0f;
    private Float serverVersion = 0f; // 0 until the server has answered
    private String download_link;
    private boolean updateCheckIsOk = false;

    public void setLocalVersion(Float localVersion, String tag) {
        Log.d(TAG, tag + "setLocalVersion = " + localVersion);
        this.localVersion = localVersion;
    }

    public Float getLocalVersion() {
        return localVersion;
    }

    public void setServerVersion(Float serverVersion) {
        this.serverVersion = serverVersion;
    }

    public Float getServerVersion() {
        return serverVersion;
    }

    // true when the app is not older than the server's release
    public boolean verCheckResult() {
        // Unboxing compares the float values; e.g. local 1.2 against server 1.3 gives false. A
        // null passed to either setter makes this throw NullPointerException.
        return localVersion >= serverVersion;
    }

    public void setDownload_link(String download_link, String tag) {
        Log.d(TAG, tag + "setDownload_link = " + download_link);
        this.download_link = download_link;
    }

    public String getDownload_link(String tag) {
        Log.d(TAG, tag + "getDownload_link = " + download_link);
        return download_link;
    }

    public void setUpdateCheckIsOk(boolean updateCheckIsOk, String tag) {
        Log.d(TAG, tag + "setUpdateCheckIsOk = " + updateCheckIsOk);
        this.updateCheckIsOk = updateCheckIsOk;
    }

    public boolean getUpdateCheckStatus(String tag) {
        Log.d(TAG, tag + "getUpdateCheckStatus = " + updateCheckIsOk);
        return updateCheckIsOk;
    }

    public String getCustomer_service_number() {
        return AppController.getInstance().getString(R.string.customer_service_number);
    }
}
