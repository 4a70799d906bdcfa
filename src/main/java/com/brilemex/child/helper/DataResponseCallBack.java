/*
 * Base callback whose failure methods all log, toast and then call onAllError. onSuccess and
 * onAllError are empty hooks for subclasses. Toasts go through Utilities.showShortToast.
 */
package com.brilemex.child.helper;

import android.content.Context;

import com.brilemex.child.sdk.Log;

import org.json.JSONObject;

/**
 * Callback of the forum business layer (BaseBusiness and its subclasses).
 * Every error method shows a short toast and then calls onAllError, so a caller that only needs
 * to react to "some failure" overrides onAllError; a caller that wants no toast overrides the
 * error method without calling super.
 */
public abstract class DataResponseCallBack {

    private static final String TAG = "childedu.DataResponseCallBack";

    private static final String MSG_NETWORK_ERROR = "网络连接失败，请检查网络设置";
    private static final String MSG_SERVER_ERROR = "服务器繁忙，请稍后再试";
    private static final String MSG_API_FAILURE = "请求失败，请稍后再试";

    /**
     * json may be null (a POST answered 200 without a JSON body).
     */
    public void onSuccess(JSONObject json) {
    }

    public void onNetworkError(Context context) {
        Log.e(TAG, "onNetworkError");
        toast(context, MSG_NETWORK_ERROR);
        onAllError(context);
    }

    /**
     * json is the answer with an unknown res.code, or the error body of a 500 (may be null).
     */
    public void onServerError(Context context, JSONObject json) {
        // Writes "null" itself when json is missing, so logging a bodiless error cannot throw.
        Log.e(TAG, "onServerError json[%s]", json == null ? "null" : json.toString());
        toast(context, MSG_SERVER_ERROR);
        onAllError(context);
    }

    /**
     * res.code 0 without a message, or an answer that is not JSON.
     */
    public void onApiFailure(Context context) {
        Log.e(TAG, "onApiFailure");
        toast(context, MSG_API_FAILURE);
        onAllError(context);
    }

    /**
     * res.code 0; msg is res.msg of the answer.
     */
    public void onApiFailure(Context context, String msg) {
        Log.e(TAG, "onApiFailure msg[%s]", msg);
        // Falls back to the generic failure text when msg is null or empty, so the toast is never
        // blank.
        toast(context, msg == null || msg.length() == 0 ? MSG_API_FAILURE : msg);
        onAllError(context);
    }

    /**
     * 所有错误最后都会回调到这里
     */
    public void onAllError(Context context) {
    }

    private static void toast(Context context, String text) {
        if (context != null) {
            Utilities.showShortToast(context, text);
        }
    }
}
