// Stand-in for afinal's FinalHttp, written for this project: real HTTP over HttpURLConnection.
// Requests run on a small pool of worker threads; AjaxCallBack methods are called on the Android
// main thread. A non-2xx answer goes to onFailure with the status code, a network error to
// onFailure with 0; a 2xx body reaches onSuccess as UTF-8 text.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class FinalHttp {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "FinalHttp-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    /** Connect and read timeout in milliseconds. */
    private int timeout = 30 * 1000;

    /** What a request sends after its headers. */
    private interface Body {
        void writeTo(OutputStream out) throws IOException;
    }

    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void get(String url, AjaxCallBack<String> callBack) {
        get(url, null, callBack);
    }

    /** Appends the plain values of params to the URL; files in params are not sent. */
    public void get(String url, AjaxParams params, AjaxCallBack<String> callBack) {
        String fullUrl = url;
        if (params != null) {
            String query = params.getParamString();
            if (query.length() > 0) {
                fullUrl = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
            }
        }
        send("GET", fullUrl, null, null, false, callBack);
    }

    /** A form post, or multipart/form-data when params holds a file or stream. */
    public void post(String url, final AjaxParams params, AjaxCallBack<String> callBack) {
        if (params == null) {
            send("POST", url, null, null, false, callBack);
            return;
        }
        Body body = new Body() {
            @Override
            public void writeTo(OutputStream out) throws IOException {
                params.writeTo(out);
            }
        };
        send("POST", url, params.getContentType(), body, params.hasFiles(), callBack);
    }

    /** Posts the entity's content; contentType, when null, comes from the entity. */
    public void post(String url, final HttpEntity entity, String contentType, AjaxCallBack<String> callBack) {
        if (contentType == null && entity != null && entity.getContentType() != null) {
            contentType = entity.getContentType().getValue();
        }
        Body body = null;
        if (entity != null) {
            body = new Body() {
                @Override
                public void writeTo(OutputStream out) throws IOException {
                    entity.writeTo(out);
                }
            };
        }
        send("POST", url, contentType, body, false, callBack);
    }

    private void send(final String method, final String url, final String contentType, final Body body,
            final boolean chunked, final AjaxCallBack<String> callBack) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onStart();
                }
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                request(method, url, contentType, body, chunked, callBack);
            }
        });
    }

    private void request(String method, String url, String contentType, Body body, boolean chunked,
            AjaxCallBack<String> callBack) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method);
            if ("POST".equals(method)) {
                conn.setDoOutput(true);
                if (contentType != null) {
                    conn.setRequestProperty("Content-Type", contentType);
                }
                if (chunked) {
                    // Files can be large: stream them instead of buffering the whole body.
                    conn.setChunkedStreamingMode(0);
                }
                OutputStream out = conn.getOutputStream();
                try {
                    if (body != null) {
                        body.writeTo(out);
                    }
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                String msg = conn.getResponseMessage();
                if (msg == null) {
                    msg = "HTTP " + code;
                }
                InputStream err = conn.getErrorStream();
                if (err != null) {
                    err.close();
                }
                deliverFailure(callBack, new IOException("HTTP " + code + " " + msg + ": " + url), code, msg);
                return;
            }
            InputStream in = conn.getInputStream();
            final byte[] bytes;
            try {
                bytes = readAll(in);
            } finally {
                in.close();
            }
            final String text = new String(bytes, "UTF-8");
            if (callBack != null) {
                final AjaxCallBack<String> cb = callBack;
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        cb.onLoading(bytes.length, bytes.length);
                        cb.onSuccess(text);
                    }
                });
            }
        } catch (IOException | RuntimeException e) {
            if (conn != null) {
                conn.disconnect();
            }
            deliverFailure(callBack, e, 0, e.getMessage());
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }

    private static void deliverFailure(final AjaxCallBack<String> callBack, final Throwable t, final int errorNo,
            final String strMsg) {
        if (callBack == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(t, errorNo, strMsg);
            }
        });
    }

    private static void runOnMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
