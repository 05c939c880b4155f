/*
 * Shows an account-and-password registration dialog and checks the input before registering.
 * onAttach stores the host activity. onCreateView then inflates the layout, binds the views, reads
 * the arguments and registers this fragment as click listener, in that order, because the
 * listeners need the bound views. onResume sizes the window each time the dialog resumes. A
 * register click runs validateInput, and doRegister is called only when it returns true.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.obvanix.pd.UI.Base.HideSystemUiDialogFragment;

import auth.ResourcesUtil;
import network.NetworkUtils;

/**
 * 应用内账号注册窗口
 */
public class AccountRegisterDialog extends HideSystemUiDialogFragment implements View.OnClickListener {
    /**
     * Attaches the caller's Bundle and applies the shared dialog style; setStyle has to be called
     * before the dialog is created, which is why it happens here.
     */
    public static AccountRegisterDialog newInstance(Bundle bundle) {
        AccountRegisterDialog f = new AccountRegisterDialog();
        f.setArguments(bundle);
        f.setStyle(STYLE_NORMAL, ResourcesUtil.getStyleId("pd_sdk_main_dialog"));
        return f;
    }

    private ImageButton backButton;
    private ImageButton closeButton;
    private EditText accountEdit;
    private EditText passwordEdit;
    private Button registButton;

    private Activity activity;
    private Bundle arguments;

    private String account;
    private String password;

    /**
     * Resolves each view id from a resource name at runtime through ResourcesUtil. It must run
     * before setListeners, which dereferences these fields.
     */
    protected void bindViews(View view) {
        backButton = (ImageButton) view.findViewById(ResourcesUtil.getViewId("pd_sdk_login_back_ImageButton"));
        closeButton = (ImageButton) view.findViewById(ResourcesUtil.getViewId("pd_sdk_login_close_ImageButton"));
        accountEdit = (EditText) view.findViewById(ResourcesUtil.getViewId("pd_sdk_login_acc_EditText"));
        passwordEdit = (EditText) view.findViewById(ResourcesUtil.getViewId("pd_sdk_login_pwd_EditText"));
        registButton = (Button) view.findViewById(ResourcesUtil.getViewId("pd_sdk_regist_Button"));
    }

    protected void readArguments() {
        arguments = getArguments();
    }

    protected void setListeners() {
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        registButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dimensions come back already converted to pixels. getDialog() is non-null once the
        // fragment is resumed, so the window can be resized here.
        int dialogWidth = getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_dialog_layout_w"));
        int dialogHeight = getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the view references and the typed credentials when the fragment is destroyed;
        // activity and arguments are kept.
        backButton = null;
        closeButton = null;
        accountEdit = null;
        passwordEdit = null;
        registButton = null;
        account = null;
        password = null;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored here because onCreateView, the toasts, the network check and the close button all
        // use it.
        this.activity = activity;
    }

    /**
     * Runs the checks in order; the first failure shows its toast and leaves pass false. The
     * account is lower-cased and trimmed and must have at least 6 characters, so "  AbCdEf "
     * becomes "abcdef" and passes, while "abc12" fails. The password is not trimmed, needs at
     * least 8 characters and may contain no space, so "pass word1" fails on the space. Only when
     * every input check passes does the network state decide the result. The cleaned values stay
     * in the account and password fields.
     */
    private boolean validateInput() {
        account = accountEdit.getText().toString().toLowerCase().trim();
        password = passwordEdit.getText().toString();
        boolean pass = false;
        if (TextUtils.isEmpty(account) || account.length() < 6) {
            Toast.makeText(activity, ResourcesUtil.getStringId("pd_sdk_error_login_account"), Toast.LENGTH_SHORT)
                    .show();
        } else if (TextUtils.isEmpty(password) || password.length() < 8) {
            Toast.makeText(activity, ResourcesUtil.getStringId("pd_sdk_error_login_Password"), Toast.LENGTH_SHORT)
                    .show();
        } else if (password.contains(" ")) {
            Toast.makeText(activity, ResourcesUtil.getStringId("pd_sdk_error_login_space"), Toast.LENGTH_SHORT)
                    .show();
        } else if (NetworkUtils.isNetworkAvailable(activity)) {
            pass = true;
        } else {
            Toast.makeText(activity, ResourcesUtil.getStringId("pd_sdk_error_common_net"), Toast.LENGTH_SHORT)
                    .show();
        }
        return pass;
    }

    private void doRegister() {
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked id against ids resolved by name. Back dismisses only this dialog,
        // while close finishes the whole host activity.
        int viewId = v.getId();
        if (viewId == ResourcesUtil.getViewId("pd_sdk_login_back_ImageButton")) {
            dismissAllowingStateLoss();
        } else if (viewId == ResourcesUtil.getViewId("pd_sdk_login_close_ImageButton")) {
            activity.finish();
        } else if (viewId == ResourcesUtil.getViewId("pd_sdk_regist_Button")) {
            if (validateInput()) {
                doRegister();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout lookup uses activity, which onAttach has already set before onCreateView
        // runs.
        View view = inflater.inflate(ResourcesUtil.getLayoutId("pd_sdk_dialog_regist", activity), container, false);
        bindViews(view);
        readArguments();
        setListeners();
        return view;
    }
}
