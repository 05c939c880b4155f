package com.obvanix.pd.UI.FloatWindows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import auth.ResourcesUtil;

/** The float ball over the game after login, its bubble, and the member page it opens. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    private Activity game;

    @Before
    public void setUp() throws Exception {
        for (String name : new String[]{"myPDFloatWindows", "mActivity"}) {
            Field f = PDFloatWindowsManger.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        PDInfo info = new PDInfo();
        info.setAppKey("epic7dev");
        info.setChannelId("1000000001");
        login.UrlConfig.accountUrlOverride = "http://127.0.0.1:8480"; // the SDK's hosts: this machine
        PDManager.getInstance().init(context, info, results::add);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle login = new Bundle();
        login.putString("userid", "100001");
        login.putString("token", "tok-1");
        login.putString("account_id", "player@example.com");
        PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, login);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @org.junit.After
    public void tearDown() {
        login.UrlConfig.accountUrlOverride = "";
    }

    /** The root of the window the SDK added that holds the view with this id, or null. */
    private View window(String id) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        for (View root : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
            if (root.findViewById(ResourcesUtil.getViewId(id)) != null) {
                return root;
            }
        }
        return null;
    }

    @Test
    public void ballShowsOverTheGameOnceTheMemberPageWasOpened() {
        PDManager.getInstance().usercenter(game);
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(PDFloatWebActivity.class.getName(), page.getComponent().getClassName());
        Robolectric.buildActivity(PDFloatWebActivity.class, page).setup();

        PDManager.getInstance().showFloatWindow(game);
        shadowOf(Looper.getMainLooper()).idle();
        View ball = window("pd_sdk_floatwindow_small_imageView");
        assertEquals(View.VISIBLE, ball.getVisibility());

        ball.findViewById(ResourcesUtil.getViewId("pd_sdk_floatwindow_small_imageView")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PDFloatWebActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tipsPointShowsOnTheBallUntilTheMemberPageOpens() {
        FloatWindowConfig.setFloatWindowEnabled(context, "100001", true);
        PDManager.getInstance().showFloatWindow(game);
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ImageView image = window("pd_sdk_floatwindow_small_imageView")
                .findViewById(ResourcesUtil.getViewId("pd_sdk_floatwindow_small_imageView"));

        PDManager.getInstance().callTipsPoint();
        assertEquals(ResourcesUtil.getDrawableId("pdfloatimage_hint_left"), shadowOf(image.getDrawable()).getCreatedFromResId());
        PDManager.getInstance().usercenter(game);
        assertEquals(ResourcesUtil.getDrawableId("pd_floatball"), shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void ballStaysHiddenUntilTheServerForcesABubble() {
        PDManager.getInstance().showFloatWindow(game);
        shadowOf(Looper.getMainLooper()).idle();
        View ball = window("pd_sdk_floatwindow_small_imageView");
        assertNotNull(ball);
        assertEquals(View.GONE, ball.getVisibility());

        PDFloatWindowsManger.callPopWinows("A gift is waiting", true);
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, ball.getVisibility());
        View bubble = window("pop_textView");
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals("A gift is waiting", ((TextView) bubble.findViewById(ResourcesUtil.getViewId("pop_textView"))).getText().toString());
    }

    @Test
    public void logoutHidesTheBall() {
        FloatWindowConfig.setFloatWindowEnabled(context, "100001", true);
        PDManager.getInstance().showFloatWindow(game);
        shadowOf(Looper.getMainLooper()).idle();
        PDManager.getInstance().hideFloatWindow(game);

        assertEquals(View.GONE, window("pd_sdk_floatwindow_small_imageView").getVisibility());
    }

    /** Opens the member page from the game and lets the WebView start the given page in it. */
    private Object memberPageBridge(String pageUrl) {
        PDManager.getInstance().usercenter(game);
        PDFloatWebActivity page = Robolectric.buildActivity(PDFloatWebActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        android.webkit.WebView web = page.findViewById(ResourcesUtil.getViewId("pd_sdk_user_center_webview"));
        shadowOf(web).getWebViewClient().onPageStarted(web, pageUrl, null);
        return shadowOf(web).getJavascriptInterface("pd");
    }

    @Test
    public void memberPageReportsARealNameThroughItsBridge() throws Exception {
        Object bridge = memberPageBridge(login.UrlConfig.getMemberUrl() + "/profile_ball.obvanix?action=index");
        bridge.getClass().getMethod("onRnaSuccess", String.class, String.class, String.class)
                .invoke(bridge, "11010519491231002X", "Li Lei", "0");

        assertEquals("1", com.obvanix.pd.utils.SPUtils.getLoginInfoSP("pdsdk_logininfo_isRealName"));
    }

    @Test
    public void pageOffTheMemberHostCannotUseTheBridge() throws Exception {
        Object bridge = memberPageBridge("http://other.example.com/page");
        bridge.getClass().getMethod("onRnaSuccess", String.class, String.class, String.class)
                .invoke(bridge, "11010519491231002X", "Li Lei", "0");

        assertEquals("", com.obvanix.pd.utils.SPUtils.getLoginInfoSP("pdsdk_logininfo_isRealName"));
    }
}
