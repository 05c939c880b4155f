package api.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import auth.ResourcesUtil;
import login.UrlConfig;
import model.ApiResponse;
import request.CaptchaParams;
import request.LoginRequest;
import server.AccountServer;

/**
 * The HTTP layer against the account server stand-in: the encrypted protocol both ways, the
 * server's refusal and a lost server reaching onFailed.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private static final String KEY = "test-protocol-key";

    private Context context;
    private PDInfo info;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        int port = AccountServer.start(0, KEY);
        info = new PDInfo();
        info.setAppKey("epic7dev");
        info.setChannelId("1000000001");
        info.setVerifyCodePublicKey(KEY);
        PDManager.getInstance().setPdInfo(info);
        ResourcesUtil.init(context);
        UrlConfig.accountUrlOverride = "http://127.0.0.1:" + port;
    }

    @After
    public void tearDown() {
        AccountServer.stop();
        UrlConfig.accountUrlOverride = "";
    }

    @Test
    public void guestLoginCarriesTheServersDataThroughTheProtocol() throws Exception {
        Reply reply = new Reply();
        UserAuthApi.registerGuest(context, new CaptchaParams(), reply);
        reply.await();

        assertEquals(200, reply.code);
        assertEquals(1, reply.response.getStatus());
        JSONObject data = new JSONObject(reply.response.getData().toString());
        assertFalse(data.getString("token").isEmpty());
        assertFalse(data.getString("recode").isEmpty());
    }

    @Test
    public void wrongPasswordReachesOnFailedWithTheServersCodeAndMessage() {
        Reply registered = new Reply();
        UserAuthApi.loginByEmail(context, "player@example.com", "right-pass-1", registered);
        registered.await();
        assertEquals(200, registered.code);

        LoginRequest request = new LoginRequest();
        request.setAccount("player@example.com");
        request.setPassword("wrong-pass-1");
        Reply reply = new Reply();
        AccountApi.submitPasswordLogin(null, context, request, reply);
        reply.await();

        assertEquals(40002, reply.code);
        assertEquals("wrong password", reply.message);
    }

    @Test
    public void requestUnderAnotherKeyIsRefused() {
        info.setVerifyCodePublicKey("another-key");
        Reply reply = new Reply();
        UserAuthApi.registerGuest(context, new CaptchaParams(), reply);
        reply.await();

        assertEquals(40006, reply.code);
    }

    @Test
    public void lostServerIsATransportFailure() {
        AccountServer.stop();
        Reply reply = new Reply();
        UserAuthApi.registerGuest(context, new CaptchaParams(), reply);
        reply.await();

        assertEquals(404, reply.code);
    }

    private static class Reply implements ApiClient.Callback<ApiResponse> {
        boolean done;
        int code;
        String message;
        ApiResponse response;

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(int httpCode, ApiResponse response) {
            this.code = httpCode;
            this.response = response;
            done = true;
        }

        @Override
        public void onFailed(int httpCode, String message, Object data) {
            this.code = httpCode;
            this.message = message;
            done = true;
        }

        /** Runs the main looper, where Volley delivers, until a reply came (10 s at most). */
        void await() {
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
            assertTrue("no reply", done);
        }
    }
}
