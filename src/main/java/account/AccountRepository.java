/*
 * Thin layer over AccountDao. initStorage must be called first, because every other method uses
 * the DAO it creates.
 */
package account;

import android.content.Context;

import java.util.List;

public class AccountRepository
{
    private AccountDao accountDao;
    private AccountDbHelper dbHelper;

    public List<AccountInfo> queryAccounts(int limit)
    {
        return accountDao.queryAccounts(limit);
    }

    public void resetState()
    {
        // An empty AccountInfo has a null token, so updateState takes its unfiltered branch and
        // sets state 0 on every row.
        AccountInfo info = new AccountInfo();
        accountDao.updateState(0, info);
    }

    public void removeAccount(AccountInfo accountInfo)
    {
        accountDao.deleteAccount(accountInfo);
    }

    public boolean initStorage(Context context, String name)
    {
        dbHelper = new AccountDbHelper(context, name);
        accountDao = new AccountDao(dbHelper);
        return dbHelper.isDbOpen();
    }

    public void saveAccount(AccountInfo accountInfo)
    {
        if (accountDao.hasAccount(accountInfo.getUserId()))
            accountDao.updateState(1, accountInfo);
        else
            accountDao.insertAccount(accountInfo);
    }
}
