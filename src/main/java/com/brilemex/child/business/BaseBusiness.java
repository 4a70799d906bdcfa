/*
 * Shared base for business classes that send JSON HTTP requests through AsyncHttpClientUsage and
 * turn the replies into DataResponseCallBack events. The GET and POST helpers sort each reply into
 * onSuccess, onApiFailure, onServerError or onNetworkError from the HTTP status and the API code
 * Utilities.getApiCode reads, dismissing the shared loading dialog on most paths. The cache
 * helpers key SharedPreferences entries by api_code plus the request JSON text and either return
 * the stored JSON or fetch, forward and store it. getBaseJsonObject builds the uid, token and ver
 * fields requests are built on.
 */
package com.brilemex.child.business;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.http.AsyncHttpClientUsage;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseBusiness {

    private static final String TAG = "childedu.BaseBusiness";

    /**
     * Used for dialogs, string resources, SharedPreferences and request cancellation, and passed
     * to the error callbacks; showing the ProgressDialog needs a context that can host a dialog.
     */
    public Context mContext;
    /**
     * Created lazily by the show methods and then reused; the response handlers close it through
     * dismissLoadingProgress.
     */
    public ProgressDialog loadingProgress;

    public BaseBusiness(Context con) {
        mContext = con;
    }

    /**
     * Unlike getDataFromApi, a successful JSON body is forwarded as is, without any API code
     * check, and a plain-text failure counts as a network error.
     */
    public void getDataFromUrl(final String url, final DataResponseCallBack callBack) {
        AsyncHttpClientUsage.get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.w(TAG, "getDataFromUrl onFailure url[%s], statusCode[%s], responseString[%s]"
                        , url, statusCode, responseString);
                // On this path the dialog is closed and the DataResponseCallBack gets onNetworkError.
                super.onFailure(statusCode, headers, responseString, throwable);
                dismissLoadingProgress();
                callBack.onNetworkError(mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                Log.w(TAG, "getDataFromUrl onFailure url[%s], statusCode[%s], errorResponse[%s]"
                        , url, statusCode, errorResponse == null ? "null" : errorResponse.toString());
                dismissLoadingProgress();
                // A failure that still carries status 200 is treated as success, and the caller
                // gets an empty object {} rather than null.
                if (200 == statusCode) {
                    JSONObject emptyJson = new JSONObject();
                    callBack.onSuccess(emptyJson);
                } else if (500 == statusCode) {
                    // errorResponse may be null here and is passed on unchanged.
                    callBack.onServerError(mContext, errorResponse);
                } else {
                    callBack.onNetworkError(mContext);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i(TAG, "getDataFromUrl onSuccess url[%s], statusCode[%s], response[%s]"
                        , url, statusCode, Util.subString(response.toString(), 1024));
                dismissLoadingProgress();
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * GET with optional params whose body is judged by its API code: 1 is success, 0 is an API
     * failure carrying res.msg, and any other code goes to onServerError.
     */
    public void getDataFromApi(final String url, final RequestParams params, final DataResponseCallBack callBack) {
        AsyncHttpClientUsage.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.w(TAG, "getDataFromApi onFailure url[%s], statusCode[%s], responseString[%s]"
                        , url, statusCode, responseString);
                super.onFailure(statusCode, headers, responseString, throwable);
                dismissLoadingProgress();
                // A failure with a plain-text body is reported as an API failure here, where
                // getDataFromUrl reports a network error.
                callBack.onApiFailure(mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                Log.w(TAG, "getDataFromApi onFailure url[%s], statusCode[%s], errorResponse[%s]"
                        , url, statusCode, errorResponse == null ? "null" : errorResponse.toString());
                dismissLoadingProgress();
                // As in getDataFromUrl, a failure with status 200 becomes onSuccess with an empty
                // object.
                if (200 == statusCode) {
                    JSONObject emptyJson = new JSONObject();
                    callBack.onSuccess(emptyJson);
                } else if (500 == statusCode) {
                    callBack.onServerError(mContext, errorResponse);
                } else {
                    callBack.onNetworkError(mContext);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i(TAG, "getDataFromApi onSuccess url[%s], statusCode[%s], response[%s]"
                        , url, statusCode, response == null ? "null" : Util.subString(response.toString(), 100 * 1024));
                if (response == null) {
                    // A null JSON body counts as an API failure.
                    callBack.onApiFailure(mContext);
                } else {
                    // A fixed text ending in " (null)" is removed from the serialized reply, which
                    // is then parsed again; if that parse fails the original object is kept.
                    String apistr = Util.nullAsNil(response.toString()).replace("\u5176\u4ed6 (null)", "");
                    try {
                        response = new JSONObject(apistr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dismissLoadingProgress();
                    // Only codes 1 and 0 get their own branch; every other value, whatever
                    // getApiCode returns, goes to onServerError.
                    int code = Utilities.getApiCode(response);
                    if (code == 1) {
                        callBack.onSuccess(response);
                    } else if (code == 0) {

                        try {
                            String msg = response.getJSONObject("res").getString("msg");
                            // An empty msg selects the overload without a message, so only a
                            // non-empty server text is passed on.
                            if ("".equals(msg)) {
                                callBack.onApiFailure(mContext);
                            } else {
                                callBack.onApiFailure(mContext, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        callBack.onServerError(mContext, response);
                    }
                }
            }
        });
    }

    public void getDataFromApi(final String url, final DataResponseCallBack callback) {
        // Passes null params, so the GET carries only what is already in the URL.
        getDataFromApi(url, null, callback);
    }

    /**
     * POST whose reply is routed like getDataFromApi, except that other API codes count as network
     * errors, a 0-code msg is passed on even when empty, and there is no null-body check or "
     * (null)" cleanup.
     */
    public void postDataToApi(String url, final RequestParams params, final DataResponseCallBack callBack) {
        AsyncHttpClientUsage.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // This overload logs, closes the dialog and reports a network error.
                Log.w(TAG, "postDataToApi onFailure statusCode[%s], headers[%s], responseString[%s], throwable[%s]"
                        , statusCode, headers != null, responseString, throwable == null ? "null" : throwable.getMessage());
                dismissLoadingProgress();
                callBack.onNetworkError(mContext);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                Log.w(TAG, "postDataToApi onFailure statusCode[%s], headers[%s], throwable[%s], responseString[%s]"
                        , statusCode, headers != null, throwable == null ? "null" : throwable.getMessage(), errorResponse == null ? "null" : errorResponse.toString());
                dismissLoadingProgress();
                if (200 == statusCode) {
                    // This 200 case passes null, not an empty object as the GET helpers do, so
                    // callers must accept a null JSON.
                    callBack.onSuccess(null);
                } else {
                    callBack.onNetworkError(mContext);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i(TAG, "postDataToApi onSuccess statusCode[%s], response[%s]"
                        , statusCode, response == null ? "null" : response.toString());
                dismissLoadingProgress();
                int code = Utilities.getApiCode(response);
                if (code == 1) {
                    callBack.onSuccess(response);
                } else if (code == 0) {

                    try {
                        String msg = response.getJSONObject("res").getString("msg");
                        callBack.onApiFailure(mContext, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    callBack.onNetworkError(mContext);
                }
            }
        });
    }

    /**
     * Shows the dialog only when it is not already visible; it is created once with a transparent
     * window background, so repeated calls while it shows do nothing.
     */
    public void showLoadingProgress() {
        if (loadingProgress == null || (!loadingProgress.isShowing())) {
            if (loadingProgress == null) {
                loadingProgress = new ProgressDialog(mContext, android.R.style.Theme_Holo_Light_Dialog);
                Window window = loadingProgress.getWindow();
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
            loadingProgress.setMessage(mContext.getString(R.string.loading));
            loadingProgress.show();
        }
    }

    /**
     * Unlike showLoadingProgress, this calls show() even when the dialog is already visible, and
     * it installs a cancel listener that stops the pending requests.
     */
    public void showCancelableLoadingProgress() {
        if (loadingProgress == null) {
            loadingProgress = new ProgressDialog(mContext, android.R.style.Theme_Holo_Light_Dialog);
            Window window = loadingProgress.getWindow();
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        loadingProgress.setMessage(mContext.getString(R.string.loading));
        // Outside touches no longer dismiss it; only a real cancel, such as the back key, reaches
        // the listener below.
        loadingProgress.setCanceledOnTouchOutside(false);
        loadingProgress.show();
        // The listener is set again on each call, so the latest one replaces any earlier one on
        // the shared dialog.
        loadingProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                cancelRequests();
            }
        });
    }

    /**
     * Safe to call at any time: it does nothing when no dialog exists or none is showing.
     */
    public void dismissLoadingProgress() {
        try {
            if (loadingProgress != null && loadingProgress.isShowing()) {
                loadingProgress.dismiss();
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "dismissLoadingProgress " + e.getLocalizedMessage());
        }
    }

    public void getJsonDataWithCacheTime(final JSONObject apiJson, final String api_code, final DataResponseCallBack callBack) {
        String jsonData = null;
        boolean isCacheTimeout = true;

        // The cache key is api_code followed by apiJson's text, so each distinct request has its
        // own entry; e.g. code "x" with {"uid":1} uses the key x{"uid":1}.
        jsonData = Utilities.getStringFromSharedPreferences(mContext, api_code + apiJson.toString());
        isCacheTimeout = Utilities.isJsonCacheTimeOut(mContext, api_code + apiJson.toString());
        Log.i(TAG, "getJsonDataWithCacheTime apiJson[%s], apiCode[%s], isCacheTimeout[%s], jsonData[%s]"
                , apiJson.toString(), api_code + "", isCacheTimeout + "", (jsonData == null) + "");

        try {
            // A request is sent when nothing is cached or Utilities.isJsonCacheTimeOut reports the
            // entry as expired; otherwise the stored text is returned with no request.
            if (jsonData == null || isCacheTimeout) {
                final String param = Utilities.getUrlParams(apiJson, api_code);
                getDataFromApi(ConstantCode.BASE_URL + param, new DataResponseCallBack() {

                    @Override
                    public void onSuccess(JSONObject json) {
                        Log.i("childedu.DataResponseCallBack", "getJsonDataWithCacheTime apiCode[%s]", api_code);
                        // The caller gets the data before it is stored, and a null reply is not
                        // cached.
                        callBack.onSuccess(json);
                        if (json != null) {
                            Utilities.saveJsonCacheToSharedPreferences(mContext, api_code + apiJson.toString(), json.toString());
                        }
                    }

                    @Override
                    public void onNetworkError(Context con) {
                        Log.e("childedu.DataResponseCallBack", "getJsonDataWithCacheTime onNetworkError apiCode[%s]", api_code);
                        callBack.onNetworkError(con);
                    }

                    @Override
                    public void onServerError(Context con, JSONObject json) {
                        Log.e("childedu.DataResponseCallBack", "getJsonDataWithCacheTime onServerError apiCode[%s]", api_code);
                        callBack.onServerError(con, json);
                    }

                    @Override
                    public void onApiFailure(Context context) {
                        Log.e("childedu.DataResponseCallBack", "getJsonDataWithCacheTime onApiFailure apiCode[%s]", api_code);
                        callBack.onApiFailure(context);
                    }

                    @Override
                    public void onApiFailure(Context c, String msg) {
                        Log.e("childedu.DataResponseCallBack", "getJsonDataWithCacheTime onApiFailure apiCode[%s], %s", api_code, msg);
                        callBack.onApiFailure(c, msg);
                    }
                });

            } else {
                Log.i(TAG, "getJsonDataWithCacheTime return from cache");
                // The dialog is closed here because no response handler runs on the cache path.
                dismissLoadingProgress();
                callBack.onSuccess(new JSONObject(jsonData));
            }
        } catch (JSONException e) {
            Log.i(TAG, "getJsonDataWithCacheTime JSONException=%s", e.getMessage());
            e.printStackTrace();
        }
    }


    public void getJsonDataWithCache(final JSONObject apiJson, final String api_code, boolean isNetWorkFirst, final DataResponseCallBack callBack) {
        String jsonData = null;
        jsonData = Utilities.getStringFromSharedPreferences(mContext, api_code + apiJson.toString());
        Log.i(TAG, "getJsonDataWithCache apiJson[%s], apiCode[%s], isNetWorkFirst[%s], jsonData[%s]"
                , apiJson.toString(), api_code + "", isNetWorkFirst + "", (jsonData == null) + "");

        try {
            // Same key as getJsonDataWithCacheTime but with no expiry: the cache is used only when
            // an entry exists and isNetWorkFirst is false.
            if (jsonData == null || isNetWorkFirst) {
                String param = Utilities.getUrlParams(apiJson, api_code);
                Log.d(TAG, "hakon request url = %s", ConstantCode.BASE_URL + param);
                getDataFromApi(ConstantCode.BASE_URL + param, new DataResponseCallBack() {

                    @Override
                    public void onSuccess(JSONObject json) {
                        callBack.onSuccess(json);
                        // Each successful reply overwrites the entry, so a network-first call also
                        // refreshes what later cache-first calls return.
                        Utilities.saveJsonCacheToSharedPreferences(mContext, api_code + apiJson.toString(), json.toString());
                    }

                    @Override
                    public void onNetworkError(Context con) {
                        callBack.onNetworkError(con);
                    }

                    @Override
                    public void onServerError(Context con, JSONObject json) {
                        callBack.onServerError(con, json);
                    }

                    @Override
                    public void onApiFailure(Context context) {
                        callBack.onApiFailure(context);
                    }

                    @Override
                    public void onApiFailure(Context c, String msg) {
                        callBack.onApiFailure(c, msg);
                    }
                });

            } else {
                dismissLoadingProgress();
                callBack.onSuccess(new JSONObject(jsonData));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same request as the cache helpers, but with no cache read or write; the callback
     * goes straight to getDataFromApi.
     */
    public void getJsonDataFromApiServer(JSONObject apiJson, final String api_code, DataResponseCallBack callBack) {
        Log.i(TAG, "getJsonDataFromApiServer apiJson[%s], apiCode[%s]", apiJson.toString(), api_code + "");
        // Utilities.getUrlParams builds, from the JSON and api_code, the text appended to
        // ConstantCode.BASE_URL.
        String param = Utilities.getUrlParams(apiJson, api_code);
        getDataFromApi(ConstantCode.BASE_URL + param, callBack);
    }

    /**
     * Builds the common request fields: uid and token from the stored member info, and the client
     * version as ver; a JSONException leaves the object partly filled.
     */
    public JSONObject getBaseJsonObject() {
        JSONObject json = new JSONObject();
        RegInfo memberInfo = Utilities.getMemberInfoFromSharedPreferences(mContext);
        try {
            json.put("uid", memberInfo.uid);
            json.put("token", memberInfo.token);
            json.put("ver", Util.getClientVersion());
            Log.i(TAG, "getBaseJsonObject uid[%s]", memberInfo.uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Static form of getBaseJsonObject that reads the stored member info through the given
     * context, so it needs no BaseBusiness instance.
     */
    public static JSONObject getBaseJsonObject(Context context) {
        JSONObject json = new JSONObject();
        RegInfo memberInfo = Utilities.getMemberInfoFromSharedPreferences(context);
        try {
            json.put("uid", memberInfo.uid);
            json.put("token", memberInfo.token);
            json.put("ver", Util.getClientVersion());
            Log.i(TAG, "getBaseJsonObject uid[%s]", memberInfo.uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Cancels the requests AsyncHttpClientUsage has for mContext, passing true;
     * showCancelableLoadingProgress calls it when its dialog is cancelled.
     */
    public void cancelRequests() {
        Log.w(TAG, "cancelRequests");
        AsyncHttpClientUsage.cancelRequests(mContext, true);
    }
}
