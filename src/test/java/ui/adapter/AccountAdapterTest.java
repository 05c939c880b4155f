package ui.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import account.AccountInfo;
import auth.ResourcesUtil;

@RunWith(RobolectricTestRunner.class)
public class AccountAdapterTest {

    private static AccountInfo account(String acc, String accountType) {
        AccountInfo info = new AccountInfo();
        info.setAcc(acc);
        info.setAccountType(accountType);
        info.setTimeStamp(System.currentTimeMillis());
        return info;
    }

    @Test
    public void savedPhoneAccountIsMaskedAndItsDeleteReportsItsRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourcesUtil.init(activity);
        List<AccountInfo> accounts = Arrays.asList(account("player@example.com", "email_acc_type"),
                account("13812345678", "phone_acc_type"));
        final List<Integer> deleted = new ArrayList<>();
        AccountAdapter adapter = new AccountAdapter(activity, accounts, new AccountAdapter.OnDeleteListener() {
            @Override
            public void onDelete(View v, int position) {
                deleted.add(position);
            }
        });

        View row = adapter.getView(1, null, new FrameLayout(activity));

        assertEquals("138****5678", ((TextView) row.findViewById(ResourcesUtil.getViewId("pd_sdk_user_spinner_account"))).getText().toString());
        assertEquals("上次登录 刚刚", ((TextView) row.findViewById(ResourcesUtil.getViewId("pd_sdk_user_spinner_account_time"))).getText().toString());
        row.findViewById(ResourcesUtil.getViewId("pd_sdk_user_spinner_delete")).performClick();
        assertEquals(Arrays.asList(1), deleted);
    }
}
