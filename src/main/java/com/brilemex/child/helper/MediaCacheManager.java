/*
 * Process-wide singleton that records each cache key once, in insertion order. Additions are
 * synchronized, so several threads may register keys at the same time.
 */
package com.brilemex.child.helper;

import com.brilemex.child.sdk.Log;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the ACache keys under which media lists have been cached, so that they are known as one
 * group.
 */
public class MediaCacheManager {

    private static final String TAG = "childedu.MediaCacheManager";

    private static MediaCacheManager mInstance = new MediaCacheManager();

    private final Set<String> mCacheKeys = new LinkedHashSet<String>();

    private MediaCacheManager() {
    }

    public static MediaCacheManager getInstance() {
        return mInstance;
    }

    public synchronized void addMediaCache(String key) {
        if (key == null) {
            return;
        }
        // add returns false for a key already held, so a duplicate is neither stored twice nor
        // logged again.
        if (mCacheKeys.add(key)) {
            Log.d(TAG, "addMediaCache %s", key);
        }
    }
}
