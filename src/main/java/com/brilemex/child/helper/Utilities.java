package com.brilemex.child.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;
import android.view.Gravity;
import android.widget.Toast;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The signed-in account and its settings, the forum API's request and answer format, and toasts.
 */
public class Utilities {
    private static final String TAG = "childedu.Utilities";

    /**
     * The account file survives cleanSharedPreferences; the other file holds caches.
     */
    private static final String ACCOUNT_PREFERENCES = "childedu_account";
    private static final String COMMON_PREFERENCES = "childedu_common";

    private static final String KEY_ACCOUNT = "preferences_account";
    private static final String KEY_CURRENT_UID = "preferences_current_uid";
    private static final String KEY_ACCOUNT_LIST = "preferences_account_list";

    /**
     * A cached API answer older than this is fetched again.
     */
    private static final long JSON_CACHE_TIMEOUT = 30 * 60 * 1000L;
    private static final String JSON_CACHE_TIME_SUFFIX = "_cache_time";

    /**
     * Names the server gives to accounts made by the one-tap temporary registration.
     */
    private static final String LINSHI_USERNAME_PREFIX = "linshi_";

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showShortToastInBottom(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    private static SharedPreferences account(Context context) {
        return context.getSharedPreferences(ACCOUNT_PREFERENCES, Context.MODE_PRIVATE);
    }

    private static SharedPreferences common(Context context) {
        return context.getSharedPreferences(COMMON_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Keeps the account of a sign-in answer (its "inf") or of a stored account entry: it becomes
     * the current account and joins the account list, replacing an entry with the same uid.
     */
    public static void saveAccountInfo(Context context, JSONObject json) {
        if (json == null) {
            return;
        }
        JSONObject info = json.optJSONObject("inf");
        if (info == null) {
            info = json;
        }
        String uid = info.optString("uid", "");
        JSONArray list = new JSONArray();
        try {
            String old = account(context).getString(KEY_ACCOUNT_LIST, null);
            if (old != null) {
                JSONArray oldList = new JSONArray(old);
                for (int i = 0; i < oldList.length(); i++) {
                    JSONObject entry = oldList.optJSONObject(i);
                    if (entry != null && !uid.equals(entry.optString("uid"))) {
                        list.put(entry);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "saveAccountInfo: bad account list, %s", e.getMessage());
        }
        list.put(info);
        account(context).edit()
                .putString(KEY_ACCOUNT, info.toString())
                .putString(KEY_CURRENT_UID, uid)
                .putString(KEY_ACCOUNT_LIST, list.toString())
                .apply();
    }

    /**
     * The current account as JSON text, null when none was kept.
     */
    public static String getAccountFromSharedPreferences(Context context) {
        return account(context).getString(KEY_ACCOUNT, null);
    }

    /**
     * Signed in while a current uid is kept; signing out clears it.
     */
    public static boolean getLoginStatus(Context context) {
        return !Util.isNullOrNil(account(context).getString(KEY_CURRENT_UID, null))
                && getAccountFromSharedPreferences(context) != null;
    }

    /**
     * The signed-in member; with nobody signed in, an empty RegInfo whose isNull stays true.
     */
    public static RegInfo getMemberInfoFromSharedPreferences(Context context) {
        RegInfo info = new RegInfo();
        if (!getLoginStatus(context)) {
            return info;
        }
        try {
            JSONObject json = new JSONObject(getAccountFromSharedPreferences(context));
            info.uid = json.optString("uid", null);
            info.token = json.optString("token", null);
            info.username = json.optString("username", null);
            info.nickname = json.optString("nickname", null);
            info.avatarUrl = json.optString("avatar", null);
            info.gender = json.optString("gender", null);
            info.birthdate = json.optString("birthdate", null);
            info.city = json.optString("city", null);
            info.teacherMajor = json.optString("teacher_major", null);
            info.isNull = false;
        } catch (JSONException e) {
            Log.e(TAG, "getMemberInfoFromSharedPreferences: bad account, %s", e.getMessage());
        }
        return info;
    }

    /**
     * The member's role in the school: 1 a parent, as for anyone not signed in.
     */
    public static int getUtypeInSchool(Context context) {
        String account = getLoginStatus(context) ? getAccountFromSharedPreferences(context) : null;
        if (account == null) {
            return 1;
        }
        try {
            return new JSONObject(account).optInt("utype", 1);
        } catch (JSONException e) {
            return 1;
        }
    }

    public static boolean isLinShiUserName(String username) {
        return username != null && username.startsWith(LINSHI_USERNAME_PREFIX);
    }

    public static String getStringFromAccountSharedPreferences(Context context, String key) {
        return account(context).getString(key, null);
    }

    public static void saveStringToAccountSharedPreferences(Context context, String key, String value) {
        account(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanFromAccountSharedPreferences(Context context, String key) {
        return account(context).getBoolean(key, false);
    }

    public static void saveBooleanToAccountSharedPreferences(Context context, String key, boolean value) {
        account(context).edit().putBoolean(key, value).apply();
    }

    public static long getLongFromAccountSharedPreferences(Context context, String key) {
        return account(context).getLong(key, 0);
    }

    public static void saveLongToAccountSharedPreferences(Context context, String key, long value) {
        account(context).edit().putLong(key, value).apply();
    }

    public static String getStringFromSharedPreferences(Context context, String key) {
        return common(context).getString(key, null);
    }

    /**
     * Keeps an API answer with the time it was kept, for isJsonCacheTimeOut.
     */
    public static void saveJsonCacheToSharedPreferences(Context context, String key, String json) {
        common(context).edit()
                .putString(key, json)
                .putLong(key + JSON_CACHE_TIME_SUFFIX, System.currentTimeMillis())
                .apply();
    }

    public static boolean isJsonCacheTimeOut(Context context, String key) {
        long time = common(context).getLong(key + JSON_CACHE_TIME_SUFFIX, 0);
        return System.currentTimeMillis() - time > JSON_CACHE_TIMEOUT;
    }

    /**
     * Clears the cached answers; the accounts stay.
     */
    public static void cleanSharedPreferences(Context context) {
        common(context).edit().clear().apply();
    }

    /**
     * The query of a forum API request: r, the Base64 of the request JSON, which names the action
     * code (svc) and carries the parameters (p).
     */
    public static String getUrlParams(JSONObject params, String apiCode) {
        try {
            return "r=" + URLEncoder.encode(get64Byte(params, apiCode), "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "getUrlParams failed, %s", e.getMessage());
            return "";
        }
    }

    /**
     * The value of r itself (not URL-encoded), for a request that sends it as a form field.
     */
    public static String get64Byte(JSONObject params, String apiCode) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("channel", "Android");
        request.put("p", params == null ? new JSONObject() : params);
        request.put("svc", apiCode);
        request.put("version", getVersionName(ApplicationHolder.getInstance().getContext()));
        request.put("devicetype", Build.MODEL + " Android " + Build.VERSION.RELEASE);
        return Base64.encodeToString(request.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * res.code of a forum API answer: 1 success, 0 refused; -1 when there is none.
     */
    public static int getApiCode(JSONObject json) {
        JSONObject res = json == null ? null : json.optJSONObject("res");
        return res == null ? -1 : res.optInt("code", -1);
    }

    /**
     * res.msg of a forum API answer, "" when there is none.
     */
    public static String getApiMsg(JSONObject json) {
        JSONObject res = json == null ? null : json.optJSONObject("res");
        return res == null ? "" : res.optString("msg", "");
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Display options of the pictures loaded from the servers: cached in memory and on disk.
     */
    public static DisplayImageOptions getOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
