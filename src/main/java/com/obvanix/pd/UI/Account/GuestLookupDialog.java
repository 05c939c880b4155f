/*
 * Collects a user id and a recode from two text fields, checks them with InputValidator, and
 * submits them with AccountApi.checkIdCode to sign in to a guest account. A successful reply is
 * parsed into the static UserInfo fields, saved through LoginManager and reported through
 * PDReflectResult.callBackLogin, and then the host activity is finished. The host must be a
 * PDSDKMainActivity, because the loading overlay is shown and hidden through casts to it. onAttach
 * stores the activity before onCreateView uses it, and the views are found before listeners are
 * bound to them.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Base.HideSystemUiDialogFragment;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

import account.LoginManager;
import api.account.AccountApi;
import api.account.ApiClient;
import model.ApiResponse;
import auth.InputValidator;
import auth.ResourcesUtil;
import auth.UserInfo;

public class GuestLookupDialog extends HideSystemUiDialogFragment implements View.OnClickListener {

    /**
     * Set in onAttach and used for toasts, resources, the loading overlay and finishing, so every
     * use assumes the dialog is attached.
     */
    private Activity activity;
    private ImageView backButton;
    private EditText uidInput, recodeInput;
    private Button retrieveButton;

    public static GuestLookupDialog newInstance(Bundle args) {
        GuestLookupDialog fragment = new GuestLookupDialog();
        fragment.setArguments(args);
        fragment.setStyle(STYLE_NORMAL, ResourcesUtil.getStyleId("pd_sdk_main_dialog"));
        return fragment;
    }

    /**
     * Validation stops at the first bad field: an invalid uid shows only the uid tip even when the
     * recode is also bad. No request is sent until both checks pass.
     */
    private void loginWithGuestAccount() {
        final String uid = uidInput.getText().toString();
        final String recode = recodeInput.getText().toString();
        if (!InputValidator.isValidUid(uid)) {
            Toast.makeText(activity, ResourcesUtil.getStringId("pd_sdk_Dialog_look_account_error_tips_uid"), Toast.LENGTH_SHORT).show();
        } else if (!InputValidator.isValidRecode(recode)) {
            Toast.makeText(activity, ResourcesUtil.getStringId("pd_sdk_Dialog_look_account_error_tips_recode"), Toast.LENGTH_SHORT).show();
        } else {
            // Disabled so a second tap cannot start a parallel request; both callbacks enable it
            // again.
            retrieveButton.setEnabled(false);
            ((PDSDKMainActivity) activity).showLoadingDialogWithMessage((String) activity.getText(ResourcesUtil.getStringId("pd_sdk_msg_logining")), new LoadingFragment.DismissListener() {
                @Override
                public void dismiss() {
                }
            });
            // uid and recode are final so the callback can capture uid for the saved account name.
            AccountApi.checkIdCode(activity, uid, recode, new ApiClient.Callback<ApiResponse>() {
                @Override
                public void onSuccess(int code, ApiResponse data) {
                    PDLog.i("login success");
                    retrieveButton.setEnabled(true);
                    ((PDSDKMainActivity) activity).hideLoading();
                    handleLoginSuccess(uid, data.getData().toString());
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFailed(int code, String message, Object payload) {
                    // A failed check only logs and hides the loading overlay; no login result is
                    // reported, and the dialog stays open for another try.
                    retrieveButton.setEnabled(true);
                    PDLog.e("login failed  " + code + " " + message);
                    ((PDSDKMainActivity) activity).hideLoading();
                }
            });
        }
    }

    /**
     * org.json getString throws when a key is missing, so each required key must be present;
     * otherwise control jumps to the catch and a failure is reported.
     */
    private void handleLoginSuccess(String uid, String loginResultMsg) {
        try {
            JSONObject loginInfo = new JSONObject(loginResultMsg);
            Bundle bundle = new Bundle();
            String token = loginInfo.getString("token");
            String userid = loginInfo.getString("userid");

            UserInfo.idCard = loginInfo.getString("idcard");
            UserInfo.isRealName = loginInfo.getString("isRealName");
            UserInfo.create = loginInfo.getString("create");
            UserInfo.extraInfo = loginInfo.getString("");
            UserInfo.certificate = loginInfo.getString("certificate");
            UserInfo.extraData = loginInfo.getString("");
            UserInfo.idToken = loginInfo.getString("id_token");
            // millsec is optional; when it is absent, UserInfo.millsec keeps the value it held
            // before.
            if (loginInfo.has("millsec"))
                UserInfo.millsec = loginInfo.getString("millsec");
            bundle.putString("token", token);
            bundle.putString("userid", userid);
            // The entered uid is used as the account id, the nickname and the account name passed
            // to saveLogin.
            bundle.putString("account_id", uid);
            bundle.putString("nickname", uid + "");
            bundle.putString("account_type", "guest_acc_type");
            LoginManager.getInstance().saveLogin(uid + "", token, userid, "ACCOUNT", "guest_acc_type");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
            // Finishing the host activity also closes this dialog, and it happens only on the
            // success path.
            activity.finish();
        } catch (Exception e) {
            PDLog.e("");
            PDLog.e(e);
            Bundle bundle = new Bundle();
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
    }

    protected void initViews(View rootView) {
        backButton = (ImageView) rootView.findViewById(ResourcesUtil.getViewId("pd_sdk_login_guest_back"));
        uidInput = (EditText) rootView.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_guest_uid"));
        recodeInput = (EditText) rootView.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_guest_recode"));
        retrieveButton = (Button) rootView.findViewById(ResourcesUtil.getViewId("pd_sdk_dialog_user_retrieve"));
    }

    protected void initData() {

    }

    /**
     * Must run after initViews, because it uses the two buttons that initViews assigns.
     */
    protected void bindListeners() {
        backButton.setOnClickListener(this);
        retrieveButton.setOnClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Views are compared by identity with the stored fields, so only these two buttons trigger
        // an action.
        if (view == backButton) {
            dismissAllowingStateLoss();
        } else if (view == retrieveButton) {
            loginWithGuestAccount();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourcesUtil.getLayoutId("pd_sdk_dialog_user_look_account", activity), container, false);
        initViews(rootView);
        initData();
        bindListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The size is applied in onResume, after the dialog window exists; getDialog() is assumed
        // to be non-null here.
        int dialogLayoutW = getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_dialog_layout_w"));
        int dialogLayoutH = getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(dialogLayoutW, dialogLayoutH);
    }
}
