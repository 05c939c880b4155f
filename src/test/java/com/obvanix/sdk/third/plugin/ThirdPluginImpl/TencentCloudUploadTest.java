package com.obvanix.sdk.third.plugin.ThirdPluginImpl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.game.platform.interfaces.PlatformConfigAble;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.cos.xml.CosXmlService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The avatar upload of the tencentcloud plugin: upload credentials from the activity server
 * (act_url), the file into storage through the COS client's stand-in, the object's key reported
 * to the activity server, and the result to the game as 1500 / 1501.
 */
@RunWith(RobolectricTestRunner.class)
public class TencentCloudUploadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<JSONObject> results = new ArrayList<>();
    private HttpServer actServer;
    private String reportedKey;
    private Activity activity;
    private tencentcloud plugin;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlatformPropertySP.getInstance().init(activity.getApplicationContext());
        InstanceCore.setGameCallback(new OnGameHandleCallback() {
            @Override
            public void onCommonResult(String msg) {
                try {
                    results.add(new JSONObject(msg));
                } catch (Exception e) {
                    throw new AssertionError(msg, e);
                }
            }

            @Override
            public void onPlatformConfig(PlatformConfigAble config) {
            }
        });
        PlatformConfig config = PlatformConfig.build(activity);
        InstanceCore.setConfig(config);
        ChannelGameInfo role = new ChannelGameInfo();
        role.setGameUid("u1");
        role.setServerId("s1");
        role.setRoleId("r1");
        InstanceCore.setGameInfo(role);
        System.setProperty(CosXmlService.STORAGE_DIR_SETTING, folder.getRoot().getPath());
        int port = new URL(PlatformConfig.getChannelParam("act_url")).getPort();
        actServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        actServer.createContext("/activity/cmn/avatar/v1/getCosToken.do", exchange -> {
            long now = System.currentTimeMillis() / 1000;
            answer(exchange, "{\"startTime\":" + (now - 10) + ",\"expiredTime\":" + (now + 600)
                    + ",\"region\":\"ap-local\",\"allowPrefix\":\"avatar/\",\"bucketName\":\"b1\","
                    + "\"credentials\":{\"sessionToken\":\"st\",\"tmpSecretId\":\"id\",\"tmpSecretKey\":\"key\"}}");
        });
        actServer.createContext("/activity/cmn/avatar/v1/upload.do", exchange -> {
            try {
                reportedKey = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getString("filekey");
            } catch (Exception e) {
                reportedKey = "";
            }
            answer(exchange, "{\"status\":1,\"data\":{\"success\":true,\"info\":{\"hi\":\"h\",\"low\":\"l\",\"filekey\":\"" + reportedKey + "\"}}}");
        });
        actServer.start();
        plugin = new tencentcloud();
        plugin.init(activity, config);
    }

    @After
    public void tearDown() {
        actServer.stop(0);
        System.clearProperty(CosXmlService.STORAGE_DIR_SETTING);
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void awaitResult() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("no result", !results.isEmpty());
    }

    @Test
    public void avatarIsStoredAndItsKeyReachesTheServerAndTheGame() throws Exception {
        File image = folder.newFile("face.jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});

        plugin.uploadImagePath(activity, "avatar", image.getPath());
        awaitResult();

        assertEquals(1500, results.get(0).getInt("state_code"));
        assertEquals("avatar/face.jpg", results.get(0).getJSONObject("data").getString("filekey"));
        assertEquals("avatar/face.jpg", reportedKey);
        File stored = new File(folder.getRoot(), "b1/ap-local/avatar/face.jpg");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(stored.toPath()));
    }

    @Test
    public void missingImageFailsWithoutAnyRequest() throws Exception {
        plugin.uploadImagePath(activity, "avatar", new File(folder.getRoot(), "none.jpg").getPath());

        assertEquals(1501, results.get(0).getInt("state_code"));
        assertEquals(null, reportedKey);
    }
}
