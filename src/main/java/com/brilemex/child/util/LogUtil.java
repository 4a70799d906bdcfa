/*
 * Passes info and verbose messages straight to android.util.Log, and appends text to one file per
 * day in a folder under external storage. getCrashLogFileName and getTodayCrashLogFileName build
 * the path that log2txt writes to.
 */
package com.brilemex.child.util;

import android.os.Environment;


import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Plain logging, and the day's log file that crash reports and file logging append to.
 */
public class LogUtil {
    private static final String TAG = "childedu.LogUtil";

    /**
     * Fixed once, when the class loads, from the external storage path at that moment.
     */
    private static final String LOG_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/61learn/log";

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }

    /**
     * The log file of a day given as yyyyMMdd.
     */
    public static String getCrashLogFileName(String date) {
        return LOG_DIR + "/crash_" + date + ".txt";
    }

    public static String getTodayCrashLogFileName() {
        // Uses the current time and the device's default locale, so a line written just after
        // midnight goes to the new day's file.
        return getCrashLogFileName(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()));
    }

    /**
     * Appends the text and a line break to today's file.
     */
    public static synchronized void log2txt(String text) {
        // Because log2txt is synchronized, lines from different threads don't interleave. mkdirs
        // creates the folder on first use, and any exception, such as the file failing to open, is
        // logged and swallowed.
        try {
            File file = new File(getTodayCrashLogFileName());
            file.getParentFile().mkdirs();
            // True opens in append mode, so earlier lines of the day are kept.
            FileOutputStream out = new FileOutputStream(file, true);
            try {
                out.write((text + "\n").getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "log2txt failed, " + e.getMessage());
        }
    }
}
