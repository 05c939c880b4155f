package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obvanix.pd.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    private LoginManager loginManager;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        SPUtils.initSPUtils(context);
        loginManager = LoginManager.getInstance();
        assertTrue(loginManager.init(context, "test_appkey"));
    }

    @Test
    public void savedLoginsAreOfferedNewestFirst() throws Exception {
        loginManager.saveLogin("13812345678", "token-a", "u1", "ACCOUNT", "phone_acc_type");
        Thread.sleep(5);
        loginManager.saveLogin("player@example.com", "token-b", "u2", "ACCOUNT", "email_acc_type");
        Thread.sleep(5);
        // logging in again with u1 refreshes its row rather than adding one
        loginManager.saveLogin("13812345678", "token-c", "u1", "ACCOUNT", "phone_acc_type");

        List<AccountInfo> accounts = loginManager.getAccountManager().queryAccounts(5);
        assertEquals(2, accounts.size());
        assertEquals("u1", accounts.get(0).getUserId());
        assertEquals("token-c", accounts.get(0).getToken());
        assertEquals(1, accounts.get(0).getState());
        assertEquals("u2", accounts.get(1).getUserId());
        assertEquals("email_acc_type", accounts.get(1).getAccountType());
        assertEquals("token-c", SPUtils.getLoginInfoSP(SPUtils.LOGIN_INFO_SP_TOKEN));
        assertEquals(1, loginManager.getAccountManager().queryAccounts(1).size());
    }

    @Test
    public void logoutKeepsAccountsButClearsTheirState() {
        loginManager.saveLogin("13812345678", "token-a", "u1", "ACCOUNT", "phone_acc_type");

        loginManager.logout();

        List<AccountInfo> accounts = loginManager.getAccountManager().queryAccounts(-1);
        assertEquals(1, accounts.size());
        assertEquals(0, accounts.get(0).getState());
        assertEquals("0", SPUtils.getLoginInfoSP(SPUtils.LOGIN_INFO_SP_STATE));
    }

    @Test
    public void removingAnAccountDropsOnlyThatUser() {
        loginManager.saveLogin("13812345678", "token-a", "u1", "ACCOUNT", "phone_acc_type");
        loginManager.saveLogin("player@example.com", "token-b", "u2", "ACCOUNT", "email_acc_type");
        AccountInfo u1 = new AccountInfo();
        u1.setUserId("u1");

        loginManager.getAccountManager().removeAccount(u1);

        List<AccountInfo> accounts = loginManager.getAccountManager().queryAccounts(-1);
        assertEquals(1, accounts.size());
        assertEquals("u2", accounts.get(0).getUserId());
    }
}
