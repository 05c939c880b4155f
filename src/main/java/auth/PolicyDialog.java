/*
 * Gates login on acceptance of the user agreement and privacy policy. checkPolicy stores the
 * activity and callback in the singleton and reports success at once if acceptance is already
 * recorded, either in the SDK info flag or in the SPUtils preference. Otherwise it builds a
 * non-cancelable dialog whose message contains two clickable phrases that open the agreement and
 * privacy pages in a web view. Accepting saves the preference so later checks skip the dialog; the
 * one-click login page writes the same preference from its checkbox.
 */
package auth;

import android.app.Activity;
import android.app.Dialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDPolicyCallback;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.utils.SPUtils;
import com.obvanix.utils.LogUtils.PDLog;

public class PolicyDialog {
    private static final PolicyDialog INSTANCE = new PolicyDialog();
    private Dialog dialog;
    private PDPolicyCallback policyCallback;
    private Activity activity;

    private PolicyDialog() {
    }

    //region dialog ui
    private void openUserAgreement() {
        PDManager.getInstance().callwebview(activity, "agreement");
    }

    private void setupPolicyText(TextView msgTV) {
        String all_msg = activity.getString(ResourcesUtil.getStringId("pd_sdk_Dialog_PolicyComfirmed_msg"));
        String msg1 = activity.getString(ResourcesUtil.getStringId("pd_sdk_Dialog_PolicyComfirmed_msg_agreement_Hinit"));
        String msg2 = activity.getString(ResourcesUtil.getStringId("pd_sdk_Dialog_PolicyComfirmed_msg_plolicy_hinit"));
        // The span bounds come from indexOf, so both hint strings must appear word for word in the
        // full message for the spans to land on them.
        int msg1StartIdx = all_msg.indexOf(msg1);
        int msg1EndIdx = msg1StartIdx + msg1.length();
        int msg2StartIdx = all_msg.indexOf(msg2);
        int msg2EndIdx = msg2StartIdx + msg2.length();
        SpannableString ss = new SpannableString(all_msg);
        LinkSpan clickableSpan1 = new LinkSpan(new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                PDLog.d("打开通用webvierw用户协议");
                openUserAgreement();
            }
        });

        ss.setSpan(clickableSpan1, msg1StartIdx, msg1EndIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        LinkSpan clickableSpan2 = new LinkSpan(new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                PDLog.d("打开通用webvierw隐私保护指引");
                openPrivacyPolicy();
            }
        });
        ss.setSpan(clickableSpan2, msg2StartIdx, msg2EndIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes touches on the text to the clickable spans; without it the
        // phrases would not respond.
        msgTV.setMovementMethod(LinkMovementMethod.getInstance());
        msgTV.setText(ss);

    }

    private void openPrivacyPolicy() {

        PDManager.getInstance().callwebview( activity, "privacy");
    }

    public static PolicyDialog getInstance() {
        return INSTANCE;
    }

    private void showDialog() {
        dialog = new Dialog(activity);
        // Copied into finals so the button listeners act on this dialog and callback even if a
        // later checkPolicy replaces the fields.
        final Dialog shownDialog = dialog;
        final PDPolicyCallback shownCallback = policyCallback;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = View.inflate(activity, ResourcesUtil.getLayoutId("pd_sdk_policyconfirm_dialog", activity), null);
        TextView dialog_policy_msg_tv = view.findViewById(ResourcesUtil.getViewId("pd_sdk_policy_msg_tv"));
        Button btn_cancel = view.findViewById(ResourcesUtil.getViewId("pd_sdk_btn_cancel"));
        Button btn_commit = view.findViewById(ResourcesUtil.getViewId("pd_sdk_btn_commit"));


        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shownDialog.dismiss();
                // Records acceptance before reporting success, so a later checkPolicy finds it and
                // calls back without showing the dialog.
                SPUtils.setPolicyCheckedSP(true);
                shownCallback.onSuccess("玩家允许隐私条例", "0");
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shownDialog.dismiss();
                PDLog.d("玩家不允许隐私条例!");
                shownCallback.onFailed("玩家不允许隐私条例!", "-1");
            }
        });

        // 设置可点击文字
        setupPolicyText(dialog_policy_msg_tv);
        dialog.setContentView(view);
        // Not cancelable, so back presses and outside taps do not close it; only the two buttons
        // end it, and each reports one result.
        dialog.setCancelable(false);

        dialog.show();
    }
    //endregion

    /**
     * 检查用户是否已接受隐私条例，未接受时弹出确认框
     * @param activity 要展示的activity
     * @param callback 检查的结果回调
     */
    public void checkPolicy(Activity activity, PDPolicyCallback callback) {
        this.activity = activity;
        this.policyCallback = callback;
        //检查是否已经同意protocol
        boolean policyChecked = PDManager.getInstance().getPdInfo().isPhoneAutoLoginPolicyChecked() || Boolean.TRUE.equals(SPUtils.getPolicyCheckedSP());
        PDLog.d("Policy_flag is ischecked :"+policyChecked);
        if(policyChecked){
            callback.onSuccess("没有开启隐私协议，直接调用登陆", "0");

        }else{
            showDialog();
        }
    }
}
