/*
 * Static helpers that link screens to shared services. openWebView builds an explicit intent with
 * title and url extras. showQueryDialog connects a two-button dialog to a ButtonListener.
 * judgeAndGetMediaCollectionList checks and fills the app-wide ACache through an API callback. The
 * two sorting helpers return newly built copies. No helper keeps state between calls; the
 * collection cache is the only shared data.
 */
package com.brilemex.child.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.WebViewActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultMediaCollectionList.MediaCollectionInfo;
import com.brilemex.child.entity.ResultDailyMsg.DailyContentMsg.ClassContentMsg;
import com.brilemex.child.entity.ResultMediaCollectionList;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.JsonComparator;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.view.dialog.CustomDialog;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Screens' shared steps: web pages, the yes/no question, the member's collections and the daily
 * messages' order.
 */
public class UIUtil {
    private static final String TAG = "childedu.UIUtil";

    /**
     * A day, in seconds, as ACache counts.
     */
    private static final int COLLECTION_CACHE_TIME = 86400;

    public static void openWebView(Context context, String url) {
        // Passes an empty title rather than null, so the title extra is always present.
        openWebView(context, "", url);
    }

    public static void openWebView(Context context, String title, String url) {
        openWebView(context, title, url, false);
    }

    /**
     * newTask starts the page in a task of its own, for a context that is no screen.
     */
    public static void openWebView(Context context, String title, String url, boolean newTask) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // Without this flag, startActivity from an application or service context throws.
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Asks the question of msgId with OK and Cancel; the listener hears the answer.
     */
    public static void showQueryDialog(Context context, int msgId, final ButtonListener listener) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setMessage(context.getString(msgId));
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the listener runs. A listener that finishes the
                // screen or opens another dialog therefore leaves nothing of this one showing.
                dialog.dismiss();
                listener.onPositive();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onNegative();
            }
        });
        builder.create().show();
    }

    /**
     * Keeps the member's collected pictures (dataType 2, under "cache_image_collection_list") or
     * audio and video (dataType 1, per mediaType) in the cache for a day; with isRefresh false a
     * kept list is not fetched again.
     */
    public static void judgeAndGetMediaCollectionList(Context context, int dataType, int mediaType, boolean isRefresh) {
        // Returns before touching the cache when the user is signed out, so no request is sent.
        if (!Utilities.getLoginStatus(context)) {
            return;
        }
        // Pictures share one key whatever the mediaType. Any other dataType gets one key per
        // mediaType; mediaType 3, for example, gives cache_media_collection_list_3.
        final String cacheKey = dataType == MediaCollectionInfo.DATA_TYPE_PIC ? "cache_image_collection_list" : "cache_media_collection_list_" + mediaType;
        // A cached entry blocks the request until it expires a day after it was put. Only after
        // that, or with isRefresh true, is the list fetched again.
        if (!isRefresh && ApplicationHolder.getInstance().getACache().getAsObject(cacheKey) != null) {
            return;
        }
        API.GetMediaCollectionList(Utilities.getUtypeInSchool(context), dataType, mediaType, false,
                new CallBack<ResultMediaCollectionList>() {
                    @Override
                    public void prepare(String url, AjaxParams params) {
                    }

                    @Override
                    public void success(ResultMediaCollectionList t) {
                        // Stores the whole result for COLLECTION_CACHE_TIME seconds, 24 × 60 × 60
                        // = 86400, which is the lifetime the presence check above relies on.
                        // Nothing is written on failure, so any earlier entry stays.
                        ApplicationHolder.getInstance().getACache().put(cacheKey, t, COLLECTION_CACHE_TIME);
                    }

                    @Override
                    public void failure(int errorNo, AppException e) {
                        Log.e(TAG, "GetMediaCollectionList failure %s, %s", errorNo, e.getErrorMessage());
                    }

                    @Override
                    public void end() {
                    }
                });
    }

    /**
     * The messages newest first; a null list or item is left out.
     */
    public static List<ClassContentMsg> formatMediaInfoData(List<ClassContentMsg> list) {
        List<ClassContentMsg> result = new ArrayList<ClassContentMsg>();
        // Always returns a new list, empty for null input, so callers may change the result
        // without touching the argument.
        if (list == null) {
            return result;
        }
        for (ClassContentMsg msg : list) {
            if (msg != null) {
                result.add(msg);
            }
        }
        Collections.sort(result, new Comparator<ClassContentMsg>() {
            @Override
            public int compare(ClassContentMsg a, ClassContentMsg b) {
                // Comparing b before a gives descending order: send times 100, 300 and 200 come
                // out as 300, 200, 100. Long.compare avoids the overflow that subtracting two
                // longs and casting to int could cause. Collections.sort is stable, so equal times
                // keep their input order.
                return Long.compare(b.getSend_time(), a.getSend_time());
            }
        });
        return result;
    }

    /**
     * The groups (arrays of records) ordered by the dateName of their first record, newest first.
     */
    public static JSONArray sortJsonArrayByDate(JSONArray groups, String dateName) {
        List<JSONArray> list = new ArrayList<JSONArray>();
        for (int i = 0; i < groups.length(); i++) {
            // optJSONArray gives null for an element that is not an array, and that null is added
            // to the list as is.
            list.add(groups.optJSONArray(i));
        }
        Collections.sort(list, new JsonComparator(dateName));
        // Builds a new JSONArray from the sorted list and leaves groups itself in its original
        // order.
        return new JSONArray(list);
    }
}
