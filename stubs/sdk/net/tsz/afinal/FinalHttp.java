// Stand-in for the afinal library's FinalHttp: sends the request with HttpURLConnection on a small pool and answers on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalHttp {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "FinalHttp");
        t.setDaemon(true);
        return t;
    });

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** No request is being sent or waiting to be sent (the host waits for this to settle). */
    public static boolean quiet() {
        // afinal's FinalHttp has no such method; it reads the pool's active thread count and its
        // queue of waiting requests.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) EXECUTOR;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private int timeout = 10 * 1000;

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void get(String url, AjaxParams params, AjaxCallBack<String> callBack) {
        send(params == null ? url : url + "?" + params.getParamString(), null, callBack);
    }

    public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
        send(url, params == null ? new AjaxParams(Map.of()) : params, callBack);
    }

    /** body 为 null 时发 GET，否则发 POST */
    private void send(String url, AjaxParams body, AjaxCallBack<String> callBack) {
        callBack.onStart();
        EXECUTOR.execute(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getValue() != null) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                if (body != null) {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", body.getContentType());
                    try (OutputStream out = conn.getOutputStream()) {
                        body.writeTo(out);
                    }
                }
                // onLoading is never called in this stub, unlike afinal, which reports progress
                // through it when the callback turns progress on.
                int code = conn.getResponseCode();
                if (code >= 200 && code < 300) {
                    String result;
                    try (InputStream in = conn.getInputStream()) {
                        result = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                    handler.post(() -> callBack.onSuccess(result));
                } else {
                    String msg = "response status error code:" + code;
                    IOException error = new IOException(msg + " " + conn.getResponseMessage());
                    handler.post(() -> callBack.onFailure(error, code, msg));
                }
                conn.disconnect();
            } catch (IOException e) {
                handler.post(() -> callBack.onFailure(e, 0, e.getMessage()));
            }
        });
    }
}
