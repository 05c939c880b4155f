package kr.ixralio.epic7;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * URLs as Android's HTTP stack (OkHttp) opens them, which Robolectric leaves to the JVM's: what a
 * URL may not hold is percent-encoded (the SDK's device id, which it puts in a query as it is,
 * carries \u0002 separators; the JVM's stack sends them raw, and a server refuses the request line).
 * The https hosts a test names are sent to a stand-in on loopback, as a hosts file would.
 */
public final class AndroidUrls extends URLStreamHandler {
    private static URL http;
    private static URL https;
    private static List<String> hosts = Arrays.asList();
    private static int port;

    public static synchronized void install() throws Exception {
        if (http == null) {
            http = new URL("http://localhost/");
            https = new URL("https://localhost/");
            URL.setURLStreamHandlerFactory(protocol -> protocol.startsWith("http") ? new AndroidUrls() : null);
        }
    }

    /** Sends the https hosts to the stand-in on this port. */
    public static synchronized void pointAt(int standInPort, String... standInHosts) throws Exception {
        install();
        port = standInPort;
        hosts = Arrays.asList(standInHosts);
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        StringBuilder file = new StringBuilder();
        for (byte b : url.getFile().getBytes(StandardCharsets.UTF_8)) {
            if (b <= ' ' || b == 0x7f || b == '"' || b == '<' || b == '>') {
                file.append(String.format("%%%02X", b & 0xff));
            } else {
                file.append((char) b);
            }
        }
        if ("https".equals(url.getProtocol()) && hosts.contains(url.getHost())) {
            return new URL("http", "127.0.0.1", port, file.toString()).openConnection();
        }
        return new URL("https".equals(url.getProtocol()) ? https : http,
                new URL(url.getProtocol(), url.getHost(), url.getPort(), file.toString()).toExternalForm()).openConnection();
    }
}
