/*
 * Asks the signed-in user to confirm or cancel a QR code login, showing the nickname stored
 * through SPUtils. The back key is swallowed, so the dialog closes only through its two buttons.
 * Confirm calls PdQrcode.PdhandleqrcodeLogin. Cancel reports RESULT_CODE_CANCEL with an empty
 * Bundle through PDReflectResult. Either way the dialog is dismissed and the host activity
 * finished.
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
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Base.HideSystemUiDialogFragment;
import com.obvanix.pd.qrcode.PdQrcode;
import com.obvanix.pd.utils.SPUtils;
import com.obvanix.utils.LogUtils.PDLog;

import auth.InputValidator;
import auth.ResourcesUtil;

/**
 * 扫描二维码登录确认窗口
 *
 */
public class QrCodeConfirmDialog extends HideSystemUiDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {
    /**
     * Attaches the caller's Bundle and applies the shared dialog style before the dialog is
     * created.
     */
    public static QrCodeConfirmDialog newInstance(Bundle bundle) {
        QrCodeConfirmDialog f = new QrCodeConfirmDialog();
        f.setArguments(bundle);
        f.setStyle(STYLE_NORMAL, ResourcesUtil.getStyleId("pd_sdk_main_dialog"));
        return f;
    }

    private Activity activity;
    private Bundle bundle;

    private TextView username;
    private Button negtiveButton;
    private Button positiveButton;
    private String nickname;

    private boolean isOK = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayoutId("pd_sdk_dialog_qrcode_login_confirm", activity), container, false);
        bindViews(view);
        readArguments();
        setListeners();
        return view;
    }

    protected void bindViews(View view) {
        username = (TextView) view.findViewById(ResourcesUtil.getViewId("pd_sdk_qrcode_confirm_username_tv"));
        // Reads the nickname while binding and shows it in the formatted form returned by
        // InputValidator.formatNickname.
        nickname = SPUtils.getUserInfoSP("nickname");
        username.setText(InputValidator.formatNickname(nickname));
        positiveButton = (Button) view.findViewById(ResourcesUtil.getViewId("pd_sdk_qrcode_confirm_ok"));
        negtiveButton = (Button) view.findViewById(ResourcesUtil.getViewId("pd_sdk_qrcode_confirm_canel"));
    }

    protected void readArguments() {
        bundle = getArguments();
    }

    protected void setListeners() {
        positiveButton.setOnClickListener(this);
        negtiveButton.setOnClickListener(this);
        // getDialog() is already available here, because a DialogFragment creates its dialog
        // before onCreateView.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes both the down and up events of the back key, so it
                // cannot close the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        int dialogWidth = getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_dialog_layout_w"));
        int dialogHeight = getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_dialog_layout_h"));
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the editor action to its default handling.
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Two separate if checks; the clicked view can match at most one of the buttons.
        if (v == positiveButton) {
            PdQrcode.PdhandleqrcodeLogin();
            dismissAllowingStateLoss();
            // Finishing the host after dismissing means confirming ends the whole screen rather
            // than just this dialog.
            activity.finish();
        }
        if (v == negtiveButton) {
            PDLog.d("user cancel qrcode confirm");
            // Reports the cancellation through PDReflectResult with an empty Bundle before closing
            // the dialog and finishing the host.
            PDReflectResult.callBackQrCodeLogin(ResultCode.RESULT_CODE_CANCEL, new Bundle());
            dismissAllowingStateLoss();
            activity.finish();
        }
    }
}
