/*
 * Each request runs on a new thread over HttpURLConnection, with 10-second connect and read
 * timeouts, and the result is posted to the main looper; afinal's own FinalHttp sends requests
 * through Apache HttpClient.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for afinal 0.5.x FinalHttp: makes the HTTP request on a background thread and calls
 * the callback back on the main thread with the body as a String.
 */
public class FinalHttp {
    private static final int TIMEOUT_MS = 10000;

    public void get(String url, AjaxParams params, AjaxCallBack<Object> callBack) {
        request(url + "?" + params, null, callBack);
    }

    public void post(String url, AjaxParams params, AjaxCallBack<Object> callBack) {
        request(url, params.toString(), callBack);
    }

    /** A POST when form is not null. */
    private void request(String url, String form, AjaxCallBack<Object> callBack) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                if (form != null) {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(form.getBytes("UTF-8"));
                    }
                }
                int status = conn.getResponseCode();
                if (status >= 300) {
                    String msg = "HTTP " + status;
                    main.post(() -> callBack.onFailure(new IOException(msg), status, msg));
                    return;
                }
                String body = read(conn.getInputStream());
                main.post(() -> callBack.onSuccess(body));
            } catch (IOException e) {
                main.post(() -> callBack.onFailure(e, -1, e.toString()));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
