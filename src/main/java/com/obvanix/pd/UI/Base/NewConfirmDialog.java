/*
 * Shows a centered, fixed-size confirmation dialog with separate OK and cancel actions, each with
 * its own label and listener. The setters must run before the dialog is first shown, since
 * onCreate reads the stored text once to fill in or hide each button. Taps go through onClick,
 * which calls the matching listener and then dismisses the dialog. OK leaves the dialog open when
 * dismissOnOk is false.
 */
package com.obvanix.pd.UI.Base;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import auth.ResourcesUtil;

public class NewConfirmDialog extends AlertDialog implements View.OnClickListener {
    private TextView messageView;
    private Button cancelButton;
    private Button okButton;
    private OnOkListener okListener;
    private OnCancelListener cancelListener;
    /**
     * Empty by default, which keeps whatever text the layout's message view already has.
     */
    private String message = "";
    private String cancelText = null;
    private String okText = null;
    private boolean dismissOnOk = true;
    private Context context;
    public NewConfirmDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * A null or empty label hides the cancel button when the dialog is built. The listener may be
     * null, and it is then skipped on tap.
     */
    public void setCancelAction(String text,OnCancelListener l) {
        this.cancelText = text;
        this.cancelListener = l;
    }

    public void setOkAction(String text,OnOkListener l) {
        this.okText = text;
        this.okListener = l;
    }

    @Override
    public void onClick(View v) {
        if(v==okButton){
            if(okListener!=null) okListener.onOk(this);
            if(!dismissOnOk) return;
            dismiss();
        }else if(v==cancelButton){
            // The listener runs before dismiss, so it still sees the dialog open.
            if(cancelListener!=null) cancelListener.onCancel(this);
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId("pd_sdk_new_confirm_alert_dialog",context),null);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = context.getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_new_confirm_dialog_w"));
        params.height = context.getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_new_confirm_dialog_h"));
        getWindow().setAttributes(params);
        getWindow().setContentView(view);
        // Back presses and outside touches cannot close the dialog, so the user can close it only
        // through the buttons.
        setCancelable(false);

        messageView = findViewById(ResourcesUtil.getViewId("pd_sdk_alert_tips"));
        cancelButton = findViewById(ResourcesUtil.getViewId("pd_sdk_alert_btn_cancel"));
        okButton = findViewById(ResourcesUtil.getViewId("pd_sdk_alert_btn_ok"));
        if(!TextUtils.isEmpty(message)){
            messageView.setText(message);
        }
        if (!TextUtils.isEmpty(cancelText)){
            cancelButton.setText(cancelText);
        }else{
            cancelButton.setVisibility(View.GONE);
        }
        // Unlike ConfirmDialog, this layout has no divider to hide, so a missing label hides only
        // its own button.
        if(!TextUtils.isEmpty(okText)){
            okButton.setText(okText);
        }else{
            okButton.setVisibility(View.GONE);
        }
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public interface OnOkListener{
        void onOk(NewConfirmDialog dialog);
    }

    public interface OnCancelListener{
        void onCancel(NewConfirmDialog dialog);
    }
}
