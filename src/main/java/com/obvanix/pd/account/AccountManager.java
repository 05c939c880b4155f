package com.obvanix.pd.account;

import account.LoginManager;

/**
 * account.LoginManager under the names the second version of the login screens calls: saving a
 * login, the saved accounts, and clearing the logged-in state.
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public void saveAccount(String account, String token, String userId, String type, String accountType) {
        LoginManager.getInstance().saveLogin(account, token, userId, type, accountType);
    }

    public void saveLoginAccount(String account, String token, String userId, String type, String accountType) {
        saveAccount(account, token, userId, type, accountType);
    }

    public AccountDao getAccountDao() {
        return new AccountDao(LoginManager.getInstance().getAccountManager());
    }

    public AccountDao getAccountStore() {
        return getAccountDao();
    }

    public void clearCurrentAccount() {
        LoginManager.getInstance().logout();
    }
}
