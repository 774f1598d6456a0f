/*
 * Runs HTTP requests with HttpURLConnection on a shared cached thread pool and reports results to
 * listeners. The GET and POST overloads build a query or form body with encode and all go through
 * request, which sends, checks the status and reads the whole body as UTF-8. sendDownloadFile
 * streams a response into a file with progress through copy, and returnBitMap wraps a download and
 * decode in an RxJava Observable. open applies the shared timeouts and headers on every path.
 */
package com.raldator.android.askway.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * 网络请求：在后台线程发请求，回调在主线程
 */
public class HttpClientUtils {

    /**
     * Used for both the connect and read timeouts, in milliseconds, so each phase gives up after
     * 15 seconds.
     */
    private static final int TIMEOUT = 15000;
    private static final String TOKEN_HEADER = "API_KEY_ADL";

    private static HttpClientUtils instance;

    /**
     * A cached pool starts a new thread when none is idle, so simultaneous requests run in
     * parallel.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface HttpCallbackListener {
        void onFinish(String response);

        // HTTP 状态码不是 2xx，403 表示登录过期
        void onServerError(int statusCode);

        void onError(Exception e);
    }

    public interface OnDownloadListener {
        void onDownloadSuccess();

        // progress: 0-100
        void onDownloading(int progress);

        void onDownloadFailed();
    }

    private HttpClientUtils() {
    }

    public static synchronized HttpClientUtils getInstance() {
        if (instance == null) {
            instance = new HttpClientUtils();
        }
        return instance;
    }

    public void sendGET(String url, Map<String, String> params, HttpCallbackListener listener) {
        sendGET(url, params, null, listener);
    }

    public void sendGET(String url, Map<String, String> params, Map<String, String> headers, HttpCallbackListener listener) {
        String query = encode(params);
        // An empty query, from null or all-null params, leaves the URL untouched; otherwise it
        // follows '?', e.g. a map yielding a=1 then b="x y" adds ?a=1&b=x+y.
        request(query.isEmpty() ? url : url + "?" + query, null, headers, listener);
    }

    public void sendGET_V2(String url, HttpCallbackListener listener) {
        sendGET(url, null, null, listener);
    }

    public void sendGET_V2(String url, Map<String, String> params, Map<String, String> headers, HttpCallbackListener listener) {
        sendGET(url, params, headers, listener);
    }

    public void sendPost(String url, Map<String, String> body, Map<String, String> headers, HttpCallbackListener listener) {
        // encode never returns null, so even a null body map sends a POST with an empty form
        // rather than a GET.
        request(url, encode(body), headers, listener);
    }

    public void sendPost(String url, Map<String, String> body, String token, HttpCallbackListener listener) {
        // A null or empty token sends no extra header; otherwise the token goes under TOKEN_HEADER
        // as the only header.
        Map<String, String> headers = token == null || token.isEmpty() ? null : Collections.singletonMap(TOKEN_HEADER, token);
        sendPost(url, body, headers, listener);
    }

    // body 为 null 时发 GET，否则以表单 POST
    private void request(final String url, final String body, final Map<String, String> headers, final HttpCallbackListener listener) {
        executor.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = open(url, headers);
                if (body != null) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes("UTF-8"));
                    }
                }
                final int status = connection.getResponseCode();
                // Integer division groups codes by hundreds: 204 gives 2 and passes, while 302 or
                // 403 goes to onServerError without the body being read.
                if (status / 100 != 2) {
                    mainHandler.post(() -> listener.onServerError(status));
                    return;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    // The body is fully buffered before decoding, so a multi-byte UTF-8 character
                    // split across reads stays intact.
                    copy(in, bytes, -1, null);
                }
                final String response = bytes.toString("UTF-8");
                mainHandler.post(() -> listener.onFinish(response));
            } catch (IOException e) {
                mainHandler.post(() -> listener.onError(e));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    public void sendDownloadFile(final String url, final String saveFilePath, final OnDownloadListener listener) {
        executor.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = open(url, null);
                // A non-2xx status becomes an IOException, so it takes the same onDownloadFailed
                // path as network errors.
                if (connection.getResponseCode() / 100 != 2) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(saveFilePath)) {
                    // getContentLength returns -1 when the length is unknown, and then copy
                    // reports no progress.
                    copy(in, out, connection.getContentLength(), listener);
                }
                // Success is posted only after try-with-resources has closed the file, so all data
                // has been written when the listener runs.
                mainHandler.post(listener::onDownloadSuccess);
            } catch (IOException e) {
                mainHandler.post(listener::onDownloadFailed);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    public Observable<Bitmap> returnBitMap(final String url) {
        // fromCallable defers the work until subscription, and subscribeOn moves it to the io
        // scheduler; moving results to the main thread is left to the caller.
        return Observable.fromCallable(() -> {
            HttpURLConnection connection = open(url, null);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        }).subscribeOn(Schedulers.io());
    }

    private static HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
        }
        return connection;
    }

    // total < 0 或 listener 为 null 时不报进度
    private void copy(InputStream in, OutputStream out, long total, final OnDownloadListener listener) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int lastProgress = -1;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            done += read;
            if (listener != null && total > 0) {
                // Multiplying before dividing keeps precision in long arithmetic; e.g. 3,000 of
                // 12,000 bytes gives 300,000 / 12,000 = 25.
                final int progress = (int) (done * 100 / total);
                // Posting only when the whole percentage changes limits callbacks to one per
                // percentage value instead of one per chunk.
                if (progress != lastProgress) {
                    lastProgress = progress;
                    mainHandler.post(() -> listener.onDownloading(progress));
                }
            }
        }
    }

    // key=value&...，UTF-8 URL 编码，跳过 null 值
    private static String encode(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (param.getValue() == null) {
                        continue;
                    }
                    // The separator goes before every kept entry except the first, so a skipped
                    // null never leaves a stray '&'.
                    if (builder.length() > 0) {
                        builder.append('&');
                    }
                    builder.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 support is required on every Java platform, so this branch is not expected
                // to run.
                throw new AssertionError(e);
            }
        }
        return builder.toString();
    }
}
