/*
 * Turns a raw HTTP string response into a typed entity and routes it to success or to failure with
 * a numeric code. The constructor reads T from the subclass's generic superclass, so callers must
 * subclass with a concrete type, e.g. new CallBack<Foo>() { ... }. onSuccess parses the body,
 * checks the server's status block and calls success or failure; onFailure maps transport errors
 * to code 4; both then call end().
 */
package com.brilemex.child.api.callback;

import android.text.Html;

import com.alibaba.fastjson.JSON;
import com.brilemex.child.AppException;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.sdk.Log;

import java.lang.reflect.ParameterizedType;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 4:       http.status.codes
 * 7:       app.run.code
 * 8:       json.parser.exception
 * 9:       web.data.failure
 */

public abstract class CallBack<T> extends AjaxCallBack<String> implements ICallBack<T> {

    private static final String TAG = "childedu.CallBack";
    /**
     * Entity class read in the constructor; it stays null if that lookup failed.
     */
    private Class<T> mEntityClass;
    /**
     * Last raw body passed to onSuccess, returned by getResult; it is empty until a response
     * arrives.
     */
    private String mResult = "";
    private boolean mShouldCacheResult = true;

    @SuppressWarnings("unchecked")
    public CallBack() {
        try {
            // getGenericSuperclass is a ParameterizedType only when the runtime class directly
            // extends CallBack<X>; a raw subclass, or a class two levels down, throws
            // ClassCastException here, which is reported through AppException.unkonw.
            mEntityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        } catch (Exception e) {
            e.printStackTrace();
            AppException.unkonw(e);
        }
    }

    @Override
    public void onSuccess(String result) {
        super.onSuccess(result);
        mResult = result;
        try {
            // Html.fromHtml only renders the body for the log; the raw string is what gets parsed.
            Log.v(TAG, "result = %s", Html.fromHtml(result.trim()).toString());
            // Every U+FEFF byte-order mark is removed so it never reaches the JSON parser.
            final T data = JSON.parseObject(result.replace("\uFEFF", ""), mEntityClass);
            if (data != null) {
                // The cast needs T to be a ResultBase subtype; otherwise the ClassCastException
                // falls to the outer catch and is reported as code 8.
                final ResultBase result_base = (ResultBase) data;

                // Two response shapes count as success: a res block with code 1, checked first, or
                // a status block with success 1. An exception thrown inside success() is reported
                // as code 7 instead of reaching the outer catch.
                if (result_base.getRes() != null && result_base.getRes().getCode() == 1) {
                    try {
                        success(data);
                    } catch (Exception e) {
                        Log.e(TAG, " exception in getCode() == 1 " + e.getMessage());
                        e.printStackTrace();
                        failure(7, AppException.run(e));
                    }
                } else if (result_base.getStatus() != null && result_base.getStatus().getSuccess() == 1) {
                    try {
                        success(data);
                    } catch (Exception e) {
                        Log.e(TAG, " exception in getSuccess() == 1 " + e.getMessage());
                        e.printStackTrace();
                        failure(7, AppException.run(e));
                    }
                } else {
                    // Neither block signals success, so the server's own number is passed on,
                    // taken from res code or else from status error; with neither block present
                    // the code is 120.
                    Log.w(TAG, "something wrong in OnSuccess %s, %s", mEntityClass.getName(), result);
                    if (null != result_base.getRes()) {
                        failure(result_base.getRes().getCode(), AppException.server(result_base.getRes().getCode(), result_base.getRes().getMsg()));
                    } else if (null != result_base.getStatus()) {
                        failure(result_base.getStatus().getError(), AppException.server(result_base.getStatus().getError(), result_base.getStatus().getMsg()));
                    } else {
                        failure(120, AppException.unkonw());
                    }
                }
            } else {
                Log.e(TAG, " parseObject get null");
                // The body is parsed again as a bare ResultBase to recover a server code and
                // message; without one the code is 9.
                final ResultBase base = getError(result);
                if (null != base) {
                    failure(base.getRes().getCode(), AppException.server(base.getRes().getCode(), base.getRes().getMsg()));
                } else {
                    failure(9, AppException.unkonw());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage() + " exception in onSuccess, %s", result);
            // Any exception in parsing or in the routing above ends here as code 8.
            failure(8, AppException.json(e));
        }
        end();
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        super.onFailure(t, errorNo, strMsg);
        Log.i(TAG, "failure:" + strMsg);
        // Every transport error uses code 4, with the library's error number wrapped by
        // AppException.http.
        failure(4, AppException.http(errorNo));
        end();
    }

    /*
     * act as handling null parseObject result
     */
    private ResultBase getError(String result) {
        // On a parse exception this reports failure code 8 itself and returns null.
        ResultBase resultBase = null;
        try {
            resultBase = JSON.parseObject(result, ResultBase.class);
        } catch (Exception e) {
            e.printStackTrace();
            failure(8, AppException.json(e));
        }
        return resultBase;
    }

    public String getResult() {
        return mResult;
    }

    /**
     * Parses a string with the same entity class but without the status checks or callbacks; null
     * input or any parse error gives null.
     */
    public T parseResult(String result) {
        T t = null;
        try {
            if (result != null) {
                t = JSON.parseObject(result, mEntityClass);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "ex in parseResult() %s", e.getMessage());
            t = null;
        }
        return t;
    }

    public void setShouldCacheResult(boolean shouldCacheResult) {
        mShouldCacheResult = shouldCacheResult;
    }

    public boolean getShouldCacheResult() {
        return mShouldCacheResult;
    }
}
