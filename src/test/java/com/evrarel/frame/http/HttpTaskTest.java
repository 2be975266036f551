/*
 * Tests the HTTP helpers against a JDK HttpServer bound to a free loopback port. HttpTask hands
 * its reply to a Callback, whose result the test polls while idling the main looper.
 * HttpUtils.send returns the reply body directly, or a failure value. The handlers echo what
 * actually arrived, so the assertions check how parameters are encoded and sent, and how the reply
 * is decoded.
 */
package com.evrarel.frame.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {

    /**
     * Holds the request HttpTask reads through getRequest and stores the reply that setResult
     * delivers; a null result means the reply has not arrived yet.
     */
    static class Callback implements HttpCallback {
        final HttpRequest request;
        String result;

        Callback(HttpRequest request) {
            this.request = request;
        }

        @Override
        public HttpRequest getRequest() {
            return request;
        }

        @Override
        public void setResult(String result) {
            this.result = result;
        }
    }

    @Test
    public void postReachesServerAndReplyReachesCallback() throws Exception {
        // Port 0 lets the system pick a free port, so parallel runs don't clash.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            // Echoes the body and the method, so "got a=1&b=2 by POST" proves the parameters were
            // form-encoded in order and sent by POST.
            byte[] body = ("got " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    + " by " + exchange.getRequestMethod()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            HttpRequest request = new HttpRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/echo");
            request.addParam("a", "1");
            request.addParam("b", "2");
            Callback callback = new Callback(request);
            new HttpTask().execute(callback);
            // Polls for up to 200 × 20 ms, about 4 s, idling the main looper each time so a result
            // posted there is delivered.
            for (int i = 0; i < 200 && callback.result == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("got a=1&b=2 by POST", callback.result);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void paramsWithFormCharactersArriveWholeAndTheReplyKeepsItsLines() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/lines", exchange -> {
            // The query names the charset of the request and the reply; UTF-8 without one.
            String charset = exchange.getRequestURI().getQuery() == null ? "UTF-8" : exchange.getRequestURI().getQuery();
            StringBuilder reply = new StringBuilder();
            // The body is split on & and each pair on its first =, so a value holds a raw & or =
            // only if the client percent-encoded it.
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), charset).split("&")) {
                String[] nameValue = pair.split("=", 2);
                reply.append(URLDecoder.decode(nameValue[0], charset)).append(':')
                        .append(nameValue.length > 1 ? URLDecoder.decode(nameValue[1], charset) : "").append('\n');
            }
            byte[] body = reply.toString().getBytes(charset);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            HttpRequest request = new HttpRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/lines");
            // This value holds &, =, + and %; each must arrive encoded, or the split breaks it
            // apart, + turns into a space, or URLDecoder rejects the lone %.
            request.addParam("q", "Tom & Jerry=1+1%");
            request.addParam("r", "2");
            // The expected reply has two lines, so the newline after each line must survive
            // reading.
            assertEquals("q:Tom & Jerry=1+1%\nr:2\n", HttpUtils.send(request));

            // A request in another charset reads the reply in that charset too.
            HttpRequest gbk = new HttpRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/lines?GBK");
            // The server decodes and answers in GBK, so getting 中文 back proves the body is sent in
            // GBK and the reply is read in GBK too.
            gbk.charset = "GBK";
            gbk.addParam("q", "中文");
            assertEquals("q:中文\n", HttpUtils.send(gbk));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void refusedConnectionGivesFailureValue() throws Exception {
        int port;
        // Binding to port 0 and closing the socket leaves a port that is very likely free, so the
        // connection is refused and send returns "500".
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        assertEquals("500", HttpUtils.send(new HttpRequest("http://127.0.0.1:" + port + "/none")));
    }
}
