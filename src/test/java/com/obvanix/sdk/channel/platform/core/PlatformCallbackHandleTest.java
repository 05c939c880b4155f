package com.obvanix.sdk.channel.platform.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.tools.PolicyUtil;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.game.platform.interfaces.PlatformConfigAble;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;
import com.obvanix.sdk.platform.impl.ChannelAccessImpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatformCallbackHandleTest {
    private final List<JSONObject> results = new ArrayList<>();

    @Before
    public void setUp() {
        PlatformPropertySP.getInstance().init(RuntimeEnvironment.getApplication());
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
    }

    @Test
    public void sdkInitFailureReachesTheGameAs401() throws Exception {
        new ChannelAccessImpl().onCommonResult("{\"state_code\":101,\"message\":\"init failed\"}");

        assertEquals(1, results.size());
        assertEquals(401, results.get(0).getInt("state_code"));
    }

    @Test
    public void sdkLogoutClearsTheUserAndReachesTheGameAs200() throws Exception {
        InstanceCore.setPd_token("t1");
        InstanceCore.setPd_uid("u1");

        new ChannelAccessImpl().onCommonResult("{\"state_code\":104,\"message\":\"logout\"}");

        assertEquals(200, results.get(0).getInt("state_code"));
        assertEquals("", InstanceCore.getPd_token());
        assertEquals("", InstanceCore.getPd_uid());
    }

    @Test
    public void loginSuccessCarriesTheBundleAndConfirmsThePolicy() throws Exception {
        PlatformPropertySP.getInstance().remove(PolicyUtil.POLICY_CONFIRM_FLAG);
        InstanceCore.setConfig(PlatformConfig.build(RuntimeEnvironment.getApplication()));
        Bundle bundle = new Bundle();
        bundle.putString("token", "tok");
        bundle.putString("oid", "42");

        PlatformCallbackHandle.callBackLogin(Result.SUCCESS, bundle);

        JSONObject json = results.get(0);
        assertEquals(300, json.getInt("state_code"));
        assertEquals("tok", json.getString("token"));
        assertEquals("42", json.getString("oid"));
        assertTrue(PolicyUtil.getInstance().isPolicyComfirmed());
    }

    @Test
    public void payCancelReportsTheOrderAndGoodsAs102() throws Exception {
        GoodsItem goods = new GoodsItem("gems", "3", "g1", "r1", 6.0);

        PlatformCallbackHandle.callBackPay(Result.CANCEL, "u1", "order-1", goods);

        JSONObject json = results.get(0);
        assertEquals(102, json.getInt("state_code"));
        assertEquals("order-1", json.getString("orderId"));
        assertEquals("g1", json.getString("goodsId"));
        assertEquals(6.0, json.getDouble("goodsPrice"), 0);
    }

    @Test
    public void exitNotConfirmedIs1104() throws Exception {
        PlatformCallbackHandle.callBackExit(Result.CANCEL);

        assertEquals(1104, results.get(0).getInt("state_code"));
    }

    @Test
    public void productListDataStaysJsonAndTextStaysText() throws Exception {
        PlatformCallbackHandle.callBackProductList(Result.SUCCESS, "[{\"goodsId\":\"g1\"}]");
        PlatformCallbackHandle.callBackNoticeNode(Result.FAILED, "HTTP 500");

        assertEquals(800, results.get(0).getInt("state_code"));
        assertEquals("g1", results.get(0).getJSONArray("data").getJSONObject(0).getString("goodsId"));
        assertEquals(2401, results.get(1).getInt("state_code"));
        assertEquals("HTTP 500", results.get(1).getString("data"));
    }
}
