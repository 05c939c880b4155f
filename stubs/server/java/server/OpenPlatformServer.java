/*
 * Stand-in for the user-info services of the open platforms the SDK signs in with (WeChat's
 * /sns/userinfo, QQ's /user/get_user_info), web services that are not here: a small HTTP server on
 * loopback that answers, in each platform's own form, the nickname of the user an openid and
 * access token stand for (the platform's name and the openid), and refuses a request that lacks
 * either. The SDK names these services by their https address; a test points those hosts at this
 * server.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class OpenPlatformServer {
    private static HttpServer server;

    /** Starts on loopback (any free port) and returns the port. */
    public static synchronized int start() throws Exception {
        stop();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", OpenPlatformServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) {
        try {
            Map<String, String> p = AccountServer.parseForm(exchange.getRequestURI().getRawQuery());
            p.putAll(AccountServer.parseForm(new String(AccountServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            String openId = p.getOrDefault("openid", "");
            boolean known = !openId.isEmpty() && !p.getOrDefault("access_token", "").isEmpty();
            String reply;
            switch (exchange.getRequestURI().getPath()) {
                case "/sns/userinfo":
                    reply = known ? "{\"openid\":\"" + openId + "\",\"nickname\":\"" + nickname("weixin", openId) + "\"}"
                            : "{\"errcode\":41001,\"errmsg\":\"access_token missing\"}";
                    break;
                case "/user/get_user_info":
                    reply = known ? "{\"ret\":0,\"msg\":\"\",\"nickname\":\"" + nickname("qq", openId) + "\"}"
                            : "{\"ret\":-1,\"msg\":\"client request's parameters are invalid\"}";
                    break;
                default:
                    AccountServer.send(exchange, 404, "{\"error\":\"not found\"}");
                    return;
            }
            AccountServer.send(exchange, 200, reply);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String nickname(String platform, String openId) {
        return platform + "_" + openId;
    }
}
