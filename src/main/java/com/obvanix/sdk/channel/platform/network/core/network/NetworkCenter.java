package com.obvanix.sdk.channel.platform.network.core.network;

import android.os.Handler;
import android.os.Looper;

import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the platform layer's requests on a background thread and reports each on the main thread.
 */
public class NetworkCenter {
    private static final int TIMEOUT_MS = 15000;
    private static final NetworkCenter INSTANCE = new NetworkCenter();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private NetworkCenter() {
    }

    public static NetworkCenter getInstance() {
        return INSTANCE;
    }

    public void execute(final NetworkBuilder builder) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                HandleStatus status;
                String body = null;
                HandleError error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(builder.url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", builder.contentType);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(builder.body.getBytes(StandardCharsets.UTF_8));
                    }
                    code = connection.getResponseCode();
                    if (code / 100 == 2) {
                        status = HandleStatus.SUCCESS;
                        body = read(connection.getInputStream());
                    } else {
                        status = HandleStatus.HTTP_ERROR;
                        error = new HandleError("HTTP " + code);
                    }
                    connection.disconnect();
                } catch (IOException | RuntimeException e) {
                    status = HandleStatus.NETWORK_ERROR;
                    error = new HandleError(String.valueOf(e));
                }
                report(builder, code, status, body, error);
            }
        });
    }

    private void report(final NetworkBuilder builder, int code, final HandleStatus status, final String body, final HandleError error) {
        final Object[] httpResult = new Object[]{builder.action, code};
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    builder.callBack.onHandlerResult(httpResult, status, body);
                } else {
                    builder.callBack.onHandlerError(httpResult, status, error.getErrorMessage(), error);
                }
                builder.callBack.onHandlerFinish(httpResult, status);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
