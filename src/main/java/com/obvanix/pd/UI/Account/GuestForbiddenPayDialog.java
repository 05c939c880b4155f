/*
 * Shows a two-button dialog in the host activity that either sends the user to the user center or
 * cancels the payment that was waiting. Leaving the dialog by commit, cancel or the back key
 * always dismisses it and finishes the attached activity. Cancel and back also report a cancel
 * result through PDReflectResult.callBackPay. onAttach must run before onCreateView, because
 * inflation and every handler use the stored activity. onCreateView binds views before listeners
 * so the buttons exist when the listeners are set.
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
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.HideSystemUiDialogFragment;

import auth.ResourcesUtil;

public class GuestForbiddenPayDialog extends HideSystemUiDialogFragment
        implements TextView.OnEditorActionListener, View.OnClickListener{
	private Activity activity;
	private Bundle arguments;
	
	private Button commitButton;
	private Button cancelButton;
	
	private boolean pending=false;
	
	/**
	 * Builds the fragment with its arguments and the SDK dialog style, so the style is in place
	 * before the dialog is created.
	 */
	public static GuestForbiddenPayDialog newInstance(Bundle args){
		GuestForbiddenPayDialog dialog = new GuestForbiddenPayDialog();
		dialog.setArguments(args);
		dialog.setStyle(STYLE_NORMAL,
                ResourcesUtil.getStyleId("pd_sdk_main_dialog"));
		return dialog;
	}

	protected void readArguments() {
		arguments = getArguments();
	}
	
	protected void bindViews(View contentView) {
		commitButton = (Button)contentView.findViewById(ResourcesUtil.getViewId("pd_sdk_guest_commit"));
		cancelButton = (Button)contentView.findViewById(ResourcesUtil.getViewId("pd_sdk_guest_cancel"));
	}

	protected void bindListeners() {
		commitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		// Treats the back key like cancel so the payment caller gets a cancel result. Returning
		// true for back consumes the key, so the default dialog cancel does not also run.
		this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				boolean back=false;
				if(arg1==KeyEvent.KEYCODE_BACK){
				PDReflectResult.callBackPay(ResultCode.RESULT_CODE_CANCEL);
				GuestForbiddenPayDialog.this.dismissAllowingStateLoss();
				GuestForbiddenPayDialog.this.activity.finish();
				back=true;
				}
				return back;
			}
		});
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Commit opens the user center through the stored activity before finishing it, and sends
		// no pay callback on this path.
		if(v==commitButton){
			PDManager.getInstance().usercenter(activity);
			this.dismissAllowingStateLoss();
			activity.finish();
		}
		if(v==cancelButton){
			PDReflectResult.callBackPay(ResultCode.RESULT_CODE_CANCEL);
			this.dismissAllowingStateLoss();
			activity.finish();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			View view = inflater.inflate(ResourcesUtil.getLayoutId("pd_sdk_dialog_user_guest_forbiddenpay",activity), container, false);

			bindViews(view);
			readArguments();
			bindListeners();
			
			return view;
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		int w = getResources().getDimensionPixelSize(
				ResourcesUtil.getDimenId("pd_sdk_dialog_layout_w"));
		
		int h = getResources().getDimensionPixelSize(
				ResourcesUtil.getDimenId("pd_sdk_dialog_layout_h"));
		
		// Applied on each resume, so the dialog window takes the fixed pd_sdk_dialog_layout_w/h
		// size instead of its default layout.
		getDialog().getWindow().setLayout(w, h);
	}
}
