/*
 * Sends account requests (login, registration, email check) to the API server and routes each
 * reply to a DataResponseCallBack. Each request method fills a JSONObject, and formatAndSubmit
 * turns it plus a command code into a URL under ConstantCode.BASE_URL for a GET through
 * AsyncHttpClientUsage. The request methods show the shared loading dialog first, and the response
 * handler in getDataFromApi dismisses it before calling back. A response code of 1 means success,
 * 0 means an API failure with a server message, and anything else is a server error; HTTP failures
 * are split on whether the status was 200.
 */
package com.brilemex.child.business;

import android.app.Activity;
import android.content.DialogInterface;

import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.http.AsyncHttpClientUsage;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zennotra.kindergarten.ui.LoadingDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SigninBusiness {

    public static final String TAG = "childedu.SigninBusiness";

    /**
     * Created lazily by the first show call and reused for every later request on this instance.
     */
    private LoadingDialog loadingProgress;
    /**
     * The Activity is used for the dialog, string lookups and toasts, and as the key when
     * cancelling requests.
     */
    private Activity mContext;

    public SigninBusiness(Activity context) {
        mContext = context;
    }

    /**
     * 从Api获取结果, Json
     *
     * @param jsonObject
     * @param apiCode
     */
    public void getJsonDataFromApiServer(JSONObject jsonObject, String apiCode,
                                         final DataResponseCallBack callBack) {
        Log.i(TAG, "getJsonDataFromApiServer apiJson[%s], apiCode[%s]",
                jsonObject.toString(), "" + apiCode);

        // The whole request travels in the URL built by Utilities.getUrlParams, so the GET below
        // passes no RequestParams.
        String data = Utilities.getUrlParams(jsonObject, apiCode);
        String url = ConstantCode.BASE_URL + data;

        getDataFromApi(url, null, callBack);
    }

    public void doReg(String account, String passwd, String email, String mobile, String nickname,
                      final DataResponseCallBack callback) {
        // The dialog is shown before the request starts; only the handler in getDataFromApi
        // dismisses it, on success or failure.
        showLoadingProgress();
        JSONObject json = new JSONObject();
        try {
            json.put("account", account);
            json.put("password", passwd);
            json.put("email", email);
            json.put("mobile", mobile);
            json.put("nickname", nickname);
            json.put("ver", Util.getClientVersion());
        } catch (JSONException e) {
            Log.i(TAG, "doReg JSONException %s", e.getMessage());
            e.printStackTrace();
        }
        formatAndSubmit(json, "00002", callback);
    }

    /**
     * Writes the same fields as doReg into the caller's own object, so any extra fields the caller
     * set are sent too, and the caller's object is changed. It uses a different command code.
     */
    public void doRegNew(JSONObject json, String account, String passwd, String email, String mobile, String nickname,
                      final DataResponseCallBack callback) {
        showLoadingProgress();
        try {
            json.put("account", account);
            json.put("password", passwd);
            json.put("email", email);
            json.put("mobile", mobile);
            json.put("nickname", nickname);
            json.put("ver", Util.getClientVersion());
        } catch (JSONException e) {
            Log.i(TAG, "doReg JSONException %s", e.getMessage());
            e.printStackTrace();
        }
        formatAndSubmit(json, "00142", callback);
    }

    /**
     * Unlike showLoadingProgress, this does not check isFinishing and does not call
     * setCancelable(false). Cancelling the dialog cancels the requests tied to mContext.
     */
    public void showCancelableLoadingProgress() {
        Log.i(TAG, "showCancelableLoadingProgress");
        if (loadingProgress == null) {
            loadingProgress = new LoadingDialog(mContext);
        }
        loadingProgress.setCanceledOnTouchOutside(false);
        loadingProgress.setMessage(mContext.getApplicationContext().getString(R.string.loading));
        loadingProgress.show();

        loadingProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                cancelRequests();
            }
        });
    }

    public void doRegCheckEmailCanUse(String email, DataResponseCallBack callback) {
        showLoadingProgress();
        JSONObject json = new JSONObject();
        try {
            json.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        formatAndSubmit(json, "00103", callback);
    }

    /**
     * Sends account and password, puts the mobile value under the "email" key, and adds no client
     * version.
     */
    public void doLinShiReg(String account, String passwd, String mobile,
                            final DataResponseCallBack callback) {
        showLoadingProgress();

        JSONObject json = new JSONObject();
        try {
            json.put("account", account);
            json.put("password", passwd);
            json.put("email", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        formatAndSubmit(json, "00102", callback);
    }

    public void doLogin(String account, String password,
                        DataResponseCallBack callBack) {
        showLoadingProgress();
        JSONObject json = new JSONObject();
        try {
            json.put("account", account);
            json.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        formatAndSubmit(json, "00001", callBack);
    }

    /**
     * The common submit path for every request method here: build the URL, then GET with no
     * params.
     */
    public void formatAndSubmit(JSONObject json, String apiCommand,
                                DataResponseCallBack callBack) {
        String data = Utilities.getUrlParams(json, apiCommand);
        String url = ConstantCode.BASE_URL + data;

        getDataFromApi(url, null, callBack);
    }

    public void showLoadingProgress() {
        // Skipped for a null or finishing Activity, because Android cannot reliably show a dialog
        // window for an Activity that is going away.
        if (mContext != null && !mContext.isFinishing()) {
            Log.i(TAG, "showCancelableLoadingProgress");
            if (loadingProgress == null) {
                loadingProgress = new LoadingDialog(mContext);
            }
            loadingProgress.setCanceledOnTouchOutside(false);
            loadingProgress.setMessage(mContext.getApplicationContext().getString(R.string.loading));
            loadingProgress.show();
            // Not cancelable, so the back key cannot hide it; it stays until the response handler
            // dismisses it.
            loadingProgress.setCancelable(false);
        }
    }

    public void cancelRequests() {
        Log.i(TAG, "cancelRequests");
        AsyncHttpClientUsage.cancelRequests(mContext, true);
    }

    public void dismissLoadingProgress() {
        // Does nothing when no dialog was ever shown, for example after getJsonDataFromApiServer,
        // which never shows one.
        if (mContext != null && !mContext.isFinishing()
                && loadingProgress != null && loadingProgress.isShowing()) {
            loadingProgress.dismiss();
        }
    }

    public void getDataFromApi(final String url, RequestParams params,
                               final DataResponseCallBack callback) {
        Log.i(TAG, "getDataFromApi url=%s, params=%s", url, params);
        AsyncHttpClientUsage.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                dismissLoadingProgress();
                // A failure reported with HTTP status 200 counts as an API failure. Any other
                // status, for example 500, counts as a network error.
                if (statusCode == 200) {
                    Utilities.showShortToast(mContext, mContext.getString(R.string.api_request_fail));
                    callback.onApiFailure(mContext);
                } else {
                    Utilities.showShortToast(mContext, mContext.getString(R.string.error_network));
                    callback.onNetworkError(mContext);
                }
                Log.e(TAG, "onFailure statusCode=%s, err=%s, url=%s", statusCode,
                        errorResponse == null ? "" : errorResponse.toString(), url);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // String-body failures are forwarded with a null JSON error so both failure kinds
                // share one dismissal and callback path.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject timeline) {
                dismissLoadingProgress();
                // Utilities.getApiCode reads the result code out of the response body and picks
                // one of three branches.
                int code = Utilities.getApiCode(timeline);
                Log.d(TAG, "code = %s, resp = %s", statusCode, timeline.toString());
                if (code == 1) {
                    callback.onSuccess(timeline);
                } else if (code == 0) {
                    // If "res" or "msg" is missing, getJSONObject or getString throws before the
                    // toast, so no toast is shown and the callback receives "".
                    String msg = "";
                    try {
                        msg = timeline.getJSONObject("res").getString("msg");
                        Utilities.showShortToast(mContext, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onApiFailure(mContext, msg);
                } else {
                    // Any code other than 0 or 1, for example 2, shows a generic server-error
                    // toast and passes the full response to the callback.
                    Utilities.showShortToast(mContext, mContext.getString(R.string.error_server));
                    callback.onServerError(mContext, timeline);
                }
            }
        });
    }
}
