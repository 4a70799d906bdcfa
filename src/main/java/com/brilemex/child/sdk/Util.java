/*
 * Small static helpers used across the app: null and empty checks, tolerant parsing of server
 * values, device and network facts, text counting and request building. None of the text helpers
 * throws for null text; they give 0, "" or the input back.
 */
package com.brilemex.child.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.entity.AdvBean;
import com.brilemex.child.helper.ConstantCode;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Util {
    private static final String TAG = "childedu.Util";

    /**
     * The kindergarten app is a build of the same code under its own package.
     */
    public static final String KINDERGARTEN_PACKAGE = "com.zennotra.kindergarten";

    public static boolean isNullOrNil(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Ids and counts read from the server: 0 means none was given.
     */
    public static boolean isNullOrNil(int i) {
        // An Integer argument binds to the Object overload, not this one, because Java prefers
        // that over unboxing. Only a primitive int lands here.
        return i == 0;
    }

    /**
     * An item of a list: none when null.
     */
    public static boolean isNullOrNil(Object o) {
        return o == null;
    }

    /**
     * "" for null, else the value's text.
     */
    public static String nullAsNil(Object o) {
        return o == null ? "" : o.toString();
    }

    public static boolean isKindergarten(Context context) {
        return context != null && KINDERGARTEN_PACKAGE.equals(context.getPackageName());
    }

    /**
     * The number in the text, 0 when there is none.
     */
    public static int getInt(String s) {
        if (isNullOrNil(s)) {
            return 0;
        }
        try {
            // Example: " 42 " gives 42, while "4.2" and "3000000000", which is over the int range,
            // both give 0.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The key's text, "" when the key is missing or null.
     */
    public static String jsonObjGetString(JSONObject json, String key) {
        // isNull is true both for a missing key and for a JSON null, so neither turns into the
        // text "null". optString turns the number 5 into "5".
        if (json == null || json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }

    /**
     * The app's version code, 0 when it can't be read.
     */
    public static int getClientVersion() {
        try {
            // Reads the package info of the application context, so no caller context is needed.
            Context context = ApplicationHolder.getInstance().getContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            Log.e(TAG, "getClientVersion failed, %s", e.getMessage());
            return 0;
        }
    }

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10 dip at density 1.75 is 17.5, plus 0.5 is
        // 18.0, which casts to 18.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * ConnectivityManager's type of the active network (TYPE_WIFI is 1), -1 with none.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is still connecting also counts as none.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    /**
     * How many different characters the text holds from index start on.
     */
    public static int getDifferentCharCount(String s, int start) {
        if (s == null) {
            return 0;
        }
        Set<Character> chars = new HashSet<Character>();
        // A negative start counts from 0, and a start at or past the end gives 0. Example:
        // ("hello", 1) sees e, l, l, o and returns 3.
        for (int i = Math.max(0, start); i < s.length(); i++) {
            chars.add(s.charAt(i));
        }
        return chars.size();
    }

    /**
     * How many Chinese characters the text holds.
     */
    public static int getChineseCharCount(String s) {
        if (s == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only the basic CJK Unified Ideographs block up to U+9FA5 counts, so Chinese
            // punctuation and extension characters do not.
            if (c >= '\u4e00' && c <= '\u9fa5') {
                count++;
            }
        }
        return count;
    }

    /**
     * At most the first max characters.
     */
    public static String subString(String s, int max) {
        // Counts UTF-16 chars; text that is already short enough comes back as the same object.
        if (s == null || s.length() <= max) {
            return s;
        }
        return s.substring(0, max);
    }

    /**
     * Where the app can be downloaded.
     */
    public static String getAPPDownloadUrl(Context context) {
        // Built from ConstantCode.SCHOOL_WEB_HOST_PREFIX and a fixed path.
        return ConstantCode.SCHOOL_WEB_HOST_PREFIX + "/mobile/school.php?m=default&c=extend&a=to_download_app";
    }

    /**
     * The ad slots asked for, as the JSON array that the ad API takes.
     */
    public static String getAdvRequestData(List<AdvBean> advBeans) {
        // fastjson writes each bean's properties as a JSON object, in list order.
        return JSON.toJSONString(advBeans);
    }

    public static boolean isArmCpu() {
        String[] abis = Build.SUPPORTED_ABIS;
        // The first ABI is the device's preferred one. Both armeabi-v7a and arm64-v8a start with
        // arm, while the x86 ones don't.
        return abis != null && abis.length > 0 && abis[0].startsWith("arm");
    }
}
