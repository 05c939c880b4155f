/*
 * Process-wide entry point for login state. init builds an AccountRepository and keeps it only
 * when its database opens. saveLogin records an account there and in SPUtils, and logout resets
 * every stored state and the SPUtils state key to 0. A missing repository only ends in saveLogin's
 * catch block, but logout throws NullPointerException unless init has succeeded.
 */
package account;

import android.content.Context;

import com.obvanix.pd.utils.SPUtils;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.Date;

public class LoginManager
{
    private String dbName;
    private AccountRepository accountManager;
    private Context context;

    private static class SingletonHolder
    {
        /**
         * Created when getInstance first touches SingletonHolder; class initialisation gives one
         * instance per class loader.
         */
        private static LoginManager INSTANCE = new LoginManager();
    }

    public static LoginManager getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    public void setAccountManager(AccountRepository accountManager)
    {
        this.accountManager = accountManager;
    }

    public void saveLogin(String account, String token, String userid, String type, String accountType)
    {
        try
        {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setAcc(account);
            accountInfo.setToken(token);
            accountInfo.setState(1);
            accountInfo.setType(type);
            accountInfo.setUserId(userid);
            // Stored in seconds, so 5,123 ms becomes 5; the DAO writes its own millisecond time
            // instead.
            accountInfo.setTimeStamp(new Date(System.currentTimeMillis()).getTime() / 1000);
            // A null accountType becomes pd in the stored record, but SPUtils below receives the
            // raw value.
            accountInfo.setAccountType(accountType != null ? accountType : "pd");
            getAccountManager().saveAccount(accountInfo);
        }
        catch (Exception e)
        {
            PDLog.e("login 数据库读写失败");
            String error = e.getMessage() != null ? e.getMessage() : "";
            error = error.substring(0,
                                    error.length() < 120
                                            ? error.length()
                                            : 120);

        }
        // These lines run after the catch, so SPUtils is written even when the database save
        // failed.
        PDLog.d("登录数据写入sp");
        SPUtils.setLoginInfoSP(token, account, userid, type, accountType, "1");
        PDLog.d("登录数据写入sp成功");
    }

    public boolean init(Context context, String dbName)
    {
        boolean result = true;
        this.context = context;
        this.dbName = dbName;
        AccountRepository accountManager = new AccountRepository();
        if (!accountManager.initStorage(context, dbName))
        {
            result = false;
        }
        else
        {
            setAccountManager(accountManager);
        }

        return result;
    }

    public AccountRepository getAccountManager()
    {
        return this.accountManager;
    }

    public void logout()
    {
        getAccountManager().resetState();
        SPUtils.updateLoginInfoSP("pdsdk_logininfo_state", "0");
    }
}
