/*
 * Holds one eagerly created instance with state for a single run: which entry the media show was
 * opened from, which defaults to the baby show, and the member's VIP info.
 */
package com.brilemex.child;

import com.brilemex.child.entity.ResultDailySync;

/**
 * State shared by the screens of one run.
 */
public class ConstantInfo {

    /**
     * Where the media show was entered from.
     */
    public static final int ENTRY_BABY_SHOW = 1;
    public static final int ENTRY_WORK_SHOW = 2;

    private static ConstantInfo mInstance = new ConstantInfo();

    private int mMediaShowEntry = ENTRY_BABY_SHOW;
    private ResultDailySync.SyncData.VipInfo mVipInfo;

    public static ConstantInfo getInstance() {
        return mInstance;
    }

    public int getmMediaShowEntry() {
        return mMediaShowEntry;
    }

    /**
     * The value is not checked against the ENTRY_ constants.
     */
    public void setmMediaShowEntry(int mediaShowEntry) {
        mMediaShowEntry = mediaShowEntry;
    }

    /**
     * The member's VIP state; null until it is known.
     */
    public ResultDailySync.SyncData.VipInfo getmVipInfo() {
        return mVipInfo;
    }
}
