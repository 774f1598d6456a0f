/*
 * Runs HttpClientUtils.sendGET against a JDK HttpServer on a free local port. The server records
 * each request's raw query and API_KEY_ADL header, and answers 200 when the header is present and
 * 403 when it is not. A Recorder notes which callback ran and whether it ran on the main looper.
 * Its await idles the main looper until a callback arrives.
 */
package com.raldator.android.askway.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientUtilsTest {

    private HttpServer server;
    private final CopyOnWriteArrayList<String> queries = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<String> tokens = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which the test reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // String.valueOf stores a missing query or header as the text "null", which is what
            // the later assertions compare.
            queries.add(String.valueOf(exchange.getRequestURI().getRawQuery()));
            String token = exchange.getRequestHeaders().getFirst("API_KEY_ADL");
            tokens.add(String.valueOf(token));
            byte[] body = "{\"code\":1}".getBytes(StandardCharsets.UTF_8);
            // no token: the login has expired
            exchange.sendResponseHeaders(token == null ? 403 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getSendsQueryAndTokenAndAnswersOnMainThread() {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/project/api/getUserSubAlbum";
        Map<String, String> params = new HashMap<>();
        params.put("keyWords", "营销 课");
        Map<String, String> headers = new HashMap<>();
        headers.put("API_KEY_ADL", "t0k");
        Recorder ok = new Recorder();
        HttpClientUtils.getInstance().sendGET(url, params, headers, ok);
        // The callbacks are posted to the main looper, so they only run while await idles it.
        ok.await();
        assertEquals("{\"code\":1}", ok.response);
        assertTrue(ok.onMainThread);
        // The space is encoded as + and each non-ASCII character as its UTF-8 bytes in %XX form.
        assertEquals("keyWords=%E8%90%A5%E9%94%80+%E8%AF%BE", queries.get(0));
        assertEquals("t0k", tokens.get(0));

        // a missing token is put as null: the header is left out and the server answers 403
        headers.put("API_KEY_ADL", null);
        Recorder expired = new Recorder();
        HttpClientUtils.getInstance().sendGET(url, null, headers, expired);
        expired.await();
        // A non-success status goes to onServerError with its code, and onFinish is not called.
        assertEquals(403, expired.status);
        assertNull(expired.response);
        // Null params send no query string at all.
        assertEquals("null", queries.get(1));
        assertEquals("null", tokens.get(1));
    }

    @Test
    public void refusedConnectionGoesToOnError() throws Exception {
        int port;
        // The socket is closed before the request, so nothing is listening on the port and the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Recorder refused = new Recorder();
        HttpClientUtils.getInstance().sendGET("http://127.0.0.1:" + port + "/project/api/getHomeCate", null, refused);
        refused.await();
        assertNotNull(refused.error);
        // A status of 0 shows that onServerError was not called.
        assertEquals(0, refused.status);
        assertNull(refused.response);
        assertTrue(refused.onMainThread);
    }

    private static class Recorder implements HttpClientUtils.HttpCallbackListener {
        String response;
        int status;
        Exception error;
        boolean called;
        boolean onMainThread;

        @Override
        public void onFinish(String response) {
            this.response = response;
            done();
        }

        @Override
        public void onServerError(int statusCode) {
            status = statusCode;
            done();
        }

        @Override
        public void onError(Exception e) {
            error = e;
            done();
        }

        private void done() {
            called = true;
            // The thread is checked when the callback runs, not when await returns.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        void await() {
            // Polls for up to 10 s, idling the main looper every 10 ms. Any of the three callbacks
            // ends the wait.
            long deadline = System.currentTimeMillis() + 10000;
            while (!called && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            assertTrue("no callback", called);
        }
    }
}
