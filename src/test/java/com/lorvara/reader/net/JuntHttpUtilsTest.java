/*
 * Checks JuntHttpUtils.sendPostRequest against a local HTTP server whose /echo handler records
 * each request's raw query and body and answers with a fixed JSON reply. The first test checks
 * several things: the query carries the added parameter plus a currentTime field, and the body is
 * JSON holding the same parameter. It also checks that the success callback runs on the main
 * looper's thread and that JungResponser reads the reply's msg. The second test aims at a port
 * with nothing listening and expects the failure callback to get both an exception and a fixed
 * message. setUp creates the server fresh for each test and tearDown stops it.
 */
package com.lorvara.reader.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lorvara.reader.AppTest;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JuntHttpUtilsTest extends AppTest {

    private HttpServer server;
    /**
     * The server's handler thread writes these and the test thread reads them, hence
     * AtomicReference; each holds only the latest request to /echo.
     */
    private final AtomicReference<String> query = new AtomicReference<>();
    private final AtomicReference<String> body = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which the tests read back through
        // getAddress().getPort() when they build URLs; backlog 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            // The raw query keeps any percent-encoding, so the contains checks below match the
            // encoded form, as in id=7.
            query.set(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                body.set(bytes.toString(StandardCharsets.UTF_8));
            }
            // sendResponseHeaders needs the length in bytes, not characters: this reply is 22
            // characters but 24 UTF-8 bytes, because the one CJK character takes 3.
            byte[] reply = "{\"code\":\"1\",\"msg\":\"好\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void postSendsQueryAndJsonBodyAndAnswersOnMainThread() throws Exception {
        JungRequestParam param = new JungRequestParam();
        param.addQueryStringParameter("id", "7");
        AtomicReference<String> result = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        JuntHttpUtils.sendPostRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/echo", param,
                new JungRequestCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        thread.set(Thread.currentThread());
                        result.set(responseInfo.result);
                    }
                });
        waitFor(() -> result.get() != null);
        // Success must be delivered on the main looper's thread, not on the thread that did the
        // network work.
        assertEquals(Looper.getMainLooper().getThread(), thread.get());
        assertEquals("好", new JungResponser(result.get()).getMessage());
        assertTrue(query.get(), query.get().contains("id=7"));
        assertTrue(query.get(), query.get().contains("currentTime="));
        assertEquals("7", new JSONObject(body.get()).getString("id"));
    }

    @Test
    public void refusedConnectionReachesOnFailure() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once yields a port that was just free and now
        // has no listener, so the connect is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        AtomicReference<String> message = new AtomicReference<>();
        AtomicReference<HttpException> error = new AtomicReference<>();
        JuntHttpUtils.sendPostRequest("http://127.0.0.1:" + closedPort + "/echo", new JungRequestParam(),
                new JungRequestCallBack() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        error.set(e);
                        message.set(s);
                    }
                });
        waitFor(() -> message.get() != null);
        assertNotNull(error.get());
        // A refused connect arrives as this fixed message rather than the connection error's own
        // text, with the exception handed over as well.
        assertEquals("网络连接异常", message.get());
    }
}
