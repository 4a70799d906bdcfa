/*
 * Singleton map from row position to callback, kept in registration order. registerCallBack fills
 * it, runCallBacks calls every entry, and clear empties it. Entries are never removed one at a
 * time, so they build up until clear runs.
 */
package com.brilemex.child.helper;

import com.brilemex.child.sdk.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the UI callbacks of list rows, each under its row position. A list registers one when it
 * opens a detail screen, and the detail screen runs them when the state changes.
 */
public class UICallBackMgr {

    private static final String TAG = "childedu.UICallBackMgr";

    private static UICallBackMgr mInstance = new UICallBackMgr();

    private final Map<Integer, UICallBack> mCallBacks = new LinkedHashMap<Integer, UICallBack>();

    private UICallBackMgr() {
    }

    public static UICallBackMgr getInstance() {
        return mInstance;
    }

    /**
     * A callback already registered under position is replaced.
     */
    public synchronized void registerCallBack(UICallBack callBack, int position) {
        if (callBack == null) {
            return;
        }
        Log.i(TAG, "registerCallBack position[%s]", position);
        // Keyed by position, so registering position 3 twice keeps only the later callback.
        mCallBacks.put(position, callBack);
    }

    /**
     * Calls every callback with its position and flag.
     */
    public void runCallBacks(boolean flag) {
        List<Map.Entry<Integer, UICallBack>> entries;
        synchronized (this) {
            // Copies the entries under the lock and calls them outside it. A callback can
            // therefore register or clear without a ConcurrentModificationException and without
            // waiting on this lock.
            entries = new ArrayList<Map.Entry<Integer, UICallBack>>(mCallBacks.entrySet());
        }
        Log.i(TAG, "runCallBacks flag[%s], size[%s]", flag, entries.size());
        for (Map.Entry<Integer, UICallBack> entry : entries) {
            entry.getValue().updateUI(entry.getKey(), flag);
        }
    }

    public synchronized void clear() {
        mCallBacks.clear();
    }
}
