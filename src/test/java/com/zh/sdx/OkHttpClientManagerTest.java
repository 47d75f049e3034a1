/*
 * Tests OkHttpClientManager.postAsyn against a local com.sun.net.httpserver server whose paths
 * each give one kind of answer: the request echoed back, a JSON array, a bare JSON string, an
 * empty body or a 500. Each call posts the same GetSellerStockRequest and waits for its
 * ResultCallback to record into a Got. It then checks the value and, for typed callbacks, that the
 * value arrived on the main looper. The server is created before each test and stopped after it,
 * and one test stops it early to force a refused connection.
 */
package com.zh.sdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.gson.internal.LinkedTreeMap;
import com.squareup.okhttp.Request;
import com.sun.net.httpserver.HttpServer;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.GetSellerStockRequest;
import com.zh.sdx.net.bean.response.GetSellerStockResponose;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** How answers reach a ResultCallback: on the main thread, as its type argument, or as an error. */
public class OkHttpClientManagerTest extends AppHarness {

    private HttpServer http;
    private String url;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below into url. A backlog of
        // 0 takes the default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body;
            int status = 200;
            if (path.equals("/echo")) {
                body = readAll(ex.getRequestBody());
            } else if (path.equals("/list")) {
                body = "[{\"stock\":3,\"surplus\":5},{\"stock\":1,\"surplus\":0}]".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/text")) {
                body = "\"no orders\"".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/empty")) {
                body = new byte[0];
            } else {
                status = 500;
                body = "broken".getBytes(StandardCharsets.UTF_8);
            }
            // A length of -1 tells HttpServer there is no body, which is how /empty sends nothing;
            // the write of zero bytes after it adds nothing.
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    @After
    public void stopServer() {
        http.stop(0);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Copies chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    /** What the callback got: the answer, or the error, and on which thread. */
    static class Got<T> {
        final AtomicReference<Object> value = new AtomicReference<>();
        volatile boolean done, onMain;

        /**
         * Records whether the callback ran on the main looper, then stores the value. done is
         * volatile and written last, so once the waiting test sees it true, value and onMain are
         * visible too.
         */
        void set(Object v) {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            value.set(v);
            done = true;
        }
    }

    /**
     * Every typed callback goes through here, so each one is also checked to run on the main
     * thread.
     */
    private <T> Got<T> post(String path, Got<T> got, OkHttpClientManager.ResultCallback<T> cb) {
        OkHttpClientManager.postAsyn(url + path, new GetSellerStockRequest(7), OkHttpClientManager.RequestType.JSON, cb);
        waitFor(() -> got.done);
        assertTrue(got.onMain);
        return got;
    }

    /** A callback made inside a generic method: its type argument is a type variable. */
    private <T> void postGeneric(String path, Got<Object> got) {
        // Inside this generic method the callback's type argument is the type variable T, not a
        // concrete class. The list test shows the JSON then arrives as Gson LinkedTreeMap objects
        // instead of beans.
        OkHttpClientManager.postAsyn(url + path, new GetSellerStockRequest(7), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<T>() {
            public void onError(Request request, Exception e) { got.set(e); }
            public void onResponse(T response) { got.set(response); }
        });
        waitFor(() -> got.done);
    }

    @Test
    public void answersParseAsTheCallbacksTypeArgument() {
        Got<String> raw = new Got<>();
        post("/echo", raw, new OkHttpClientManager.ResultCallback<String>() {
            public void onError(Request request, Exception e) { raw.set(e); }
            public void onResponse(String response) { raw.set(response); }
        });
        // /echo returns the posted body, so a String callback gets the raw JSON of
        // GetSellerStockRequest(7).
        assertEquals("{\"sid\":7,\"oid\":1}", raw.value.get());

        Got<List<GetSellerStockResponose>> list = new Got<>();
        post("/list", list, new OkHttpClientManager.ResultCallback<List<GetSellerStockResponose>>() {
            public void onError(Request request, Exception e) { list.set(e); }
            public void onResponse(List<GetSellerStockResponose> response) { list.set(response); }
        });
        // The cast is unchecked because Got holds an Object. A surplus of 5 on the first row shows
        // the array was parsed into beans.
        @SuppressWarnings("unchecked") List<GetSellerStockResponose> rows = (List<GetSellerStockResponose>) list.value.get();
        assertEquals(2, rows.size());
        assertEquals(5, rows.get(0).surplus);

        Got<Object> tree = new Got<>();
        postGeneric("/list", tree);
        assertTrue(((List<?>) tree.value.get()).get(0) instanceof LinkedTreeMap);

        Got<GetSellerStockResponose> empty = new Got<>();
        post("/empty", empty, new OkHttpClientManager.ResultCallback<GetSellerStockResponose>() {
            public void onError(Request request, Exception e) { empty.set(e); }
            public void onResponse(GetSellerStockResponose response) { empty.set(response); }
        });
        // An empty body reaches onResponse as null, not onError.
        assertNull(empty.value.get());
    }

    @Test
    public void unparsableAnswersFailedStatusesAndLostConnectionsReachOnError() {
        Got<GetSellerStockResponose> text = new Got<>();
        post("/text", text, new OkHttpClientManager.ResultCallback<GetSellerStockResponose>() {
            public void onError(Request request, Exception e) { text.set(e); }
            public void onResponse(GetSellerStockResponose response) { text.set(response); }
        });
        // A bare JSON string cannot become an object, so Gson's parse error reaches onError.
        assertTrue(((Exception) text.value.get()).getMessage().contains("Expected BEGIN_OBJECT but was STRING"));

        Got<String> status = new Got<>();
        // /fail matches no route of its own, so the server answers 500.
        post("/fail", status, new OkHttpClientManager.ResultCallback<String>() {
            public void onError(Request request, Exception e) { status.set(e); }
            public void onResponse(String response) { status.set(response); }
        });
        assertTrue(status.value.get() instanceof Exception);

        // With the server stopped the next post cannot connect, and that failure arrives as an
        // IOException.
        http.stop(0);
        Got<String> refused = new Got<>();
        post("/echo", refused, new OkHttpClientManager.ResultCallback<String>() {
            public void onError(Request request, Exception e) { refused.set(e); }
            public void onResponse(String response) { refused.set(response); }
        });
        assertTrue(refused.value.get() instanceof java.io.IOException);
    }
}
