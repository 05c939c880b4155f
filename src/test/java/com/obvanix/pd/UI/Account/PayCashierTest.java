package com.obvanix.pd.UI.Account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDPayItem;
import com.unionpay.UPPayActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import auth.ResourcesUtil;
import server.AccountServer;

/** The cashier (content 1010): channel list from the pay server, an order, the channel's answer. */
@RunWith(RobolectricTestRunner.class)
public class PayCashierTest {
    private UiOtherSupport sdk;

    @Before
    public void setUp() throws Exception {
        sdk = new UiOtherSupport();
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    private static Bundle goods() {
        Bundle param = new Bundle();
        param.putSerializable("pdpayItem", new PDPayItem("60 crystals", "1", "g60", "r1", 6.0, "order-7"));
        return param;
    }

    private PDSDKMainActivity openCashierFromServerList() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PDManager.getInstance().dopay(game, goods());
        Intent[] started = new Intent[1];
        UiOtherSupport.await(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        PDSDKMainActivity cashier = Robolectric.buildActivity(PDSDKMainActivity.class, started[0]).setup().get();
        UiOtherSupport.idle();
        return cashier;
    }

    private static void choose(Fragment cashier, int row) {
        GridView grid = cashier.getView().findViewById(ResourcesUtil.getViewId("gv"));
        grid.getAdapter().getView(row, null, grid).findViewById(ResourcesUtil.getViewId("llSelect")).performClick();
        cashier.getView().findViewById(ResourcesUtil.getViewId("tvConfirmPay")).performClick();
    }

    private int lastCode() throws Exception {
        return new JSONObject(sdk.results.get(sdk.results.size() - 1)).getInt("state_code");
    }

    @Test
    public void unionPayOrderLeftUnpaidIsReportedCancelled() throws Exception {
        PDSDKMainActivity activity = openCashierFromServerList();
        choose(UiOtherSupport.shown(activity, "PDSDKPayMainFragment"), 2); // the server lists unionpay third

        ShadowActivity.IntentForResult[] pay = new ShadowActivity.IntentForResult[1];
        UiOtherSupport.await(() -> {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent().getClassName().equals(UPPayActivity.class.getName())) {
                pay[0] = next;
            }
            return pay[0] != null;
        });
        Activity unionPay = Robolectric.buildActivity(UPPayActivity.class, pay[0].intent).setup().get();
        shadowOf(activity).receiveResult(pay[0].intent, shadowOf(unionPay).getResultCode(), shadowOf(unionPay).getResultIntent());
        UiOtherSupport.idle();

        assertEquals(110, lastCode());
        assertEquals("unpaid", AccountServer.orders().get(0).get("state"));
        assertEquals("600", AccountServer.orders().get(0).get("total_fee"));
    }

    @Test
    public void backOnTheCashierIsReportedCancelled() throws Exception {
        Bundle param = goods();
        param.putSerializable("datas", new ArrayList<>());
        PDSDKMainActivity activity = sdk.open(1010, param);
        View back = UiOtherSupport.shown(activity, "PDSDKPayMainFragment").getView().findViewById(ResourcesUtil.getViewId("pay_back"));
        back.performClick();

        assertEquals(110, lastCode());
        assertEquals(0, AccountServer.orders().size());
    }

    @Test
    public void orderTheServerRefusesIsReportedFailed() throws Exception {
        Bundle param = new Bundle();
        param.putSerializable("pdpayItem", new PDPayItem("", "1", "g0", "r1", 6.0, "order-8"));
        PDSDKMainActivity activity = sdk.open(1010, param);
        choose(UiOtherSupport.shown(activity, "PDSDKPayMainFragment"), 5); // the default list's unionpay

        UiOtherSupport.await(() -> !sdk.results.isEmpty());
        assertEquals(109, lastCode());
    }
}
