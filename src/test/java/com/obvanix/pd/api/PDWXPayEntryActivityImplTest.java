package com.obvanix.pd.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDInfo;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import kr.ixralio.epic7dev.wxapi.FromWeChat;
import kr.ixralio.epic7dev.wxapi.WXPayEntryActivity;

/** WeChat's answer to a payment, sent to the app's wxapi pay activity, reaches the game. */
@RunWith(RobolectricTestRunner.class)
public class PDWXPayEntryActivityImplTest {
    private final List<String> results = new ArrayList<>();
    private Activity game;

    @Before
    public void setUp() {
        PDInfo info = new PDInfo();
        info.setAppKey("epic7dev");
        info.setChannelId("1000000001");
        PDManager.getInstance().init(RuntimeEnvironment.getApplication(), info, results::add);
        results.clear();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private int answer(int errCode) throws Exception {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Activity callback = Robolectric.buildActivity(WXPayEntryActivity.class,
                FromWeChat.answer(game, "WXPayEntryActivity", resp)).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(callback.isFinishing());
        return new JSONObject(results.get(0)).getInt("state_code");
    }

    @Test
    public void cancelledPaymentIsReportedCancelled() throws Exception {
        assertEquals(110, answer(-2));
    }

    @Test
    public void failedPaymentIsReportedFailed() throws Exception {
        assertEquals(109, answer(-1));
    }
}
