// Stand-in for Umeng's UMConfigure, written for this project: the Umeng services are not rebuilt,
// so init only keeps the application context (for anet's Utils, as the real SDK set it up).
package com.umeng.commonsdk;

import android.content.Context;

import anet.channel.util.Utils;

public class UMConfigure {
    private static boolean logEnabled;

    private UMConfigure() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, int deviceType, String pushSecret) {
        if (context != null) {
            Utils.context = context.getApplicationContext();
        }
    }
}
