/*
 * Shows a centered, fixed-size confirmation dialog whose layout, dimensions and view ids are
 * looked up by name through ResourcesUtil. Callers set the message, the OK text and the OK
 * listener before the dialog is first shown, because onCreate reads those fields once when it
 * builds the views. A tap on OK runs the listener and then dismisses the dialog, while a tap on
 * cancel only dismisses it. A button whose text is null or empty is hidden, along with the divider
 * between the buttons.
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

public class ConfirmDialog extends AlertDialog implements View.OnClickListener {
    private TextView messageView;
    private Button cancelButton;
    private Button okButton;
    private View divider;
    private OnOkListener listener;
    /**
     * Defaults to empty, which leaves the layout's own message text in place.
     */
    private String message = "";
    private String cancelText = null;
    private String okText = null;
    private boolean cancelable = true;
    private Context context;
    public ConfirmDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOkButton(String text,OnOkListener l) {
        this.okText = text;
        this.listener = l;
    }

    @Override
    public void onClick(View v) {
        if(v==okButton){
            if(listener!=null) listener.onOk(this);
            if(!cancelable) return;
            dismiss();
        }else if(v==cancelButton){
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId("pd_sdk_confirm_alert_dialog",context),null);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // Width and height come from dimension resources, so the window has a fixed size instead
        // of wrapping its content.
        params.width = context.getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_confirm_dialog_w"));
        params.height = context.getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("pd_sdk_confirm_dialog_h"));
        getWindow().setAttributes(params);
        getWindow().setContentView(view);
        // Back presses and outside touches cannot close the dialog, so the user closes it through
        // the buttons.
        setCancelable(false);
        messageView = findViewById(ResourcesUtil.getViewId("pd_sdk_alert_tips"));
        cancelButton = findViewById(ResourcesUtil.getViewId("pd_sdk_alert_btn_cancel"));
        okButton = findViewById(ResourcesUtil.getViewId("pd_sdk_alert_btn_ok"));
        divider = findViewById(ResourcesUtil.getViewId("pd_sdk_alert_btn_line"));
        if(!TextUtils.isEmpty(message)){
            messageView.setText(message);
        }
        // A missing label on either button also hides the divider, so a lone button has no
        // separating line.
        if (!TextUtils.isEmpty(cancelText)){
            cancelButton.setText(cancelText);
        }else{
            cancelButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(okText)){
            okButton.setText(okText);
        }else{
            okButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        // Both buttons share this dialog as their click handler, and onClick tells them apart by
        // identity.
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public interface OnOkListener{
        void onOk(ConfirmDialog dialog);
    }
}
