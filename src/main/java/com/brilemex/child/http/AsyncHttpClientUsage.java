/*
 * Sends every GET and POST through one static AsyncHttpClient and logs each call. Each request is
 * tagged with the application context taken from ApplicationHolder, so pending requests can later
 * be cancelled by that context through cancelRequests.
 */
package com.brilemex.child.http;

import android.content.Context;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.sdk.Log;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * The app's one AsyncHttpClient. Requests are tied to the application context, so
 * cancelRequests(getApplicationContext(), ...) cancels every pending one.
 */
public class AsyncHttpClientUsage {

    private static final String TAG = "childedu.AsyncHttpClientUsage";

    /**
     * Shared by every caller for the life of the process; nothing here reassigns it.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        Log.d(TAG, "get url[%s], params[%s]", url, params);
        client.get(requestContext(), url, params, responseHandler);
    }

    public static void post(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        // Unlike get, only the URL is logged here, not the params.
        Log.d(TAG, "post url[%s]", url);
        client.post(requestContext(), url, params, responseHandler);
    }

    /**
     * Cancels the pending requests tied to context. A null context is ignored.
     */
    public static void cancelRequests(Context context, boolean mayInterruptIfRunning) {
        if (context == null) {
            return;
        }
        Log.i(TAG, "cancelRequests %s", context.getClass().getSimpleName());
        client.cancelRequests(context, mayInterruptIfRunning);
    }

    private static Context requestContext() {
        ApplicationHolder holder = ApplicationHolder.getInstance();
        // Without an IApp the request is sent with a null context, and getContext is never called.
        if (holder.getIApp() == null) {
            return null;
        }
        return holder.getContext().getApplicationContext();
    }
}
