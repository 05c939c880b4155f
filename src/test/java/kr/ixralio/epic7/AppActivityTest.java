package kr.ixralio.epic7;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import kr.ixralio.zlongsdk.SuperZlong;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void launcherStartsTheGameAndTheSdkInitReachesTheLuaSide() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProcessStart.createProviders(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());

        Robolectric.buildActivity(AppActivity.class, launch).setup();
        for (int i = 0; i < 100 && SuperZlong.getInitializeState() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // What the game's scripts read once the state is 400 (the stand-in Lua side prints it).
        assertEquals(400, SuperZlong.getInitializeState());
        assertEquals(400, new JSONObject(SuperZlong.getInitializeResult()).getInt("state_code"));
        assertEquals("1000000001", Cocos2dxActivity.getenv("channel_id", null));
    }
}
