/*
 * Error logging with no format arguments, forwarded to Log.e, so the message is kept exactly as
 * written.
 */
package com.brilemex.child.sdk;

public class Logger {

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
