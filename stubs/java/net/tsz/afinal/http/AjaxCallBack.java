// Stand-in for afinal's AjaxCallBack, written for this project: the callbacks FinalHttp calls on
// the Android main thread. Every method does nothing here; callers override what they need.
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

    /** Called before the request is sent. */
    public void onStart() {
    }

    /** Called when the response body has been read: count is its size, current the bytes read. */
    public void onLoading(long count, long current) {
    }

    /** Called with the result; for AjaxCallBack<String> it is the response body as UTF-8 text. */
    public void onSuccess(T t) {
    }

    /** errorNo is the HTTP status for a non-2xx answer, 0 for a network error. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
