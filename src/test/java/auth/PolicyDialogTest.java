package auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;

import com.obvanix.pd.Callback.PDPolicyCallback;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.pd.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PolicyDialogTest {
    private Activity activity;
    private final List<String> results = new ArrayList<>();
    private final PDPolicyCallback callback = new PDPolicyCallback() {
        @Override
        public void onSuccess(String code, String data) {
            results.add("success");
        }

        @Override
        public void onFailed(String code, String error) {
            results.add("failed");
        }

        @Override
        public void onCancel(String code, String error) {
            results.add("cancel");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourcesUtil.init(activity);
        SPUtils.initSPUtils(activity);
        PDInfo info = new PDInfo();
        // the channel asks for the player's consent ("phone_autologin_policyChecked" 0)
        info.setPhoneAutoLoginPolicyChecked(false);
        PDManager.getInstance().setPdInfo(info);
    }

    @Test
    public void acceptedConsentIsNotAskedAgain() {
        PolicyDialog.getInstance().checkPolicy(activity, callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ((Button) dialog.findViewById(ResourcesUtil.getViewId("pd_sdk_btn_commit"))).performClick();
        ShadowDialog.reset();
        PolicyDialog.getInstance().checkPolicy(activity, callback);

        assertEquals(2, results.size());
        assertEquals("success", results.get(1));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusedConsentStopsAndAsksAgain() {
        PolicyDialog.getInstance().checkPolicy(activity, callback);
        ((Button) ShadowDialog.getLatestDialog().findViewById(ResourcesUtil.getViewId("pd_sdk_btn_cancel"))).performClick();
        ShadowDialog.reset();
        PolicyDialog.getInstance().checkPolicy(activity, callback);

        assertEquals(1, results.size());
        assertEquals("failed", results.get(0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
