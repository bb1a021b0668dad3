package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for xUtils 2's HttpUtils (no registry reached here serves it): send() returns at once,
 * a worker thread does the request, and the callback runs on the main thread.
 */
public class HttpUtils {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns nothing, unlike xUtils 2, whose send gives back an HttpHandler that the caller can
     * use to cancel the request; here a started request runs to its end and its callback always
     * fires.
     */
    @SuppressWarnings("unchecked")
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack<T> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method.name());
                    int code = conn.getResponseCode();
                    if (code >= 300) {
                        fail(callBack, new HttpException(code + " " + conn.getResponseMessage()));
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        body.write(buf, 0, n);
                    }
                    in.close();
                    final ResponseInfo<T> info = new ResponseInfo<T>((T) body.toString("UTF-8"));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    });
                } catch (IOException e) {
                    fail(callBack, new HttpException(e.toString()));
                }
            }
        }).start();
    }

    private <T> void fail(final RequestCallBack<T> callBack, final HttpException exception) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(exception, exception.getMessage());
            }
        });
    }
}
