// Stand-in for the xUtils HTTP client (com.lidroid.xutils), which no registry serves: the members the app
// calls, doing the work with java.net.HttpURLConnection off the main thread, callbacks on the main thread.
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
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final int timeoutMs;

    public HttpUtils(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /**
     * Returns nothing here, while xUtils' send returns an HttpHandler that can cancel the request.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<String> callBack) {
        start(callBack, new Body<String>() {
            public String read(HttpURLConnection connection, InputStream in) throws IOException {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out, -1, null);
                return new String(out.toByteArray(), "UTF-8");
            }
        }, method, params == null ? url : params.appendTo(url));
    }

    /**
     * autoResume and autoRename are ignored in this stub, which always downloads the whole file
     * over target; xUtils can resume a partial file and rename it from the answer.
     */
    public void download(String url, final String target, boolean autoResume, boolean autoRename,
            final RequestCallBack<File> callBack) {
        start(callBack, new Body<File>() {
            public File read(HttpURLConnection connection, InputStream in) throws IOException {
                File file = new File(target);
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(in, out, connection.getContentLength(), callBack);
                } finally {
                    out.close();
                }
                return file;
            }
        }, HttpRequest.HttpMethod.GET, url);
    }

    private interface Body<T> {
        T read(HttpURLConnection connection, InputStream in) throws IOException;
    }

    private <T> void start(final RequestCallBack<T> callBack, final Body<T> body,
            final HttpRequest.HttpMethod method, final String url) {
        callBack.onStart();
        // Each request gets a new thread in this stub; xUtils runs requests on its own thread
        // pool.
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(timeoutMs);
                    connection.setReadTimeout(timeoutMs);
                    connection.setRequestMethod(method.name());
                    int code = connection.getResponseCode();
                    if (code < 200 || code >= 300) {
                        fail(callBack, new HttpException(code, connection.getResponseMessage()));
                        return;
                    }
                    InputStream in = connection.getInputStream();
                    try {
                        final ResponseInfo<T> info = new ResponseInfo<T>(body.read(connection, in));
                        MAIN.post(new Runnable() {
                            public void run() {
                                callBack.onSuccess(info);
                            }
                        });
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    fail(callBack, new HttpException(0, e.toString()));
                }
            }
        }).start();
    }

    private static void fail(final RequestCallBack<?> callBack, final HttpException e) {
        MAIN.post(new Runnable() {
            public void run() {
                callBack.onFailure(e, e.getMessage());
            }
        });
    }

    private static void copy(InputStream in, OutputStream out, final long total, final RequestCallBack<?> callBack)
            throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
            done += n;
            if (callBack != null) {
                final long current = done;
                MAIN.post(new Runnable() {
                    public void run() {
                        callBack.onLoading(total, current, false);
                    }
                });
            }
        }
    }
}
