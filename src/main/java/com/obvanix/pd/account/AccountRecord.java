package com.obvanix.pd.account;

import account.AccountInfo;

/**
 * A saved account (account.AccountInfo) under the names the second version of the login screens
 * reads.
 */
public class AccountRecord extends AccountInfo {

    public AccountRecord(AccountInfo info) {
        setAcc(info.getAcc());
        setToken(info.getToken());
        setUserId(info.getUserId());
        setType(info.getType());
        setState(info.getState());
        setTimeStamp(info.getTimeStamp());
        setAccountType(info.getAccountType());
    }

    public String getAccountId() {
        return getAcc();
    }

    public String getAccountName() {
        return getAcc();
    }

    public int getLoginState() {
        return getState();
    }

    public long getLoginTime() {
        return getTimeStamp();
    }
}
