/*
 * Shows a confirmation notice before a real-name identity submission and, on confirm, sends the
 * stored name and ID number to the certification service. Arguments passed to newInstance are read
 * into fields when the view is created, and then both buttons are wired. The back button only
 * closes the dialog. The confirm button starts the request and closes the dialog at once, so the
 * network callback runs after the dialog is gone. Results are reported through PDReflectResult
 * with a bundle carrying the certification type, and each step logs an analytics event whose name
 * depends on whether aas_type is "0".
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.account.NetworkCallbacks;
import com.obvanix.pd.account.RealNameApi;
import com.obvanix.pd.utils.ResourceUtils;
import com.obvanix.pd.utils.SPUtils;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

public class AdultNoticeDialog extends BaseDialogFragment implements
        View.OnClickListener, TextView.OnEditorActionListener {

    private Activity activity;
    private Button noSubmitButton;
    private Button submitButton;

    private String token;
    private String userId;
    private String aasId;
    private String aasName;
    private String aasType;

    /**
     * Static, so it is shared by every instance and holds the bundle of whichever dialog most
     * recently ran readArguments.
     */
    private static Bundle arguments;

    /**
     * 提交身份证信息
     */
    private void submitCertification(final Bundle callbackBundle) {

        // Sends name, ID number, token and user id. The callback captures callbackBundle and
        // activity, so it still reports after the dialog has been dismissed.
        RealNameApi.submitRealNameAlt(activity, aasName, aasId, token, userId, new NetworkCallbacks.ResultCallback<JSONObject>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                PDLog.d("result :" + result.toString());
                try {
                    // An aas_type of "0" picks the first-time event names and any other value
                    // picks the change-type names. The event is logged with result 1 as soon as
                    // the request returns, before the response code is checked.
                    if (aasType.equals("0")) {
                        MBILogManager.printGameEventLog(
                                MBIServiceManager.getContext(),
                                "LAR_realname_confirmresult", "{\"result\":\"1\"}");
                    } else {
                        MBILogManager.printGameEventLog(
                                MBIServiceManager.getContext(),
                                "LAR_underage_realname_confirmresult",
                                "{\"result\":\"1\"}");
                    }
                    // getInt and getString throw JSONException when a key is absent, which lands
                    // in the catch below and reports failure.
                    int code = result.getInt("code");// code = 0 认证成功
                    if (code == 0) {
                        String message = result.getString("idcard");
                        String idToken = result.getString("id_token");
                        // Saved login info marks the user as certified and keeps the returned ID
                        // card value and id_token.
                        SPUtils.updateLoginInfoSP("pdsdk_logininfo_isRealName", "1");
                        SPUtils.updateLoginInfoSP("pdsdk_logininfo_idcard", message);
                        SPUtils.updateLoginInfoSP("pdsdk_logininfo_id_token", idToken);
                        PDReflectResult.callBackCertification(ResultCode.RESULT_CODE_SUCCESS, callbackBundle);
                        // The host activity is finished only on success; on any failure it is left
                        // open.
                        if (activity != null) {
                            activity.finish();
                        }
                    } else {
                        String message = result.getString("msg");//msg:错误信息
                        // The server message is passed back under errorMessage alongside certype.
                        callbackBundle.putString("errorMessage", message);
                        PDReflectResult.callBackCertification(ResultCode.RESULT_CODE_FAIL, callbackBundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On a parse error the bundle carries only certype, with no errorMessage.
                    PDReflectResult.callBackCertification(ResultCode.RESULT_CODE_FAIL, callbackBundle);
                }

            }

            @Override
            public void onFailed(int errorCode, String message, Object error) {
                // Example: with aas_type "0" and errorCode 500, this logs
                // LAR_realname_confirmresult with {"result":"0","reason":"500"}.
                if (aasType.equals("0")) {
                    MBILogManager.printGameEventLog(
                            MBIServiceManager.getContext(),
                            "LAR_realname_confirmresult",
                            "{\"result\":\"0\",\"reason\":\"" + errorCode + "\"}");
                } else {
                    MBILogManager.printGameEventLog(
                            MBIServiceManager.getContext(),
                            "LAR_underage_realname_confirmresult",
                            "{\"result\":\"0\",\"reason\":\"" + errorCode + "\"}");
                }
                PDReflectResult.callBackCertification(ResultCode.RESULT_CODE_FAIL, callbackBundle);
            }

        });
    }

    /**
     * Builds the fragment with the given arguments and the pd_sdk_main_dialog theme, which is
     * looked up by name at runtime.
     */
    public static AdultNoticeDialog newInstance(Bundle arguments2) {
        AdultNoticeDialog fragment = new AdultNoticeDialog();
        fragment.setArguments(arguments2);

        int style = STYLE_NORMAL;
        int theme = ResourceUtils.getStyleId("pd_sdk_main_dialog");
        fragment.setStyle(style, theme);
        return fragment;
    }

    protected void readArguments() {
        // Must run before bindListeners, which copies aasType into the callback bundle and
        // branches on it in both click handlers.
        arguments = getArguments();

        token = arguments.getString("token");
        userId = arguments.getString("userid");
        aasId = arguments.getString("aas_id");
        aasName = arguments.getString("aas_name");
        aasType = arguments.getString("aas_type");
    }

    protected void bindViews(View mainView) {

        // View ids are resolved by name through the activity's resources, so activity must already
        // have been set by onAttach.
        noSubmitButton = (Button) mainView.findViewById(activity.getResources().getIdentifier("pd_sdk_aas_certification_nosubmit_button", "id", activity.getPackageName()));
        submitButton = (Button) mainView.findViewById(activity.getResources().getIdentifier("pd_sdk_aas_certification_submit_button", "id", activity.getPackageName()));


    }

    protected void bindListeners() {
        //回调bundle参数
        final Bundle callbackBundle = new Bundle();
        // Every result reported from this dialog carries the aas_type value under certype.
        callbackBundle.putString("certype", aasType);

        noSubmitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (aasType.equals("0")) {
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_first_underage_tips_bk", "");
                } else {
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_change_underage_tips_bk", "");
                }
                PDLog.d("返回重新输入");
                // Closes without submitting. dismissAllowingStateLoss does not throw if the
                // activity state has already been saved.
                AdultNoticeDialog.this.dismissAllowingStateLoss();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PDLog.d("确认输入");
                if (aasType.equals("0")) {
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_first_underage_tips_confirm", "");
                } else {
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_change_underage_tips_confirm", "");
                }
                // The request is started before the dismiss, and its callback does not touch the
                // dialog's views.
                submitCertification(callbackBundle);
                AdultNoticeDialog.this.dismissAllowingStateLoss();

            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(ResourceUtils.getLayoutId("pd_sdk_dialog_adualt_notice_layout", activity), container, false);
        // Order matters: bindViews needs the activity from onAttach, and readArguments must run
        // before bindListeners and before the tips event below, both of which read aasType.
        bindViews(mainView);
        readArguments();
        bindListeners();

        if (aasType.equals("0")) {
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_first_underage_tips", "");
        } else {
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_change_underage_tips", "");
        }
        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();


        int layoutWidth = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_w"));
        int layoutHeight = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_h"));
        // Sizes the window on every resume from dimension resources, replacing the size the window
        // had before.
        getDialog().getWindow().setLayout(layoutWidth, layoutHeight);
    }

    @Override
    public boolean onEditorAction(TextView editText, int id, KeyEvent keyEvent) {

        // Returning false leaves the editor action unconsumed, so default handling still applies.
        return false;
    }

    @Override
    public void onClick(View v) {

    }
}
