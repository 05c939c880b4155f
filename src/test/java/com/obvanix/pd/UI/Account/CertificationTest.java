package com.obvanix.pd.UI.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.obvanix.pd.utils.SPUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import auth.ResourcesUtil;

/** Real-name certification from the game (content 1017 / 1018), adult and minor. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {
    private static final String ADULT_ID = "11010519491231002X";
    private UiOtherSupport sdk;

    @Before
    public void setUp() throws Exception {
        sdk = new UiOtherSupport();
        SPUtils.updateLoginInfoSP(SPUtils.LOGIN_INFO_SP_TOKEN, "token-not-checked-on-screen");
        SPUtils.updateLoginInfoSP(SPUtils.LOGIN_INFO_SP_USERID, "100001");
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    private static void fill(Fragment dialog, String prefix, String name, String id) {
        View root = dialog.getView();
        ((EditText) root.findViewById(ResourcesUtil.getViewId(prefix + "_name_editText"))).setText(name);
        ((EditText) root.findViewById(ResourcesUtil.getViewId(prefix + "_cid_edit"))).setText(id);
        root.findViewById(ResourcesUtil.getViewId(prefix + "_submit_button")).performClick();
    }

    @Test
    public void adultIsCertifiedByTheServerAndTheGameIsTold() throws Exception {
        sdk.loggedInAccount("cert@example.com");
        PDSDKMainActivity activity = sdk.open(1017, new Bundle());
        fill(UiOtherSupport.shown(activity, "PDSDKAASCertificationFragment"), "pd_sdk_aas_certification", "Li Lei", ADULT_ID);

        UiOtherSupport.await(() -> !sdk.results.isEmpty());
        JSONObject result = new JSONObject(sdk.results.get(0));
        assertEquals(116, result.getInt("state_code"));
        assertEquals("1", SPUtils.getLoginInfoSP(SPUtils.LOGIN_INFO_SP_ISREALNAME));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void minorIsCertifiedOnlyAfterConfirmingTheNotice() throws Exception {
        sdk.loggedInAccount("minor@example.com");
        String minorId = "110105201501010017";
        PDSDKMainActivity activity = sdk.open(1018, new Bundle());
        fill(UiOtherSupport.shown(activity, "PDSDKAASChangeCertificationFragment"), "pd_sdk_aas_changecertification", "Han Meimei", minorId);

        Fragment notice = UiOtherSupport.shown(activity, "PDSDKAdultnoticeFragment");
        assertTrue(sdk.results.isEmpty());
        notice.getView().findViewById(ResourcesUtil.getViewId("pd_sdk_aas_certification_submit_button")).performClick();
        UiOtherSupport.await(() -> !sdk.results.isEmpty());
        JSONObject result = new JSONObject(sdk.results.get(0));
        assertEquals(116, result.getInt("state_code"));
        assertEquals("1", result.optString("data"));
    }

    @Test
    public void malformedIdNumberIsRefusedOnTheScreen() {
        PDSDKMainActivity activity = sdk.open(1017, new Bundle());
        fill(UiOtherSupport.shown(activity, "PDSDKAASCertificationFragment"), "pd_sdk_aas_certification", "Li Lei", "123456");

        assertEquals(activity.getString(ResourcesUtil.getStringId("pd_sdk_aas_realname_certification_cid_null")),
                ShadowToast.getTextOfLatestToast());
        assertNull(UiOtherSupport.shown(activity, "PDSDKAdultnoticeFragment"));
    }
}
