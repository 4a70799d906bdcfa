/*
 * Every level method formats its message once through format and passes it to write, which may
 * append a line prefixed with level and tag to the file through LogUtil. The same text then goes
 * to android.util.Log.
 */
package com.brilemex.child.sdk;

import com.brilemex.child.util.LogUtil;

/**
 * The app's log: messages are formatted with String.format when arguments follow, and go to
 * android.util.Log; with mIsWriteLogToFile set they are also appended to today's log file.
 */
public class Log {

    public static boolean mIsWriteLogToFile = false;

    public static void v(String tag, String msg, Object... args) {
        android.util.Log.v(tag, write("V", tag, msg, args));
    }

    public static void d(String tag, String msg, Object... args) {
        android.util.Log.d(tag, write("D", tag, msg, args));
    }

    public static void i(String tag, String msg, Object... args) {
        android.util.Log.i(tag, write("I", tag, msg, args));
    }

    public static void w(String tag, String msg, Object... args) {
        android.util.Log.w(tag, write("W", tag, msg, args));
    }

    public static void e(String tag, String msg, Object... args) {
        android.util.Log.e(tag, write("E", tag, msg, args));
    }

    private static String write(String level, String tag, String msg, Object... args) {
        String text = format(msg, args);
        if (mIsWriteLogToFile) {
            LogUtil.log2txt(level + "/" + tag + ": " + text);
        }
        return text;
    }

    /**
     * A message whose arguments don't fit its format is kept as written.
     */
    private static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        // Without arguments the message is never parsed, so a literal % in it stays as written.
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            // Example: ("%s buckets", 3) gives "3 buckets", while ("%d", "x") throws and the raw
            // "%d" is logged.
            return String.format(msg, args);
        } catch (Exception e) {
            return msg;
        }
    }
}
