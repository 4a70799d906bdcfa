/*
 * Static counters shared by the whole process. They start at 0 and are lost when the process ends.
 */
package com.brilemex.child.sdk;

/**
 * Counts kept in memory for the running process.
 */
public class GlobalMemConfig {

    /**
     * Unread private messages and unread system notices.
     */
    public static int msgCount_msg = 0;
    public static int msgCount_sys = 0;
}
