package com.obvanix.sdk.channel.platform.network.core.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvanix.sdk.channel.platform.network.NetworkAction;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkCenterTest {
    private HttpServer server;
    private String received;
    private String receivedType;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ok", exchange -> {
            received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            receivedType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = "{\"region\":\"r1\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/refused", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void run(String url) throws InterruptedException {
        NetworkBuilder builder = new NetworkBuilder(NetworkAction.UPLOAD_AVATER, url, new OnNetworkCallBack() {
            @Override
            public void onHandlerResult(Object[] httpResult, HandleStatus status, Object result) {
                calls.add("result " + status + " " + httpResult[1] + " " + result);
            }

            @Override
            public void onHandlerError(Object[] httpResult, HandleStatus status, Object error, HandleError errorMsg) {
                calls.add("error " + status + " " + httpResult[1]);
            }

            @Override
            public void onHandlerFinish(Object[] httpResult, HandleStatus status) {
                calls.add("finish " + status);
            }
        });
        builder.setContentType("application/json");
        builder.setNoEncrptyBody("{\"appkey\":\"k\"}");
        NetworkCenter.getInstance().execute(builder);
        for (int i = 0; i < 500 && calls.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void postsBodyAndReportsAnswerThenFinish() throws Exception {
        run(url("/ok"));

        assertEquals("{\"appkey\":\"k\"}", received);
        assertEquals("application/json", receivedType);
        assertEquals(List.of("result SUCCESS 200 {\"region\":\"r1\"}", "finish SUCCESS"), calls);
    }

    @Test
    public void serverRefusalIsAnHttpError() throws Exception {
        run(url("/refused"));

        assertEquals(List.of("error HTTP_ERROR 500", "finish HTTP_ERROR"), calls);
    }

    @Test
    public void noServerIsANetworkError() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        run("http://127.0.0.1:" + closedPort + "/ok");

        assertNull(received);
        assertEquals(List.of("error NETWORK_ERROR 0", "finish NETWORK_ERROR"), calls);
    }
}
