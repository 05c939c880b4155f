package com.obvanix.pd.adapter;

import android.content.Context;
import android.view.View;

import com.obvanix.pd.account.AccountRecord;

import java.util.ArrayList;
import java.util.List;

import account.AccountInfo;
import ui.adapter.AccountAdapter;

/**
 * ui.adapter.AccountAdapter (the saved-account list) for the second version's AccountRecord list
 * and delete listener.
 */
public class AccountListAdapter extends AccountAdapter {

    public AccountListAdapter(Context context, List<AccountRecord> accounts, final AccountDeleteListener listener) {
        super(context, new ArrayList<AccountInfo>(accounts), new OnDeleteListener() {
            @Override
            public void onDelete(View v, int position) {
                listener.onAccountDeleteClick(v, position);
            }
        });
    }

    public void setAccounts(List<AccountRecord> accounts) {
        updateAccounts(new ArrayList<AccountInfo>(accounts));
    }

    public interface AccountDeleteListener {
        void onAccountDeleteClick(View view, int position);
    }
}
