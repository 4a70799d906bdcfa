/*
 * Keeps one handler on the main looper, created when the class loads, and one on a worker thread
 * started on first use. Every post goes through one of them.
 */
package com.brilemex.child.sdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.List;

/**
 * One shared worker thread and the main thread, for posting work to either.
 */
public class MyHandlerThread {

    private static Handler mMainHandler = new Handler(Looper.getMainLooper());
    private static Handler mWorkerHandler;

    public static synchronized Handler getWorkerHandler() {
        if (mWorkerHandler == null) {
            HandlerThread thread = new HandlerThread("childedu.worker");
            // Started before getLooper, which waits until the thread's looper exists.
            thread.start();
            // All worker posts share this one thread, so they run one at a time in the order they
            // were posted.
            mWorkerHandler = new Handler(thread.getLooper());
        }
        return mWorkerHandler;
    }

    public static void postToMainThread(Runnable r) {
        mMainHandler.post(r);
    }

    public static void postToMainThreadDelayed(Runnable r, long delayMillis) {
        mMainHandler.postDelayed(r, delayMillis);
    }

    public static void removeMainThreadCallbacks(List<Runnable> runnables) {
        if (runnables == null) {
            return;
        }
        // Only the main handler is searched, so runnables posted to the worker stay queued.
        for (Runnable r : runnables) {
            mMainHandler.removeCallbacks(r);
        }
    }

    public static void postToWorker(Runnable r) {
        getWorkerHandler().post(r);
    }

    public static void postToWorkerDelayed(Runnable r, long delayMillis) {
        getWorkerHandler().postDelayed(r, delayMillis);
    }
}
