/*
 * Lets a signed-in user change the password from a form dialog. onCreateView inflates the form,
 * bindViews finds the fields, initFromArguments copies the token, account id and user id from the
 * arguments, and bindListeners wires the buttons. The change button reads the three fields, checks
 * them locally, shows a loading dialog and sends the current and new password with the token and
 * user id through UserSettingsApi. On success it shows a toast and switches the host to the
 * user-center fragment with the same arguments; on failure it only hides the loading and shows the
 * message.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvanix.pd.UI.Base.HideSystemUiDialogFragment;
import api.account.ApiClient;
import api.account.UserSettingsApi;
import model.ApiResponse;
import auth.ResourcesUtil;
import auth.ToastUtils;
import com.obvanix.utils.LogUtils.PDLog;

public class ChangePasswordDialog extends HideSystemUiDialogFragment implements View.OnClickListener
{

    private Activity activity;
    private Bundle arguments;

    private ImageButton backButton;
    private TextView tipsTextView;
    private Button changePasswordButton;
    private Button retrievePasswordButton;

    private EditText nowPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private String nowPassword;
    private String newPassword;
    private String confirmPassword;

    /**
     * Set only when content_type is 1003; otherwise they stay null and are passed to the request
     * as null.
     */
    private String accountId;
    private String userId;
    private String token;


    /**
     * The arguments should carry content_type 1003 with token, account_id and userid.
     */
    public static ChangePasswordDialog newInstance(Bundle args) {
        ChangePasswordDialog fragment = new ChangePasswordDialog();
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyleId("pd_sdk_main_dialog"));

        return fragment;
    }

    protected void bindViews(View view) {
        backButton = (ImageButton) view.findViewById(ResourcesUtil.getViewId("pd_sdk_back_Button"));
        tipsTextView = (TextView) view.findViewById(ResourcesUtil.getViewId("pd_sdk_tips_TextView"));
        changePasswordButton = (Button) view.findViewById(ResourcesUtil.getViewId("pd_sdk_changepassword_Button"));
        retrievePasswordButton = (Button) view.findViewById(ResourcesUtil.getViewId("pd_sdk_Retrieve_Password_Button"));
        nowPasswordEdit = (EditText) view.findViewById(ResourcesUtil.getViewId("pd_sdk_now_password_EditText"));
        newPasswordEdit = (EditText) view.findViewById(ResourcesUtil.getViewId("pd_sdk_new_password_EditText"));
        confirmPasswordEdit = (EditText) view.findViewById(ResourcesUtil.getViewId("pd_sdk_confirm_password_EditText"));
    }

    /**
     * The retrieve button gets its listener and is then hidden, so that branch in onClick is
     * reached only if something shows the button again. The back key is consumed, so only the back
     * button closes the form.
     */
    protected void bindListeners() {
        backButton.setOnClickListener(this);
        changePasswordButton.setOnClickListener(this);
        retrievePasswordButton.setOnClickListener(this);

        retrievePasswordButton.setVisibility(View.GONE);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else

                    return false;
            }
        });
    }

    private void dismissDialog() {
        // Allowing state loss avoids an exception if the host has already saved its state.
        dismissAllowingStateLoss();
    }

    /**
     * Empty fields or a mismatched confirmation stop here before any request, and
     * confirmPassword is read but never sent.
     */
    private void submitPasswordChange() {
        nowPassword = nowPasswordEdit.getText().toString();
        newPassword = newPasswordEdit.getText().toString();
        confirmPassword = confirmPasswordEdit.getText().toString();
        // For example, new "abc" and confirmation "abd" return here without any message, and the
        // loading dialog never appears.
        if (nowPassword.isEmpty() || newPassword.isEmpty() || !newPassword.equals(confirmPassword)) {
            return;
        }

        ((PDSDKMainActivity)activity).showLoadingDialogWithMessage(
                (String) activity.getText(ResourcesUtil.getStringId("pd_sdk_msg_changepasswording")),
                new LoadingFragment.DismissListener() {
                    @Override
                    public void dismiss() {

                    }
                });


        // The argument order is current password, new password, token, user id.
        UserSettingsApi.changePassword(activity, nowPassword, newPassword, token, userId,  new ApiClient.Callback<ApiResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, ApiResponse response) {
                PDLog.i("change pass success");
                ((PDSDKMainActivity)activity).hideLoading();

                // Hides the loading, shows the success toast, then opens the user center with the
                // unchanged arguments.
                ToastUtils.show(activity, activity
                        .getString(ResourcesUtil
                                .getStringId("pd_sdk_Dialog_ChangePassword_Password_success")));
                ((PDSDKMainActivity)activity).changeDialogFragment("PDSDKUserCenterFragment", arguments);
            }

            @Override
            public void onFailed(int statusCode, String msg, Object data) {
                // On failure, it logs, hides the loading and shows the server message; the
                // fields stay filled.
                PDLog.e("change pass failed  " + statusCode + " "
                        + msg);
                ((PDSDKMainActivity)activity).hideLoading();
                // With a null message the user gets no feedback except the loading closing.
                if (msg != null) {
                    ToastUtils.show(activity, msg);
                }

            }
        });
    }

    private void closeActivity() {
        // Ends the whole host activity, not just this dialog.
        activity.finish();
    }

    private void openRetrievePassword() {
        ((PDSDKMainActivity)activity).changeDialogFragment("PDSDKRetrievePasswordFragment", arguments);
    }

    /**
     * The tips line is the string resource followed directly by the account id, for example the
     * title followed by "user01".
     */
    protected void initFromArguments() {
        arguments = getArguments();
        if (1003 == arguments.getInt("content_type")) {
            token = arguments.getString("token");
            accountId = arguments.getString("account_id");
            tipsTextView.setText(activity.getString(ResourcesUtil.getStringId("pd_sdk_Dialog_ChangePassword_account_tips_title")) + accountId);
            userId = arguments.getString("userid");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Ids are looked up by resource name on each click and compared to the clicked view's id.
        int id = view.getId();
        if (id == ResourcesUtil.getViewId("pd_sdk_back_Button")) {
            dismissDialog();
        } else if (id == ResourcesUtil.getViewId("pd_sdk_close_Button")) {
            closeActivity();
        } else if (id == ResourcesUtil.getViewId("pd_sdk_changepassword_Button")) {
            submitPasswordChange();
        } else if (id == ResourcesUtil.getViewId("pd_sdk_Retrieve_Password_Button")) {
            openRetrievePassword();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fields are bound before initFromArguments writes the tips text and before bindListeners
        // uses the buttons.
        View root = inflater.inflate(ResourcesUtil.getLayoutId("pd_sdk_dialog_changepassword_password", activity), container, false);
        bindViews(root);
        initFromArguments();
        bindListeners();
        return root;
    }

    @Override
    public void onDestroy() {
        // Drops the view and credential references when the fragment is destroyed.
        super.onDestroy();
        backButton = null;
        tipsTextView = null;
        changePasswordButton = null;
        retrievePasswordButton = null;
        nowPasswordEdit = null;
        confirmPasswordEdit = null;
        token = null;
        accountId = null;
        userId = null;
        nowPassword = null;
        newPassword = null;
        confirmPassword = null;

    }


    @Override
    public void onResume() {
        super.onResume();
        // Uses the full dialog size resources, not the small size the auto-login dialog uses.
        int width = getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_dialog_layout_w"));
        int height = getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(width, height);
    }

}
