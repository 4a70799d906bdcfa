/*
 * Static helpers the app calls from many screens; there are no instances. Account state lives in
 * one private SharedPreferences file and cached API answers in another, so clearing the caches
 * never signs the member out. The login, member and role readers all parse the JSON text that
 * saveAccountInfo writes. Forum requests are built as Base64 JSON by get64Byte and answers are
 * read through their res object. Display options for the shared ImageLoader start from one builder
 * and override it per use. The rest are independent converters for times in seconds, forum text,
 * levels and child ages, plus bitmap decoding and writing to files.
 */
package com.brilemex.child.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.entity.BaiDuAIBean;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.Userinfo;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The signed-in account and its settings, the forum API's request and answer format, toasts, the
 * image loader's display options, dates and times, the forum's message text, members' child
 * status and level, and picture files.
 */
public class Utilities {
    private static final String TAG = "childedu.Utilities";

    /**
     * The account file survives cleanSharedPreferences; the other file holds caches.
     */
    private static final String ACCOUNT_PREFERENCES = "childedu_account";
    private static final String COMMON_PREFERENCES = "childedu_common";

    /**
     * KEY_ACCOUNT holds the current account's JSON text, KEY_CURRENT_UID its uid, and
     * KEY_ACCOUNT_LIST a JSON array of every kept account, one entry per uid.
     */
    private static final String KEY_ACCOUNT = "preferences_account";
    private static final String KEY_CURRENT_UID = "preferences_current_uid";
    private static final String KEY_ACCOUNT_LIST = "preferences_account_list";

    /**
     * A cached API answer older than this is fetched again.
     */
    private static final long JSON_CACHE_TIMEOUT = 30 * 60 * 1000L;
    /**
     * The save time in milliseconds goes under the cache key plus this suffix in the same file,
     * e.g. key "news" keeps its time under "news_cache_time".
     */
    private static final String JSON_CACHE_TIME_SUFFIX = "_cache_time";

    /**
     * Names the server gives to accounts made by the one-tap temporary registration.
     */
    private static final String LINSHI_USERNAME_PREFIX = "linshi_";

    /**
     * Kept in the account file, so cleanSharedPreferences leaves the push choice as it is.
     */
    private static final String KEY_PUSH_SETTING = "preferences_push_setting";

    /**
     * The music player service stops on this broadcast.
     */
    private static final String ACTION_STOP_MUSIC = "childedu.action.STOP";

    /**
     * Level names and the credits each starts at, as the rank rules screen lists them.
     */
    private static final String[] LEVEL_NAMES = {"白丁", "书童", "秀才", "举人", "探花", "榜眼", "状元", "侍郎",
            "尚书", "学士", "司徒", "太傅", "宰相", "太师", "圣贤"};
    /**
     * Parallel to LEVEL_NAMES and ascending; getLevelFromCredit walks it in order, so both arrays
     * must keep the same length and order.
     */
    private static final int[] LEVEL_CREDITS = {0, 1000, 3000, 8000, 15000, 30000, 50000, 80000,
            110000, 150000, 200000, 260000, 320000, 400000, 500000};

    /**
     * The forum's smiley codes, e.g. "{:2_30:}", which the app has no pictures for.
     */
    private static final Pattern QQ_CODE = Pattern.compile("\\{:[^{:]*:\\}");

    /**
     * A topic: 1 to 12 characters between two "#", e.g. "#亲子阅读#".
     */
    private static final Pattern HUATI = Pattern.compile("#[^#]{1,12}#");

    /**
     * A title taken from a message that starts with a topic: the topic and up to 20 characters
     * before the first punctuation mark or line break.
     */
    private static final Pattern HUATI_SUBJECT = Pattern.compile("^[#＃][^#＃]{0,12}[#＃][^,.?!;，。？！；\\r\\n]{0,20}");

    /**
     * A face picture in a message's HTML, named by its code (f000 to f107).
     */
    private static final Pattern PHIZ_IMAGE = Pattern.compile("<img[^>]*?(f0[0-9]{2}|f10[0-7])\\.(gif|png)[^>]*>",
            Pattern.CASE_INSENSITIVE);

    /**
     * The trimmed input needs a local part, an @, and a domain with at least one dot-separated
     * part after the first.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * Indexed by the digit's value, so CHINESE_DIGITS[7] is the numeral for 7.
     */
    private static final String[] CHINESE_DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /**
     * The library's process-wide singleton; it must be initialised before loading, and
     * isAllImageExistInDiskCache checks isInited before touching its disk cache.
     */
    public static ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Toast.makeText needs a thread with a Looper, so these toast helpers must be called from the
     * main thread.
     */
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

    /**
     * Pins the toast to the bottom centre with no offset instead of the system's default position.
     */
    public static void showShortToastInBottom(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    /**
     * Both files are private to the app; Android hands back the same SharedPreferences instance
     * for a name within the process, so repeated calls are cheap.
     */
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
        // A sign-in answer wraps the account in "inf"; an account entry from the list is passed
        // bare, so without "inf" the object itself is the account.
        JSONObject info = json.optJSONObject("inf");
        if (info == null) {
            info = json;
        }
        // A missing uid becomes "", and optString also gives "" for list entries lacking uid, so
        // such entries replace each other.
        String uid = info.optString("uid", "");
        // The list is rebuilt: older entries with another uid are copied in order and this account
        // goes last, so the most recently saved account is always the last entry.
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
            // The JSONArray constructor throws before anything is copied, so an unreadable stored
            // list is dropped and only this account is kept.
            Log.e(TAG, "saveAccountInfo: bad account list, %s", e.getMessage());
        }
        list.put(info);
        // One editor writes all three keys, so the current account, its uid and the list change
        // together; apply writes to disk in the background.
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
        // Both the uid and the account text must be present for a signed-in state.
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
            // Parsing can throw before any field is set, so the caller then gets the same empty
            // RegInfo as when nobody is signed in.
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
            // Set only after every field is read, so isNull false means the account text parsed.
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
        // Only the signed-in account is read, so account text still kept after sign-out counts as
        // a parent; a missing utype or unreadable text also yields 1.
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
        // Only the prefix is checked; null is not temporary.
        return username != null && username.startsWith(LINSHI_USERNAME_PREFIX);
    }

    /**
     * The account-file accessors below default to null, false and 0 for a missing key and survive
     * cleanSharedPreferences.
     */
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

    /**
     * Reads the cache file written by saveJsonCacheToSharedPreferences; null once
     * cleanSharedPreferences has run or when the key was never saved.
     */
    public static String getStringFromSharedPreferences(Context context, String key) {
        return common(context).getString(key, null);
    }

    /**
     * Keeps an API answer with the time it was kept, for isJsonCacheTimeOut.
     */
    public static void saveJsonCacheToSharedPreferences(Context context, String key, String json) {
        // Answer and time go in one edit, so isJsonCacheTimeOut measures from this save.
        common(context).edit()
                .putString(key, json)
                .putLong(key + JSON_CACHE_TIME_SUFFIX, System.currentTimeMillis())
                .apply();
    }

    public static boolean isJsonCacheTimeOut(Context context, String key) {
        // A key never saved reads time 0 and always counts as timed out; saved 31 minutes ago
        // gives 1,860,000 ms, over the 1,800,000 ms limit, so true, while exactly 30 minutes is
        // still fresh.
        long time = common(context).getLong(key + JSON_CACHE_TIME_SUFFIX, 0);
        return System.currentTimeMillis() - time > JSON_CACHE_TIMEOUT;
    }

    /**
     * Clears the cached answers; the accounts stay.
     */
    public static void cleanSharedPreferences(Context context) {
        // Clears every key of the cache file, cache times included, so every cached answer counts
        // as timed out next time.
        common(context).edit().clear().apply();
    }

    /**
     * The query of a forum API request: r, the Base64 of the request JSON, which names the action
     * code (svc) and carries the parameters (p).
     */
    public static String getUrlParams(JSONObject params, String apiCode) {
        try {
            // Base64 text can hold +, / and =, which a query would misread, so it is URL-encoded;
            // any failure gives "" and the request goes out without r.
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
        // A null params is sent as an empty object, so p is always present beside channel, svc,
        // version and the device model with OS release.
        JSONObject request = new JSONObject();
        request.put("channel", "Android");
        request.put("p", params == null ? new JSONObject() : params);
        request.put("svc", apiCode);
        // Uses the application context, so ApplicationHolder must be set up before the first
        // request.
        request.put("version", getVersionName(ApplicationHolder.getInstance().getContext()));
        request.put("devicetype", Build.MODEL + " Android " + Build.VERSION.RELEASE);
        // NO_WRAP keeps the Base64 on one line; line breaks would break the query value.
        return Base64.encodeToString(request.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * res.code of a forum API answer: 1 success, 0 refused; -1 when there is none.
     */
    public static int getApiCode(JSONObject json) {
        // -1 covers a null answer, one without a res object and one whose res lacks code, so
        // callers can tell no answer from a refusal.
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
            // Any failure, e.g. the package not being found, gives "", which then goes into every
            // request's version field.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean getAccountPushSetting(Context context) {
        // Defaults to true when nothing is stored, and being in the account file it is not reset
        // by clearing caches.
        return account(context).getBoolean(KEY_PUSH_SETTING, true);
    }

    /**
     * Whether the member takes push notices; on until he turns them off.
     */
    public static void setAccountPushSetting(Context context, boolean isPush) {
        account(context).edit().putBoolean(KEY_PUSH_SETTING, isPush).apply();
    }

    /**
     * Whether the id is the signed-in member's.
     */
    public static boolean judgeSelf(int userId) {
        // Reads the kept account on each call; the uid is stored as text, so the int is compared
        // as text, e.g. 1024 matches uid "1024" but not "01024".
        RegInfo info = getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        return !info.isNull && String.valueOf(userId).equals(info.uid);
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static int dip2px(Context context, float dipValue) {
        return Util.dip2px(context, dipValue);
    }

    // ---- image loader display options ----

    /**
     * The options the pictures share: the placeholder while loading, for an empty url and on
     * failure; cached in memory and on disk, in RGB_565.
     */
    private static DisplayImageOptions.Builder options(int placeholder) {
        // Callers keep calling the builder after this, and a later call replaces the value set
        // here, e.g. cacheInMemory(false) for pager pictures. RGB_565 takes 2 bytes a pixel
        // against 4 for ARGB_8888 and has no alpha.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    /**
     * Pictures of lists and pages: iv_loading while loading, for an empty url and on failure.
     */
    public static DisplayImageOptions getOptions() {
        return options(R.drawable.iv_loading).considerExifParams(true).build();
    }

    /**
     * Avatars; round ones drawn as a circle.
     */
    public static DisplayImageOptions getAvatarOptions(boolean isRound) {
        DisplayImageOptions.Builder builder = options(R.drawable.iv_loading);
        if (isRound) {
            // CircleBitmapDisplayer draws the picture as a circle; with false the avatar keeps the
            // plain display.
            builder.displayer(new CircleBitmapDisplayer());
        }
        return builder.build();
    }

    /**
     * Pictures with corners rounded by the given radius in pixels.
     */
    public static DisplayImageOptions getCircleOptions(int radius) {
        return options(R.drawable.iv_loading).displayer(new RoundedBitmapDisplayer(radius)).build();
    }

    /**
     * Full-screen pictures of a pager: kept on disk only, scaled to the view.
     */
    public static DisplayImageOptions getViewpagerOptions() {
        // Leaving memory caching off keeps large pager pictures out of the memory cache;
        // resetViewBeforeLoading clears the view's old picture first, so a reused page does not
        // show the previous one.
        return options(R.drawable.iv_loading).showImageOnLoading(0).resetViewBeforeLoading(true)
                .cacheInMemory(false).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).build();
    }

    /**
     * Class album pictures in the pager: full colour and not sampled down.
     */
    public static DisplayImageOptions getClassAlbumOptions() {
        // The later bitmapConfig call replaces the shared RGB_565, so these pictures keep full
        // colour and alpha at twice the memory per pixel.
        return options(R.drawable.iv_loading).showImageOnLoading(0).resetViewBeforeLoading(true)
                .cacheInMemory(false).considerExifParams(true).imageScaleType(ImageScaleType.NONE_SAFE)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    /**
     * Covers of the media show and the home screen's lists: ic_story_show_default until loaded.
     */
    public static DisplayImageOptions getAppDataListOptions() {
        // Uses the story cover placeholder for loading, an empty url and failure alike.
        return options(R.drawable.ic_story_show_default).resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
    }

    /**
     * Pictures of the picture-post list, sampled down by powers of 2.
     */
    public static DisplayImageOptions getDisPicListOptions() {
        return options(R.drawable.iv_loading).resetViewBeforeLoading(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
    }

    /**
     * Whether every picture of a "|"-separated url list is in the image loader's disk cache; true
     * for no urls, false while the loader is not set up.
     */
    public static boolean isAllImageExistInDiskCache(String imageUrls) {
        // Empty input returns true before the loader is even checked.
        if (Util.isNullOrNil(imageUrls)) {
            return true;
        }
        if (!imageLoader.isInited()) {
            return false;
        }
        // Empty pieces between separators are skipped, e.g. "a||b" checks only a and b; split
        // itself drops trailing empty pieces.
        for (String url : imageUrls.split("\\|")) {
            if (!Util.isNullOrNil(url) && DiskCacheUtils.findInCache(url, imageLoader.getDiskCache()) == null) {
                return false;
            }
        }
        return true;
    }

    // ---- dates and times; the servers' times are in seconds ----

    private static String format(String pattern, long millis) {
        // A new formatter on each call, because SimpleDateFormat keeps state and must not be
        // shared across threads; it formats in the device's default time zone.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * "yyyy-MM-dd HH:mm" of a time in seconds given as text; "" when the text is no number.
     */
    public static String formatTimeStamp(String seconds) {
        try {
            // Null or non-numeric text throws, and the catch turns that into ""; the long overload
            // multiplies the seconds by 1000.
            return formatTimeStamp(Long.parseLong(seconds.trim()));
        } catch (Exception e) {
            return "";
        }
    }

    public static String formatTimeStamp(long seconds) {
        return format("yyyy-MM-dd HH:mm", seconds * 1000);
    }

    /**
     * The day of a forum "dateline": "yyyy-MM-dd" when it is seconds, else the server's own date
     * text as it is.
     */
    public static String formatDate(String dateline) {
        String text = Util.nullAsNil(dateline).trim();
        // Only all-digit text counts as seconds; "2小时前", "" and text with a sign or decimal point
        // come back unchanged.
        if (!text.matches("\\d+")) {
            return text;
        }
        return formatTimeStampUtilDay(Long.parseLong(text));
    }

    /**
     * The day string "yyyy-MM-dd", as the learn record table keeps it.
     */
    public static String formatTimeStampUtilDay(Date date) {
        return format("yyyy-MM-dd", date.getTime());
    }

    /**
     * Takes seconds, unlike the Date overload above.
     */
    public static String formatTimeStampUtilDay(long seconds) {
        return format("yyyy-MM-dd", seconds * 1000);
    }

    /**
     * {year, month (1 to 12), day} of a time in seconds.
     */
    public static int[] getDateFromTimestamp(long seconds) {
        Calendar calendar = Calendar.getInstance();
        // Uses the device's time zone; Calendar's MONTH is 0-based, hence the +1 below.
        calendar.setTimeInMillis(seconds * 1000);
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)};
    }

    public static int[] getDateFromTimestamp(String seconds) {
        return getDateFromTimestamp(Util.getInt(seconds));
    }

    /**
     * How long ago a time in seconds was: 刚刚 (also for a time ahead of now), N分钟前, N小时前,
     * N天前 within a week, else its day; null for no time (0 or less).
     */
    public static String showDateInfo(long seconds) {
        if (seconds <= 0) {
            return null;
        }
        // Negative for a time ahead of now, which then falls into the first branch.
        long ago = System.currentTimeMillis() / 1000 - seconds;
        // Integer division rounds down: 125 seconds ago gives "2分钟前", 7199 gives "1小时前", 6 days 23
        // hours gives "6天前", and from 7 days on the day is shown instead.
        if (ago < 60) {
            return "刚刚";
        } else if (ago < 3600) {
            return ago / 60 + "分钟前";
        } else if (ago < 24 * 3600) {
            return ago / 3600 + "小时前";
        } else if (ago < 7 * 24 * 3600) {
            return ago / (24 * 3600) + "天前";
        }
        return formatTimeStampUtilDay(seconds);
    }

    /**
     * The local time zone's offset from UTC now, in seconds.
     */
    public static int getTimeZoneOffset() {
        // Includes any daylight saving in effect now; e.g. a zone 8 hours east of UTC gives 28800.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    /**
     * Day of the month, 1 to 31.
     */
    public static int getDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Month, 1 to 12.
     */
    public static int getMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * This month as zero-padded "yyyy-MM", comparable as text with the calendar's months.
     */
    public static String getNowYearAndMonth() {
        // Zero-padding, e.g. month 3 as "03", keeps text order equal to time order.
        return format("yyyy-MM", System.currentTimeMillis());
    }

    /**
     * Next month as zero-padded "yyyy-MM".
     */
    public static String getNextMonthAndYear() {
        Calendar calendar = Calendar.getInstance();
        // Starting from the first of the month, adding one month always lands in the next month;
        // in December the year moves on too.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, 1);
        return format("yyyy-MM", calendar.getTimeInMillis());
    }

    /**
     * A number from 0 to 99 in Chinese numerals, e.g. 3 "三", 10 "十", 12 "十二", 21 "二十一".
     */
    public static String getNumUppercase(int num) {
        // Negative numbers take the zero numeral through Math.max.
        if (num < 10) {
            return CHINESE_DIGITS[Math.max(num, 0)];
        }
        // A single ten is written "十" alone, other tens as digit plus 十: 25 gives "二十" then "五",
        // and 40 gives "四十".
        String tens = num / 10 == 1 ? "十" : CHINESE_DIGITS[num / 10 % 10] + "十";
        return num % 10 == 0 ? tens : tens + CHINESE_DIGITS[num % 10];
    }

    /**
     * "mm:ss" of a length in seconds, e.g. 75 "01:15".
     */
    public static String formatMinuteSecond(long seconds) {
        // Minutes are not wrapped into hours, e.g. 3725 gives "62:05".
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    // ---- members ----

    /**
     * The level name of a member's credits, by the rank rules: under 1000 白丁, from 1000 书童, ...,
     * from 500000 圣贤.
     */
    public static String getLevelFromCredit(int credits) {
        // Moves up while the next level's threshold is reached: 2999 stays at index 1 (书童), 3000
        // reaches index 2 (秀才); negative credits stay at 白丁.
        int level = 0;
        while (level + 1 < LEVEL_CREDITS.length && credits >= LEVEL_CREDITS[level + 1]) {
            level++;
        }
        return LEVEL_NAMES[level];
    }

    /**
     * A member's child status: the age of his first child with a birthday ("宝宝3岁", under a
     * year "宝宝5个月"), else "怀孕中" for pregnancystatus 2, else "".
     */
    public static String getMemberChildStatus(JSONObject user) {
        // Children are tried in array order and the first with a usable birthday wins; entries
        // that aren't objects or have no birthday are skipped.
        JSONArray children = user == null ? null : user.optJSONArray("child");
        if (children != null) {
            for (int i = 0; i < children.length(); i++) {
                JSONObject child = children.optJSONObject(i);
                String age = child == null ? null : getChildAge(child.optString("birthday"));
                if (age != null) {
                    return age;
                }
            }
        }
        // Pregnancy shows only when no child gave an age; optString turns a numeric 2 into "2", so
        // both forms match.
        if (user != null && "2".equals(user.optString("pregnancystatus"))) {
            return "怀孕中";
        }
        return "";
    }

    public static String getMemberChildStatus(Userinfo user) throws JSONException {
        if (user == null) {
            return "";
        }
        // The bean is serialised by fastjson and parsed back by org.json, so its JSON property
        // names must be child, birthday and pregnancystatus for a status to show; a parse failure
        // is thrown to the caller.
        return getMemberChildStatus(new JSONObject(JSON.toJSONString(user)));
    }

    /**
     * The child status of a picture post's author.
     */
    public static String getChildInfo(Userinfo user) throws JSONException {
        return getMemberChildStatus(user);
    }

    /**
     * "宝宝N岁" or "宝宝N个月" of a birthday "yyyy-M-d"; null for no birthday or one to come.
     */
    private static String getChildAge(String birthday) {
        // Splits on "-", so yyyy-5-20 and yyyy-05-20 read alike; "" or a date without a day gives
        // fewer than 3 parts and null.
        String[] parts = Util.nullAsNil(birthday).trim().split("-");
        if (parts.length < 3) {
            return null;
        }
        Calendar now = Calendar.getInstance();
        // Counts whole months from birth: with today the 10th of month 3 of year Y and a birthday
        // (Y-3)-5-20, 36 + 3 - 5 = 34, less one because the 10th is before the 20th, so 33 months
        // gives 宝宝2岁.
        int months = (now.get(Calendar.YEAR) - Util.getInt(parts[0])) * 12
                + now.get(Calendar.MONTH) + 1 - Util.getInt(parts[1]);
        if (now.get(Calendar.DAY_OF_MONTH) < Util.getInt(parts[2])) {
            months--;
        }
        // A year part read as 0 is treated as no birthday; a negative count is a birthday still to
        // come.
        if (Util.getInt(parts[0]) == 0 || months < 0) {
            return null;
        }
        return months >= 12 ? "宝宝" + months / 12 + "岁" : "宝宝" + months + "个月";
    }

    /**
     * The male (gender 1) or female (2) icon with its bounds set, for setCompoundDrawables; null
     * for any other gender.
     */
    public static Drawable getGenderIcon(String gender, Resources resources) {
        int resId;
        if ("1".equals(gender)) {
            resId = R.drawable.ic_gender_male_p;
        } else if ("2".equals(gender)) {
            resId = R.drawable.ic_gender_female_p;
        } else {
            return null;
        }
        // setCompoundDrawables draws with the bounds as set, so they are set to the intrinsic size
        // here; without them the icon would not show.
        Drawable drawable = resources.getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    /**
     * Shows a child's gender: 1 男, 2 女; any other value leaves the view empty.
     */
    public static void getGenderTv(Context context, TextView textView, String gender) {
        if ("1".equals(gender)) {
            textView.setText("男");
        } else if ("2".equals(gender)) {
            textView.setText("女");
        } else {
            // Clearing the text means a reused view drops the previous gender.
            textView.setText("");
        }
    }

    public static void setDrawableLeft(Context context, TextView textView, int resId) {
        // Bounds are set for setCompoundDrawables, as in getGenderIcon.
        Drawable drawable = context.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    // ---- forum message text ----

    /**
     * A subject or text without the forum's smiley codes ("{:2_30:}"); "" for null.
     */
    public static String forumDataFilterQQCode(String text) {
        if (text == null) {
            return "";
        }
        // A code may not hold "{" or ":" inside, so "{:2_30:}" goes while text such as "{a}"
        // stays.
        return QQ_CODE.matcher(text).replaceAll("");
    }

    /**
     * The plain words of a post's HTML: without the posts it quotes, the edit notice, pictures,
     * attachment codes and smiley codes.
     */
    private static String getPlainMessage(String message) {
        // Quotes, pictures and attachment codes are cut while the markup is still there; (?is)
        // matches across line breaks and in any case, and \1 pairs [attach] with [/attach] and
        // [img] with [/img].
        String text = Util.nullAsNil(message)
                .replaceAll("(?is)<div class=\"quote\">.*?</div>", "")
                .replaceAll("(?is)\\[quote\\].*?\\[/quote\\]", "")
                .replaceAll("(?is)<img[^>]*>", "")
                .replaceAll("(?is)\\[(attach|img)\\].*?\\[/\\1\\]", "");
        // Html.fromHtml turns the remaining HTML into text, decoding entities and dropping tags,
        // so the edit notice can next be matched as plain words.
        text = Html.fromHtml(text).toString();
        // Removes the shortest stretch from the notice's start to the next 编辑, so the text after
        // that word stays.
        text = text.replaceAll("本帖最后由.*?编辑", "");
        return forumDataFilterQQCode(text).trim();
    }

    /**
     * The words of a post to quote in a reply.
     */
    public static String formatMessage(String message) {
        return getPlainMessage(message);
    }

    /**
     * A quote as it goes between [quote] and [/quote]: no attachment codes (also one cut short,
     * e.g. "[attach]12") and no other BBCode tags, so the quote shows only words.
     */
    public static String formatMessageQuoteNum(String quote) {
        if (quote == null) {
            return "";
        }
        // Attachment codes go first, the id up to the next "[" with or without its closing tag,
        // e.g. "看[attach]12[/attach]图" gives "看图"; then tags such as [b], [/b] and [color=red] go,
        // keeping their inner words.
        return quote.replaceAll("\\[attach\\][^\\[]*(\\[/attach\\])?", "")
                .replaceAll("\\[/?[a-zA-Z]+(=[^\\]]*)?\\]", "")
                .trim();
    }

    /**
     * A message's HTML with each face picture turned back into its code ("f012"), which
     * ExpressionUtil shows as the face.
     */
    public static String formatMessagePhiz(String message) {
        // $1 keeps only the face code, e.g. an img whose src ends in f012.gif becomes "f012";
        // codes above f107 stay as pictures.
        return PHIZ_IMAGE.matcher(Util.nullAsNil(message)).replaceAll("$1");
    }

    /**
     * The words of a post to share: its plain text on one line.
     */
    public static String formatShareMessage(String message) {
        // Every run of whitespace, line breaks included, becomes one space.
        return getPlainMessage(message).replaceAll("\\s+", " ");
    }

    /**
     * Matches topics ("#亲子阅读#") in a text; group 0 of a find is the topic with its "#".
     */
    public static Matcher getHuatiMatcher(String text) {
        // Null gives a matcher over "", so callers can loop on find() without a null check; "##"
        // and topics over 12 characters don't match.
        return HUATI.matcher(Util.nullAsNil(text));
    }

    /**
     * The title of a post made from its message: the leading topic and up to 20 characters up to
     * the first punctuation mark, e.g. "#亲子阅读#坚持睡前读绘本，..." gives "#亲子阅读#坚持睡前读绘本";
     * "" when the message does not start with a topic.
     */
    public static String getHuatiSubjectInMessage(String message) {
        // The pattern is anchored at the start and accepts ASCII or full-width #; the part after
        // the topic stops before , . ? ! ; in either width or a line break, and at 20 characters
        // at most.
        Matcher matcher = HUATI_SUBJECT.matcher(Util.nullAsNil(message));
        return matcher.find() ? matcher.group() : "";
    }

    // ---- media ----

    /**
     * Whether the member may play the item: 0 yes; 1 it must be bought on its own first (this
     * comes before VIP); 2 it is for VIP members and he is none.
     */
    public static int judgeMediaCanPlay(ResultSchoolMediaInfo.Data item) {
        // The purchase is checked first, so an item that needs its own purchase and is also
        // VIP-only gives 1 even for a non-VIP member.
        if (item.getIs_need_pay_extra() == 1 && item.getIs_already_pay_single() == 0) {
            return 1;
        }
        if (item.getIs_vip_res() == 1 && item.getIs_vip_member() == 0) {
            return 2;
        }
        return 0;
    }

    /**
     * Stops the music player service's playing (it saves the play record and clears its notice).
     */
    public static void stopPlayMusic(Context context) {
        Intent intent = new Intent(ACTION_STOP_MUSIC);
        // Limiting the broadcast to the app's own package delivers it only to receivers there.
        intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * The access token of the Baidu speech service that scores dubbings. That service is not
     * part of this build (its SDK has a stand-in), so there is no token: null, which the cache
     * does not keep.
     */
    public static String getAuth() {
        Log.w(TAG, "getAuth: no Baidu speech service, no token");
        return null;
    }

    /**
     * The original text of a dubbing line with each character the recognition heard in green and
     * each it missed in red; negativePoints is the missed share of its letters and digits.
     */
    public static BaiDuAIBean identifyWrongRight(String oldText, String recognized) {
        String text = Util.nullAsNil(oldText);
        String heard = Util.nullAsNil(recognized);
        SpannableString spannable = new SpannableString(text);
        int total = 0;
        int wrong = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Punctuation and spaces stay uncoloured and outside the count.
            if (!Character.isLetterOrDigit(ch)) {
                continue;
            }
            total++;
            // A character counts as heard if it occurs anywhere in the recognised text, whatever
            // its position or count; e.g. "我爱我家" against "我家" marks only 爱 red, so negativePoints
            // is 1/4.
            boolean right = heard.indexOf(ch) >= 0;
            if (!right) {
                wrong++;
            }
            spannable.setSpan(new ForegroundColorSpan(right ? Color.rgb(0x3B, 0xA5, 0x5C) : Color.RED), i, i + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        BaiDuAIBean bean = new BaiDuAIBean();
        bean.setStr(spannable);
        // With no letters or digits the share is 0 instead of a division by zero.
        bean.setNegativePoints(total == 0 ? 0 : (float) wrong / total);
        return bean;
    }

    // ---- picture and video files ----

    /**
     * Writes a smaller copy of a picture: sampled down and scaled to fit width x height, turned by
     * degree, saved as JPEG to outputPath. The copy, or null when the picture can't be read or
     * the file can't be written.
     */
    public static Bitmap createBitmapFile(String picPath, String outputPath, int width, int height) {
        // Passes degree 0, so the picture is not turned.
        return createBitmapFile(picPath, outputPath, width, height, 0);
    }

    public static Bitmap createBitmapFile(String picPath, String outputPath, int width, int height, int degree) {
        if (Util.isNullOrNil(picPath) || !new File(picPath).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode reads only the size; no pixels are held.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picPath, options);
        int sample = 1;
        // Doubles only while halving again still leaves both sides at least the target: 4000x3000
        // for 800x600 passes 2 and 4 (1000x750), but 8 would give 500, so sample is 4.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        // Fresh options, since the first set has inJustDecodeBounds on.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(picPath, options);
        if (bitmap == null) {
            return null;
        }
        // Fits inside both sides with proportions kept: 1000x750 into 800x600 gives 0.8 and
        // 800x600. Smaller pictures are not enlarged, and Math.max keeps each side at least 1
        // pixel.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        // Turning comes after fitting, so with 90 or 270 the saved sides are swapped against width
        // x height.
        bitmap = rotateBitmap(bitmap, degree);
        return saveJpeg(bitmap, outputPath) ? bitmap : null;
    }

    private static boolean saveJpeg(Bitmap bitmap, String path) {
        File file = new File(path);
        // Creates missing folders; if mkdirs fails, the FileNotFoundException below reports it.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG at quality 80; the result of compress is returned, and the stream is closed in
            // finally either way.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            Log.e(TAG, "saveJpeg %s failed, %s", path, e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.w(TAG, "saveJpeg close, %s", e.getMessage());
                }
            }
        }
    }

    /**
     * Puts an empty .nomedia file in the folder, so the gallery leaves the app's pictures out.
     */
    public static void createNomediaFile(String dirPath) {
        // The folder must already exist; otherwise createNewFile throws and the failure is only
        // logged.
        File file = new File(dirPath, ".nomedia");
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            Log.e(TAG, "createNomediaFile %s failed, %s", dirPath, e.getMessage());
        }
    }

    /**
     * The picture of a local file, null when it can't be read.
     */
    public static Bitmap getLoacalBitmap(String path) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            // A file that isn't a picture decodes to null without an exception.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e(TAG, "getLoacalBitmap %s failed, %s", path, e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.w(TAG, "getLoacalBitmap close, %s", e.getMessage());
                }
            }
        }
    }

    /**
     * The picture turned clockwise by degree; itself for no turn.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // degree % 360 is 0 for 0, 360 and -360; negative degrees turn anticlockwise. A turned
        // picture is a new bitmap, and the input is left as it is.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The middle square of the picture cut to a circle.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        // E.g. 300x200 gives a 200 square starting at left 50, top 0.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        // ARGB_8888, so the corners outside the circle can be transparent.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // The circle is drawn first; SRC_IN then keeps the picture only where the circle covered
        // the canvas.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * Writes a video's thumbnail (kind as MediaStore's MINI_KIND 1 or MICRO_KIND 3) cut to width x
     * height as JPEG; false when the video gives none or the file can't be written.
     */
    public static boolean transformVideoThumbnail2File(String videoPath, int width, int height, int kind, String outputPath) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (bitmap == null) {
            return false;
        }
        // extractThumbnail scales and crops the centre to exactly width x height;
        // OPTIONS_RECYCLE_INPUT recycles the first bitmap, so only the returned one may be used.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return saveJpeg(bitmap, outputPath);
    }

    /**
     * The file path of a content uri from the gallery, its own path when the gallery doesn't know it.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // Asks the resolver for the DATA column; a null cursor, no row or no such column all fall
        // back to the uri's own path.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            int column = cursor.getColumnIndex(projection[0]);
            return cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : uri.getPath();
        } finally {
            // Closed in finally, so the cursor is released on every return.
            cursor.close();
        }
    }

    // ---- picker choices ----

    /**
     * Cities of each province, in the order of ConstantModel.PROVINCE.
     */
    private static final String[][] CITIES = {
            {"北京"}, {"天津"},
            {"石家庄", "唐山", "秦皇岛", "邯郸", "邢台", "保定", "张家口", "承德", "沧州", "廊坊", "衡水"},
            {"太原", "大同", "阳泉", "长治", "晋城", "朔州", "晋中", "运城", "忻州", "临汾", "吕梁"},
            {"呼和浩特", "包头", "乌海", "赤峰", "通辽", "鄂尔多斯", "呼伦贝尔", "巴彦淖尔", "乌兰察布", "兴安盟", "锡林郭勒盟", "阿拉善盟"},
            {"沈阳", "大连", "鞍山", "抚顺", "本溪", "丹东", "锦州", "营口", "阜新", "辽阳", "盘锦", "铁岭", "朝阳", "葫芦岛"},
            {"长春", "吉林", "四平", "辽源", "通化", "白山", "松原", "白城", "延边"},
            {"哈尔滨", "齐齐哈尔", "鸡西", "鹤岗", "双鸭山", "大庆", "伊春", "佳木斯", "七台河", "牡丹江", "黑河", "绥化", "大兴安岭"},
            {"上海"},
            {"南京", "无锡", "徐州", "常州", "苏州", "南通", "连云港", "淮安", "盐城", "扬州", "镇江", "泰州", "宿迁"},
            {"杭州", "宁波", "温州", "嘉兴", "湖州", "绍兴", "金华", "衢州", "舟山", "台州", "丽水"},
            {"合肥", "芜湖", "蚌埠", "淮南", "马鞍山", "淮北", "铜陵", "安庆", "黄山", "滁州", "阜阳", "宿州", "六安", "亳州", "池州", "宣城"},
            {"福州", "厦门", "莆田", "三明", "泉州", "漳州", "南平", "龙岩", "宁德"},
            {"南昌", "景德镇", "萍乡", "九江", "新余", "鹰潭", "赣州", "吉安", "宜春", "抚州", "上饶"},
            {"济南", "青岛", "淄博", "枣庄", "东营", "烟台", "潍坊", "济宁", "泰安", "威海", "日照", "临沂", "德州", "聊城", "滨州", "菏泽"},
            {"郑州", "开封", "洛阳", "平顶山", "安阳", "鹤壁", "新乡", "焦作", "濮阳", "许昌", "漯河", "三门峡", "南阳", "商丘", "信阳", "周口", "驻马店", "济源"},
            {"武汉", "黄石", "十堰", "宜昌", "襄阳", "鄂州", "荆门", "孝感", "荆州", "黄冈", "咸宁", "随州", "恩施", "仙桃", "潜江", "天门", "神农架"},
            {"长沙", "株洲", "湘潭", "衡阳", "邵阳", "岳阳", "常德", "张家界", "益阳", "郴州", "永州", "怀化", "娄底", "湘西"},
            {"广州", "韶关", "深圳", "珠海", "汕头", "佛山", "江门", "湛江", "茂名", "肇庆", "惠州", "梅州", "汕尾", "河源", "阳江", "清远", "东莞", "中山", "潮州", "揭阳", "云浮"},
            {"南宁", "柳州", "桂林", "梧州", "北海", "防城港", "钦州", "贵港", "玉林", "百色", "贺州", "河池", "来宾", "崇左"},
            {"海口", "三亚", "三沙", "儋州"},
            {"重庆"},
            {"成都", "自贡", "攀枝花", "泸州", "德阳", "绵阳", "广元", "遂宁", "内江", "乐山", "南充", "眉山", "宜宾", "广安", "达州", "雅安", "巴中", "资阳", "阿坝", "甘孜", "凉山"},
            {"贵阳", "六盘水", "遵义", "安顺", "毕节", "铜仁", "黔西南", "黔东南", "黔南"},
            {"昆明", "曲靖", "玉溪", "保山", "昭通", "丽江", "普洱", "临沧", "楚雄", "红河", "文山", "西双版纳", "大理", "德宏", "怒江", "迪庆"},
            {"拉萨", "日喀则", "昌都", "林芝", "山南", "那曲", "阿里"},
            {"西安", "铜川", "宝鸡", "咸阳", "渭南", "延安", "汉中", "榆林", "安康", "商洛"},
            {"兰州", "嘉峪关", "金昌", "白银", "天水", "武威", "张掖", "平凉", "酒泉", "庆阳", "定西", "陇南", "临夏", "甘南"},
            {"西宁", "海东", "海北", "黄南", "海南", "果洛", "玉树", "海西"},
            {"银川", "石嘴山", "吴忠", "固原", "中卫"},
            {"乌鲁木齐", "克拉玛依", "吐鲁番", "哈密", "昌吉", "博尔塔拉", "巴音郭楞", "阿克苏", "克孜勒苏", "喀什", "和田", "伊犁", "塔城", "阿勒泰", "石河子"},
            {"台北", "高雄", "台中", "台南", "新北", "桃园", "基隆", "新竹", "嘉义"},
            {"香港"}, {"澳门"}
    };

    /**
     * Subjects of school teachers by stage, in the order of ConstantModel.TEACHER_SCHOOL_RANK
     * (幼儿园, 小学, 初中, 高中).
     */
    private static final String[][] SCHOOL_MAJORS = {
            {"全科", "语言", "艺术", "健康", "科学", "社会"},
            {"语文", "数学", "英语", "科学", "音乐", "美术", "体育"},
            {"语文", "数学", "英语", "物理", "化学", "生物", "历史", "地理", "政治", "音乐", "美术", "体育"},
            {"语文", "数学", "英语", "物理", "化学", "生物", "历史", "地理", "政治", "音乐", "美术", "体育"}
    };

    /**
     * Subjects of training teachers by kind, in the order of ConstantModel.TEACHER_TRAIN_RANK
     * (艺术, 体育, 语言, 思维).
     */
    private static final String[][] TRAIN_MAJORS = {
            {"钢琴", "舞蹈", "美术", "声乐", "书法", "乐器"},
            {"游泳", "轮滑", "跆拳道", "篮球", "足球", "武术"},
            {"英语", "口才", "播音主持", "国学"},
            {"数学思维", "围棋", "国际象棋", "乐高", "编程"}
    };

    /**
     * The cities of the province at that index of ConstantModel.PROVINCE.
     */
    public static String[] getCity(int province) {
        // Indexes the shared array: a bad index throws ArrayIndexOutOfBoundsException, and the
        // caller gets the array itself, so writing into it changes later results.
        return CITIES[province];
    }

    /**
     * Same rules as getCity: indexes 0 to 3, and the shared array is returned; getTrainMajor below
     * works the same way.
     */
    public static String[] getSchoolMajor(int rank) {
        return SCHOOL_MAJORS[rank];
    }

    public static String[] getTrainMajor(int rank) {
        return TRAIN_MAJORS[rank];
    }
}
