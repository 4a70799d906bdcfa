/*
 * Runs UI work on the main thread: synchronously when the caller is already there, through
 * MyHandlerThread's queue otherwise, so the caller never waits.
 */
package com.brilemex.child.sdk;

import android.os.Looper;

public class ThreadHelper {

    /**
     * Runs r at once when called on the main thread, else posts it there.
     */
    public static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MyHandlerThread.postToMainThread(r);
        }
    }
}
