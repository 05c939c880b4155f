package com.obvanix.pd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.pd.share.PDShareCallback;
import com.obvanix.pd.share.PDShareInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PDManagerTest {
    private final List<JSONObject> results = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PDInfo info = new PDInfo();
        info.setAppKey("test_appkey");
        info.setChannelId("1001");
        info.setWxKey("wx_test_key");
        info.setSinaWeiboKey("123456");
        PDManager.getInstance().init(activity, info, result -> {
            try {
                results.add(new JSONObject(result));
            } catch (Exception e) {
                throw new AssertionError(result, e);
            }
        });
    }

    @Test
    public void loginShowsTheWelcomeToastForAWhile() throws Exception {
        Bundle login = new Bundle();
        login.putString("userid", "u1");
        login.putString("token", "tok");
        login.putString("nickname", "13812345678");
        login.putString("account_type", "phone_acc_type");

        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, login);

        assertEquals(102, results.get(1).getInt("state_code"));
        assertEquals("u1", PDManager.getInstance().getPdGameInfo().getGameUid());
        List<View> windows = windows();
        assertEquals(1, windows.size());
        TextView message = windows.get(0).findViewById(android.R.id.message);
        assertEquals("138****5678，欢迎进入游戏", message.getText().toString());

        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(windows().isEmpty());
    }

    @Test
    public void levelUpUpdatesTheRoleButNotItsWallet() {
        PDGanmeInfo started = new PDGanmeInfo();
        started.setRoleId("r1");
        started.setRoleLevel("10");
        started.setBalance(500);
        PDManager.getInstance().updateUserInfo(started, 0);
        PDGanmeInfo levelUp = new PDGanmeInfo();
        levelUp.setRoleId("r1");
        levelUp.setRoleLevel("11");
        levelUp.setBalance(0);

        PDManager.getInstance().updateUserInfo(levelUp, 1);

        PDGanmeInfo now = PDManager.getInstance().getPdGameInfo();
        assertEquals("11", now.getRoleLevel());
        assertEquals(500, now.getBalance());
    }

    @Test
    public void logoutForgetsTheRoleAndReportsToTheChannel() throws Exception {
        PDGanmeInfo started = new PDGanmeInfo();
        started.setRoleId("r1");
        PDManager.getInstance().updateUserInfo(started, 0);

        PDManager.getInstance().logout(activity);

        assertEquals(104, results.get(1).getInt("state_code"));
        assertEquals("", PDManager.getInstance().getPdGameInfo().getRoleId());
    }

    @Test
    public void weiboShareReportsWhatTheShareScreenAnswers() throws Exception {
        final List<String> outcome = new ArrayList<>();
        PDShareInfo info = new PDShareInfo();
        info.setText("text");
        info.setSharePlatform(PDShareInfo.SharePlatform.SINA_WEIBO_PLATFORM.ordinal());

        PDManager.getInstance().share(activity, info, recorder(outcome));
        Intent shareScreen = null;
        for (int i = 0; i < 100 && shareScreen == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            shareScreen = Shadows.shadowOf(activity).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertEquals("com.sina.weibo.sdk.share.ShareTransActivity", shareScreen.getComponent().getClassName());

        // the game activity hands its activity results to the SDK (ChannelAccessImpl)
        PDManager.getInstance().onActivityResult(1, Activity.RESULT_OK,
                new Intent().putExtra("_weibo_resp_errcode", 1));

        assertEquals("[cancel 2]", outcome.toString());
    }

    private static PDShareCallback recorder(final List<String> outcome) {
        return new PDShareCallback() {
            @Override
            public void onError(int errorCode, String content) {
                outcome.add("error " + errorCode);
            }

            @Override
            public void onComplete(int errorCode, String content) {
                outcome.add("complete " + errorCode);
            }

            @Override
            public void onCancel(int errorCode, String content) {
                outcome.add("cancel " + errorCode);
            }
        };
    }

    private List<View> windows() {
        WindowManager wm = activity.getWindowManager();
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadows.shadowOf(wm)).getViews());
        views.remove(activity.getWindow().getDecorView());
        return views;
    }
}
