package com.obvanix.pd.account;

import account.AccountInfo;
import account.AccountRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved accounts of account.AccountRepository (newest first) under the names the second
 * version of the login screens calls.
 */
public class AccountDao {
    private final AccountRepository repository;

    public AccountDao(AccountRepository repository) {
        this.repository = repository;
    }

    public List<AccountRecord> getRecentAccounts(int limit) {
        List<AccountRecord> records = new ArrayList<>();
        for (AccountInfo info : repository.queryAccounts(limit)) {
            records.add(new AccountRecord(info));
        }
        return records;
    }

    public List<AccountRecord> queryRecent(int limit) {
        return getRecentAccounts(limit);
    }

    public List<AccountRecord> listRecentAccounts(int limit) {
        return getRecentAccounts(limit);
    }

    public List<AccountRecord> getAccountsByType(int limit) {
        return getRecentAccounts(limit);
    }

    public void deleteAccount(AccountRecord record) {
        repository.removeAccount(record);
    }
}
