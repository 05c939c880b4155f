package auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.LoginAuthActivity;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.pd.utils.SPUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import login.UrlConfig;
import server.AccountServer;

/**
 * One-click login by phone number over the phone-number SDK's stand-in: the device's SIM decides
 * whether it is offered, the SDK's page decides the outcome, and the token goes to the account
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OneClickLoginManagerTest {
    private static final String KEY = "test-protocol-key";

    private Context context;
    private Activity activity;
    private final Outcome outcome = new Outcome();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        int port = AccountServer.start(0, KEY);
        PDInfo info = new PDInfo();
        info.setAppKey("epic7dev");
        info.setChannelId("1000000001");
        info.setVerifyCodePublicKey(KEY);
        info.setPhoneNumberAutoLogin(true);
        info.setPhoneAutoLogin_secret("secret");
        PDManager.getInstance().setPdInfo(info);
        ResourcesUtil.init(context);
        SPUtils.initSPUtils(context);
        UrlConfig.accountUrlOverride = "http://127.0.0.1:" + port;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        AccountServer.stop();
        UrlConfig.accountUrlOverride = "";
    }

    private LoginAuthActivity openPage(String simNumber) {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(simNumber);
        OneClickLoginManager.getInstance().init(context);
        shadowOf(Looper.getMainLooper()).idle();
        OneClickLoginManager.getInstance().startOneClickLogin(activity, outcome);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        android.content.Intent page = shadowOf(activity).getNextStartedActivity();
        return page == null ? null : Robolectric.buildActivity(LoginAuthActivity.class, page).setup().get();
    }

    @Test
    public void loginOnThePageSignsInAtTheAccountServer() throws Exception {
        LoginAuthActivity page = openPage("13800001234");
        CheckBox agree = find(page, CheckBox.class, null);
        if (!agree.isChecked()) {
            agree.performClick();
        }
        find(page, Button.class, "Login").performClick();
        outcome.await();

        assertEquals("success 0", outcome.result);
        assertFalse(new JSONObject(outcome.data).getString("token").isEmpty());
        assertTrue(page.isFinishing());
    }

    @Test
    public void withoutASimNumberItFailsBeforeAnyPage() {
        LoginAuthActivity page = openPage(null);

        assertNull(page);
        assertEquals("failed -2", outcome.result);
    }

    @Test
    public void otherAccountCancelsToTheDefaultLogin() {
        LoginAuthActivity page = openPage("13800001234");
        find(page, TextView.class, "其他账号登录").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("cancel -5", outcome.result);
        assertFalse(page.isFinishing());
    }

    private static <T extends View> T find(Activity page, Class<T> type, String text) {
        T view = find(page.getWindow().getDecorView(), type, text);
        assertTrue("no " + type.getSimpleName(), view != null);
        return view;
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static class Outcome implements OneClickLoginManager.LoginCallback {
        String result;
        String data;

        @Override
        public void onSuccess(int code, String msg, String data) {
            this.result = "success " + code;
            this.data = data;
        }

        @Override
        public void onFailed(int code, String msg) {
            this.result = "failed " + code;
        }

        @Override
        public void onCancel(int code, String msg) {
            this.result = "cancel " + code;
        }

        /** Runs the main looper, where the answers arrive, until one came (10 s at most). */
        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (result == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue("no answer", result != null);
        }
    }
}
