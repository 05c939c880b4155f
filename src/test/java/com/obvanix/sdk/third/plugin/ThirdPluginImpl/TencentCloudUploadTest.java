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
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.AccountServer;

/**
 * The avatar upload of the tencentcloud plugin: upload credentials from the activity server
 * (act_url: the account server stand-in), the file into storage through the COS client's
 * stand-in, the object's key reported to the activity server, and the result to the game as
 * 1500 / 1501.
 */
@RunWith(RobolectricTestRunner.class)
public class TencentCloudUploadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<JSONObject> results = new ArrayList<>();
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
        AccountServer.start(new URL(PlatformConfig.getChannelParam("act_url")).getPort());
        plugin = new tencentcloud();
        plugin.init(activity, config);
    }

    @After
    public void tearDown() {
        AccountServer.stop();
        System.clearProperty(CosXmlService.STORAGE_DIR_SETTING);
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
        assertEquals("avatar/face.jpg", AccountServer.avatarKey("epic7dev", "s1", "r1"));
        File stored = new File(folder.getRoot(), "epic7dev/ap-local/avatar/face.jpg");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(stored.toPath()));
    }

    @Test
    public void missingImageFailsWithoutAnyRequest() throws Exception {
        plugin.uploadImagePath(activity, "avatar", new File(folder.getRoot(), "none.jpg").getPath());

        assertEquals(1501, results.get(0).getInt("state_code"));
        assertEquals(null, AccountServer.avatarKey("epic7dev", "s1", "r1"));
    }
}
