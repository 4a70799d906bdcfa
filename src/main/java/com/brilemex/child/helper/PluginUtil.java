/*
 * Static pass-throughs to MobclickAgent's event, resume and pause calls, and to starting screens
 * by explicit package and class name.
 */
package com.brilemex.child.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;

/**
 * Usage statistics, and opening screens by package and class name, which may lie in the
 * kindergarten build or in this one.
 */
public class PluginUtil {

    public static void mobclickAgentEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void MobclickAgentOnResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void MobclickAgentOnPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void startActivity(Context context, Intent intent, String packageName, String className) {
        // setClassName replaces any component already set on the intent. If no such class is
        // installed, startActivity throws ActivityNotFoundException.
        intent.setClassName(packageName, className);
        context.startActivity(intent);
    }

    public static void startActivityForResultToLib(Activity activity, Intent intent, int requestCode, String packageName, String className) {
        intent.setClassName(packageName, className);
        activity.startActivityForResult(intent, requestCode);
    }
}
