/*
 * Plain holder for the user id and name, the company id, the interview schedule id and a flag
 * marking a flow that began at job detail. Values stay until overwritten or the process ends,
 * since nothing here clears them; some getters and setters log with the caller's tag.
 */
package com.quaretra.kuguajob.app;

import android.util.Log;

/**
 * Ids handed from one screen to the next, kept in memory by AppController.
 */
public class UserData {
    public final String TAG = "[" + getClass().getSimpleName() + "] ";
    private String userID;
    private String userName;
    private String comID;
    private String schedule_ID;
    /**
     * False until a screen sets it.
     */
    private boolean fromJobDetail = false;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setComID(String comID) {
        this.comID = comID;
    }

    public String getComID(String tag) {
        Log.d(TAG, tag + "getComID = " + comID);
        return comID;
    }

    public void setScheduleID(String schedule_ID, String tag) {
        Log.d(TAG, tag + "setScheduleID = " + schedule_ID);
        this.schedule_ID = schedule_ID;
    }

    public String getSchedule_ID() {
        return schedule_ID;
    }

    public boolean isFromJobDetail() {
        return fromJobDetail;
    }

    public void setFromJobDetail(boolean fromJobDetail) {
        this.fromJobDetail = fromJobDetail;
    }
}
