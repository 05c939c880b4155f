/*
 * Collects a name and ID number for a first real-name certification and reports the outcome
 * through PDReflectResult.callBackCertification with a result Bundle tagged certype "0".
 * onCreateView inflates the layout and then runs initViews, readArguments and bindListeners in
 * that order. After local validation, an adult ID is sent to
 * RealNameRequest.submitCertificateVerify. An underage ID is written into the argument Bundle with
 * aas_type "0", and the host activity changes to "PDSDKAdultnoticeFragment". A non-zero server
 * code is shown as a toast and not reported, so the dialog stays open for another try.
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
import android.widget.Toast;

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

public class RealNameCertificationDialog extends HideSystemUiDialogFragment implements
		OnEditorActionListener, OnClickListener {

	/**
	 * Captured in onAttach. It serves as context for the request, toasts and strings, and as the
	 * PDSDKMainActivity used to switch fragments.
	 */
	private Activity activity;
	private EditText nameEditText;
	private EditText cidEditText;
	private Button submitButton;
	private Button noSubmitButton;
	/**
	 * Taken from the "token" and "userid" arguments and sent unchanged with the verify request.
	 */
	private String token, userId;
	/**
	 * Refreshed from the text fields at each submit tap, before any check runs.
	 */
	private String name, cid;
	/**
	 * Shared by all instances because it is static. It holds the latest created view's arguments,
	 * and the underage branch adds the entered values to it before forwarding it.
	 */
	private static Bundle sArguments;
	private TextView helpView ,otherIdView ;


	/**
	 * The bundle passed in is the one built in bindListeners, so callbacks from this dialog carry
	 * certype "0".
	 */
	private void submitCertification(Bundle bundle) {
		
		// This event is logged on every call, before the request is sent.
		MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_first_underage_tips_confirm", "");
		RealNameRequest.submitCertificateVerify(activity, name, cid, token,
				userId, new Callback<JSONObject>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int arg0, JSONObject jsonObject) {
						PDLog.d("result :" + jsonObject.toString());
						try {
							// Logged with result 1 as soon as any response arrives, before its
							// code is checked.
							MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_realname_confirmresult", "{\"result\":\"1\"}");
							if (jsonObject.getInt("code") == 0) {
								String idcard = jsonObject.getString("idcard");
								String id_token = jsonObject
										.getString("id_token");
								// Success path: saves the certified flag, idcard and id_token to
								// the login info, reports success, then finishes the host
								// activity.
								SPUtils.updateLoginInfoSP(
										"pdsdk_logininfo_isRealName", "1");
								SPUtils.updateLoginInfoSP("pdsdk_logininfo_idcard",
										idcard);
								SPUtils.updateLoginInfoSP(
										"pdsdk_logininfo_id_token", id_token);
								// Clears a message that an earlier failed attempt may have left in
								// the reused Bundle.
								bundle.putString("errorMessage", "");
								PDReflectResult.callBackCertification(
										ResultCode.RESULT_CODE_SUCCESS, bundle);
								getActivity().finish();
								
							} else {
								// Non-zero code: the message is put in the Bundle and shown as a
								// toast, but no callback fires, so the user can correct the input
								// and resubmit.
								String msg=jsonObject.getString("msg");
								bundle.putString("errorMessage", msg);
								Toast.makeText(activity, msg,
									Toast.LENGTH_SHORT)
									.show();
							}

						} catch (Exception e) {
							// A response missing "code", or a success response missing "idcard" or
							// "id_token", makes getString or getInt throw and ends here as
							// RESULT_CODE_FAIL.
							e.printStackTrace();
							PDReflectResult.callBackCertification(
									ResultCode.RESULT_CODE_FAIL, bundle);
						}
					}

					@Override
					public void onFailed(int _code, String msg, Object _extra) {
						// The client failure code goes into the event's JSON. For example, _code
						// 500 produces {"result":"0","reason":"500"}.
						MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_realname_confirmresult", "{\"result\":\"0\",\"reason\":\""+_code+"\"}");
						PDReflectResult.callBackCertification(
								ResultCode.RESULT_CODE_FAIL, bundle);
					}
				});
	}

	/**
	 * The args are kept as fragment arguments for readArguments, and the main dialog style is set
	 * before display.
	 */
	public static RealNameCertificationDialog newInstance(Bundle args) {
		RealNameCertificationDialog f = new RealNameCertificationDialog();
		f.setArguments(args);
		f.setStyle(STYLE_NORMAL,
				ResourcesUtil.getStyleId("pd_sdk_main_dialog"));
		return f;
	}

	protected void initViews(View view) {
		nameEditText = (EditText) view
				.findViewById(ResourcesUtil
						.getViewId("pd_sdk_aas_certification_name_editText"));
		cidEditText = (EditText) view
				.findViewById(ResourcesUtil
						.getViewId("pd_sdk_aas_certification_cid_edit"));
		submitButton = (Button) view
				.findViewById(ResourcesUtil
						.getViewId("pd_sdk_aas_certification_submit_button"));
		noSubmitButton = (Button) view
				.findViewById(ResourcesUtil
						.getViewId("pd_sdk_aas_certification_nosubmit_button"));
		helpView = (TextView) view.findViewById(ResourcesUtil
				.getViewId("pd_sdk_help_iv"));
		
		String str_06 = activity.getString(ResourcesUtil.getStringId("pd_sdk_aas_certification_remind_message"));
		String mHintStr = activity.getString(ResourcesUtil.getStringId("pd_sdk_aas_certification_remind_message_hint"));
		otherIdView=(TextView)view.findViewById(ResourcesUtil.getViewId("pd_sdk_other_id_tv"));
		// The link span runs from the hint's index to index plus hint length. A hint of length 4
		// found at index 10 spans 10 to 14.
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
		// Needed so a tap on the span is delivered to the LinkSpan's click listener.
		otherIdView.setMovementMethod(LinkMovementMethod.getInstance());
		otherIdView.setText(spannableString);
	}

	/**
	 * Relies on the arguments set in newInstance and stores them in the static field for the
	 * underage hand-off.
	 */
	protected void readArguments() {
		sArguments = getArguments();
		token = sArguments.getString("token");
		userId = sArguments.getString("userid");
	}

	/**
	 * A single result Bundle for this view, captured by every listener, marks results with certype
	 * "0".
	 */
	protected void bindListeners() {
		final Bundle bundle = new Bundle();
		bundle.putString("certype", "0");
		noSubmitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving via the back button logs, reports RESULT_CODE_CANCEL and finishes the
				// host activity.
				MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_realname_backgame", "");
				PDReflectResult.callBackCertification(
						ResultCode.RESULT_CODE_CANCEL, bundle);
				getActivity().finish();
			}
		});

		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_realname_confirm", "");
				name = nameEditText.getText().toString();
				cid = cidEditText.getText().toString();
				// The name must be non-empty, and the ID must be non-empty and pass
				// InputValidator.isValidIdCard. Each failed check shows its own toast and stops.
				if (TextUtils.isEmpty(name)) {
					ToastUtils.showToast(activity,
							ResourcesUtil
									.getStringId("pd_sdk_aas_realname_certification_name_null"));
				} else if (TextUtils.isEmpty(cid) || !InputValidator.isValidIdCard(cid)) {
					ToastUtils.showToast(activity,
							ResourcesUtil
									.getStringId("pd_sdk_aas_realname_certification_cid_null"));
				} else if (AgeChecker.isAdult(cid)) {
					submitCertification(bundle);
				} else {
					// underage users get a notice before the data is submitted
					{
						// These keys are what UnderageNoticeDialog reads. aas_type "0" picks its
						// first-certification events and certype.
						sArguments.putString("aas_name", name);
						sArguments.putString("aas_id", cid);
						sArguments.putString("aas_type", "0");
						
						PDSDKMainActivity homeParent = (PDSDKMainActivity) activity;
						homeParent.changeDialogFragment(
								"PDSDKAdultnoticeFragment", sArguments);
					}

				}
			}
		});
		// Consuming KEYCODE_BACK by returning true keeps the back key from closing the dialog.
		// Other keys return false and keep default handling.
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
		
		// The help icon opens the "rnaHelp" web page through PDManager.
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
		// Must be set before onCreateView, which resolves the layout and strings through it.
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
				"pd_sdk_dialog_aas_certification", activity), container, false);
		// Runs after onAttach, because initViews reads activity. readArguments sets the token,
		// user id and static arguments that the submit path reads later.
		initViews(view);
		readArguments();
		bindListeners();
		MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_realname_page", "");
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {

		super.onResume();
		// Applies the fixed dialog width and height from dimension resources after each resume.
		int width = getResources().getDimensionPixelSize(
				ResourcesUtil.getDimenId("pd_sdk_dialog_layout_w"));
		int height = getResources().getDimensionPixelSize(
				ResourcesUtil.getDimenId("pd_sdk_dialog_layout_h"));
		getDialog().getWindow().setLayout(width, height);

	}
}
