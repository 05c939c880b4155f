/*
 * Collects a name and ID number to update an account's real-name certification, and reports the
 * outcome through PDReflectResult.callBackCertification with a result Bundle tagged certype "1".
 * onCreateView inflates the layout and then runs initViews, readArguments and bindListeners in
 * that order. Input is checked on the device first. An ID that AgeChecker.isAdult accepts goes
 * straight to RealNameRequest.submitCertificateUpdate. Otherwise the entered values are written
 * into the argument Bundle, and the host activity, cast to PDSDKMainActivity, is asked to change
 * to "PDSDKAdultnoticeFragment". On server success the certification fields are saved through
 * SPUtils and the host activity is finished.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.HideSystemUiDialogFragment;
import api.account.ApiClient.Callback;
import api.account.RealNameRequest;
import auth.AgeChecker;
import auth.InputValidator;
import auth.LinkSpan;
import auth.ResourcesUtil;
import auth.ToastUtils;
import com.obvanix.pd.utils.SPUtils;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

public class ChangeCertificationDialog extends HideSystemUiDialogFragment implements
		OnEditorActionListener, OnClickListener {

	/**
	 * Set in onAttach. It is the context for requests, strings and toasts, and it is cast to
	 * PDSDKMainActivity in the underage branch.
	 */
	private Activity activity;
	private EditText nameEditText;
	private EditText cidEditText;
	private Button submitButton;
	private Button noSubmitButton;
	/**
	 * Read from the arguments under "token" and "userid" and passed as they are to the update
	 * request.
	 */
	private String token, userId;
	/**
	 * Copied from the two text fields on each submit tap, before validation, so the request always
	 * carries the values of the latest tap.
	 */
	private String name, cid;
	/**
	 * Static, so every instance of this class shares it and it holds the arguments of the most
	 * recently created view. The underage branch adds aas_name, aas_id and aas_type to this same
	 * Bundle before handing it on.
	 */
	private static Bundle sArguments;
	private TextView helpView ,otherIdView ;


	/**
	 * Sends name, cid, token and userId to the update call. The bundle is the single one built in
	 * bindListeners, so each result it reports carries certype "1".
	 */
	private void submitChangeCertification(Bundle bundle) {
		RealNameRequest.submitCertificateUpdate(activity, name, cid, token,
				userId, new Callback<JSONObject>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int arg0, JSONObject jsonObject) {
						PDLog.i("certification success");
						try {

							// A code of 0 means success, and then "idcard" and "id_token" must be
							// present. JSONObject.getString throws when a key is missing, which
							// sends control to the catch below.
							if (jsonObject.getInt("code") == 0) {
								String idcard = jsonObject.getString("idcard");
								String id_token = jsonObject
										.getString("id_token");
								// Marks the stored login info as certified and saves the returned
								// idcard and id_token, so later reads of the login info see the
								// new state.
								SPUtils.updateLoginInfoSP(
										"pdsdk_logininfo_isRealName", "1");
								SPUtils.updateLoginInfoSP("pdsdk_logininfo_idcard",
										idcard);
								SPUtils.updateLoginInfoSP(
										"pdsdk_logininfo_id_token", id_token);
								// The same Bundle is reused across taps, so a server message left
								// by an earlier failed attempt is cleared before the success
								// callback.
								bundle.putString("errorMessage", "");
								PDReflectResult.callBackCertification(
										ResultCode.RESULT_CODE_SUCCESS, bundle);
								getActivity().finish();

							} else {
								// Non-zero code: the server's msg is forwarded as errorMessage,
								// and the dialog stays open so the user can edit the fields and
								// tap again.
								String msg=jsonObject.getString("msg");
								bundle.putString("errorMessage", msg);
								PDReflectResult.callBackCertification(
										ResultCode.RESULT_CODE_FAIL, bundle);
							}

						} catch (Exception e) {
							// Parsing errors land here, for example a response without "code".
							// Failure is reported with whatever errorMessage the Bundle already
							// holds.
							e.printStackTrace();
							PDReflectResult.callBackCertification(
									ResultCode.RESULT_CODE_FAIL, bundle);
						}
					}

					@Override
					public void onFailed(int _code, String msg, Object _extra) {
						// Request failure is reported as RESULT_CODE_FAIL with the shared Bundle
						// as it stands. The client's code and message are not added to it.
						PDReflectResult.callBackCertification(
								ResultCode.RESULT_CODE_FAIL, bundle);

					}
				});
	}

	/**
	 * The args become the fragment arguments that readArguments reads later, and the main dialog
	 * style is applied before the dialog is shown.
	 */
	public static ChangeCertificationDialog newInstance(Bundle args) {
		ChangeCertificationDialog f = new ChangeCertificationDialog();
		f.setArguments(args);
		f.setStyle(STYLE_NORMAL,
				ResourcesUtil.getStyleId("pd_sdk_main_dialog"));
		return f;
	}

	protected void initViews(View view) {
		nameEditText = (EditText) view
				.findViewById(ResourcesUtil
						.getViewId("pd_sdk_aas_changecertification_name_editText"));
		cidEditText = (EditText) view
				.findViewById(ResourcesUtil
						.getViewId("pd_sdk_aas_changecertification_cid_edit"));
		submitButton = (Button) view
				.findViewById(ResourcesUtil
						.getViewId("pd_sdk_aas_changecertification_submit_button"));
		noSubmitButton = (Button) view
				.findViewById(ResourcesUtil
						.getViewId("pd_sdk_aas_changecertification_nosubmit_button"));
		helpView = (TextView) view.findViewById(ResourcesUtil
				.getViewId("pd_sdk_help_iv"));
		
		String str_06 = activity.getString(ResourcesUtil.getStringId("pd_sdk_aas_certification_remind_message"));
		String mHintStr = activity.getString(ResourcesUtil.getStringId("pd_sdk_aas_certification_remind_message_hint"));
		otherIdView=(TextView)view.findViewById(ResourcesUtil.getViewId("pd_sdk_other_id_tv"));
		// The span covers the hint substring inside the full reminder text. For example, a
		// 20-character message holding a 5-character hint at index 12 gives start 12 and end 17.
		int start=str_06.indexOf(mHintStr);
		int end=start+mHintStr.length();
		SpannableString spannableString = new SpannableString(str_06);
		// the hint part of the message opens the other-certificate page
		spannableString.setSpan(new LinkSpan(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PDManager.getInstance().callwebview(activity, "otherCertificate");
			}
		}), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// LinkMovementMethod lets a tap on the span reach the LinkSpan listener. With a plain
		// TextView the text would not respond to taps.
		otherIdView.setMovementMethod(LinkMovementMethod.getInstance());
		otherIdView.setText(spannableString);
	}

	/**
	 * Needs the arguments set by newInstance. It also keeps the Bundle in the static field so the
	 * underage branch can extend and forward it.
	 */
	protected void readArguments() {
		sArguments = getArguments();
		token = sArguments.getString("token");
		userId = sArguments.getString("userid");
	}

	/**
	 * One result Bundle per created view, shared by every listener below, so all reported results
	 * from this dialog carry certype "1".
	 */
	protected void bindListeners() {
		final Bundle bundle = new Bundle();
		bundle.putString("certype", "1");
		noSubmitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Back-to-game path: log, report RESULT_CODE_CANCEL, then finish the host
				// activity.
				MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_underage_realname_backgame", "");
				PDReflectResult.callBackCertification(
						ResultCode.RESULT_CODE_CANCEL, bundle);
				getActivity().finish();
			}
		});

		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_underage_realname_confirm", "");
				name = nameEditText.getText().toString();
				cid = cidEditText.getText().toString();
				// The checks run in order: empty name first, then an empty ID or one that
				// InputValidator rejects. Each failure shows a toast and stops, so only valid
				// input reaches the age check.
				if (TextUtils.isEmpty(name)) {
					ToastUtils.showToast(activity,
							ResourcesUtil
									.getStringId("pd_sdk_aas_realname_certification_name_null"));
				} else if (TextUtils.isEmpty(cid) || !InputValidator.isValidIdCard(cid)) {
					ToastUtils.showToast(activity,
							ResourcesUtil
									.getStringId("pd_sdk_aas_realname_certification_cid_null"));
				} 
				else if (AgeChecker.isAdult(cid)) {
					submitChangeCertification(bundle);
				} else {
					// underage users get a notice before the data is submitted
					{
						// UnderageNoticeDialog reads name, ID and type back from these keys. Type
						// "1" selects its change-certification event names and certype.
						sArguments.putString("aas_name", name);
						sArguments.putString("aas_id", cid);
						sArguments.putString("aas_type", "1");
						
						PDSDKMainActivity homeParent = (PDSDKMainActivity) activity;
						homeParent.changeDialogFragment(
								"PDSDKAdultnoticeFragment", sArguments);
					}
				}
			}
		});
		// Returning true for KEYCODE_BACK consumes the key, so the back key does not dismiss the
		// dialog. Every other key returns false and keeps its default handling.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false; // 默认返回 false
				}

			}
		});
		
		// The help icon opens the web page keyed "rnaHelp" through PDManager.
		helpView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PDManager.getInstance().callwebview(activity, "rnaHelp");
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored before onCreateView runs, which needs it to resolve the layout and the reminder
		// strings.
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning false leaves editor actions to their default handling.
		return false;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(
				"pd_sdk_dialog_aas_changecertification", activity), container, false);
		// initViews needs activity from onAttach. readArguments fills token, userId and
		// sArguments, which the submit listener reads when tapped.
		initViews(view);
		readArguments();
		bindListeners();
		MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_underage_realname_page", "");
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {

		super.onResume();
		// The window size is taken from dimension resources on every resume, once the dialog's
		// window exists.
		int width = getResources().getDimensionPixelSize(
				ResourcesUtil.getDimenId("pd_sdk_dialog_layout_w"));
		int height = getResources().getDimensionPixelSize(
				ResourcesUtil.getDimenId("pd_sdk_dialog_layout_h"));
		getDialog().getWindow().setLayout(width, height);
	}
}
