// Stand-in for xUtils 2's HttpUtils, written for this project.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs each request on its own thread with HttpURLConnection and reports to the callback on the
 * main thread: onStart, onLoading while the body arrives, then onSuccess or onFailure.
 */
public class HttpUtils {
    private static final int TIMEOUT = 15000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Sends the params form-encoded (UTF-8): as the body for POST, as the query string for GET.
     * The result is the response body as a String.
     */
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params,
                         RequestCallBack<T> callBack) {
        request(method, url, params, null, false, callBack);
    }

    /**
     * Saves the body of a GET of url into target; with autoResume an existing partial file is
     * continued with a Range request. The result is the file.
     */
    public void download(String url, String target, boolean autoResume,
                         RequestCallBack<File> callBack) {
        request(HttpRequest.HttpMethod.GET, url, null, new File(target), autoResume, callBack);
    }

    /**
     * Unlike xUtils, which returns an HttpHandler for cancelling a request, send and download here
     * return nothing and cannot be cancelled.
     */
    private <T> void request(final HttpRequest.HttpMethod method, final String url,
                             final RequestParams params, final File target,
                             final boolean autoResume, final RequestCallBack<T> callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        // A new thread is started for every request, unlike xUtils, which queues requests on a
        // small shared thread pool, so any number of requests can run at once here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    String body = params == null ? "" : params.getBody();
                    boolean post = method == HttpRequest.HttpMethod.POST;
                    String u = post || body.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + body;
                    conn = (HttpURLConnection) new URL(u).openConnection();
                    conn.setRequestMethod(method.name());
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    long done = 0;
                    if (target != null && autoResume && target.exists()) {
                        done = target.length();
                        conn.setRequestProperty("Range", "bytes=" + done + "-");
                    }
                    if (post) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    int code = conn.getResponseCode();
                    if (code >= 300) {
                        fail(callBack, new HttpException(code + " " + conn.getResponseMessage(), null));
                        return;
                    }
                    if (code != HttpURLConnection.HTTP_PARTIAL) {
                        done = 0;
                    }
                    if (target != null) {
                        target.getParentFile().mkdirs();
                    }
                    OutputStream out = target == null ? new ByteArrayOutputStream()
                            : new FileOutputStream(target, done > 0);
                    final long total = conn.getContentLength() < 0 ? -1 : done + conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        if (total > 0) {
                            final long current = done;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onLoading(total, current, false);
                                }
                            });
                        }
                    }
                    in.close();
                    out.close();
                    @SuppressWarnings("unchecked")
                    final T result = (T) (target == null
                            ? new String(((ByteArrayOutputStream) out).toByteArray(), "UTF-8") : target);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<T>(result));
                        }
                    });
                } catch (Exception e) {
                    fail(callBack, new HttpException(e.toString(), e));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    private void fail(final RequestCallBack<?> callBack, final HttpException error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }
}
