/*
 * Shows an underage notice before an already-validated name and ID are submitted. It reads
 * everything it needs from the arguments the certification dialogs prepared: aas_id, aas_name, and
 * aas_type, which is "0" from RealNameCertificationDialog and "1" from ChangeCertificationDialog.
 * certType selects which analytics events are logged and becomes the certype of the result Bundle.
 * Confirming sends RealNameRequest.submitCertificateVerify and dismisses the dialog at once, so
 * the response callback may run after dismissal. On success it saves the certification to the
 * login info, reports success and finishes the activity captured in onAttach.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Base.HideSystemUiDialogFragment;
import api.account.ApiClient.Callback;
import api.account.RealNameRequest;
import auth.ResourcesUtil;
import com.obvanix.pd.utils.SPUtils;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

public class UnderageNoticeDialog extends HideSystemUiDialogFragment implements
		OnEditorActionListener, OnClickListener {

	/**
	 * Captured in onAttach and used after dismissal too: the response callback finishes it only
	 * when it is not null.
	 */
	private Activity activity;
	private Button noSubmitButton;
	private Button submitButton;
	private String token, userId;
	/**
	 * Not typed here. Both come from the aas_name and aas_id arguments that the previous dialog
	 * filled in.
	 */
	private String name, cid;
	/**
	 * "0" or "1" as written by the previous dialog. It drives every event-name choice below and
	 * the certype of the result Bundle.
	 */
	private String certType;
	
	private static Bundle sArguments;

	/**
	 * Both certType values use the verify call here. The bundle is the one from bindListeners,
	 * whose certype equals certType.
	 */
	private void submitCertification(Bundle bundle) {
			
		RealNameRequest.submitCertificateVerify(activity, name, cid, token,
				userId, new Callback<JSONObject>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int arg0, JSONObject jsonObject) {
						PDLog.d("result :" + jsonObject.toString());
						try {		
							// The result-1 event is logged before code is checked, under a name
							// chosen by certType.
							if(certType.equals("0"))
							{
								MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_realname_confirmresult", "{\"result\":\"1\"}");
							}
							else
							{
								MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_underage_realname_confirmresult", "{\"result\":\"1\"}");
							}
							// Code 0 leads to saving the certified flag, idcard and id_token. A
							// missing key throws and is reported as RESULT_CODE_FAIL by the catch.
							if (jsonObject.getInt("code") == 0) {
								String idcard = jsonObject.getString("idcard");
								String id_token = jsonObject
										.getString("id_token");
								SPUtils.updateLoginInfoSP(
										"pdsdk_logininfo_isRealName", "1");
								SPUtils.updateLoginInfoSP("pdsdk_logininfo_idcard",
										idcard);
								SPUtils.updateLoginInfoSP(
										"pdsdk_logininfo_id_token", id_token);
								PDReflectResult.callBackCertification(
										ResultCode.RESULT_CODE_SUCCESS, bundle);
								if (activity != null) {
									activity.finish();
								}
							} else {	
								// A non-zero code is reported as RESULT_CODE_FAIL with the
								// server's msg as errorMessage, since this dialog is already gone.
								String msg=jsonObject.getString("msg");
								bundle.putString("errorMessage", msg);
								PDReflectResult.callBackCertification(
										ResultCode.RESULT_CODE_FAIL, bundle);
							}

						} catch (Exception e) {
							e.printStackTrace();
							PDReflectResult.callBackCertification(
									ResultCode.RESULT_CODE_FAIL, bundle);
						}
					}

					@Override
					public void onFailed(int _code, String msg, Object _extra) {
						// The failure event embeds the client code. For example, _code 404 gives
						// {"result":"0","reason":"404"}.
						if(certType.equals("0"))
						{
							MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_realname_confirmresult", "{\"result\":\"0\",\"reason\":\""+_code+"\"}");
						}
						else
						{
							MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_underage_realname_confirmresult", "{\"result\":\"0\",\"reason\":\""+_code+"\"}");
						}
						PDReflectResult.callBackCertification(
								ResultCode.RESULT_CODE_FAIL, bundle);
					}
				});
	}

	/**
	 * The args become the fragment arguments read in readArguments, and the shared main dialog
	 * style is applied.
	 */
	public static UnderageNoticeDialog newInstance(Bundle args) {
		UnderageNoticeDialog f = new UnderageNoticeDialog();
		f.setArguments(args);
		f.setStyle(STYLE_NORMAL,
				ResourcesUtil.getStyleId("pd_sdk_main_dialog"));
		return f;
	}

	protected void initViews(View view) {
		// Ids are resolved by name through getIdentifier in the host package. The layout must
		// define these two button ids.
		noSubmitButton = (Button) view.findViewById(activity.getResources()
				.getIdentifier("pd_sdk_aas_certification_nosubmit_button",
						"id", activity.getPackageName()));
		submitButton = (Button) view.findViewById(activity.getResources()
				.getIdentifier("pd_sdk_aas_certification_submit_button", "id",
						activity.getPackageName()));
	}

	protected void readArguments() {
		// Must run before bindListeners, which copies certType into the result Bundle and compares
		// it in every listener.
		sArguments = getArguments();
		token = sArguments.getString("token");
		userId = sArguments.getString("userid");
		cid = sArguments.getString("aas_id");
		name = sArguments.getString("aas_name");
		certType=sArguments.getString("aas_type");
	}

	protected void bindListeners() {
		final Bundle bundle = new Bundle();		
		bundle.putString("certype", certType);
		// Going back only dismisses this notice, without reporting any result, so the earlier
		// certification dialog remains for re-entry.
		noSubmitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(certType.equals("0"))
				{
					MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_first_underage_tips_bk", "");
				}
				else
				{
					MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_change_underage_tips_bk", "");
				}
				PDLog.d("返回重新输入");
				dismissAllowingStateLoss();
			}
		});

		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PDLog.d("确认输入");
				if(certType.equals("0"))
				{
					MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_first_underage_tips_confirm", "");
				}
				else
				{
					MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_change_underage_tips_confirm", "");
				}
				// The request is started and the dialog is dismissed without waiting; the response
				// is handled later by the callback above.
				submitCertification(bundle);
				dismissAllowingStateLoss();
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so initViews can resolve ids and the response callback can finish the host
		// activity.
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
				"pd_sdk_dialog_adualt_notice_layout", activity), container, false);
		// initViews needs activity from onAttach. readArguments must run before bindListeners and
		// before the certType check below.
		initViews(view);
		readArguments();
		bindListeners();
		if(certType.equals("0"))
		{
			MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_first_underage_tips", "");
		}
		else
		{
			MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_change_underage_tips", "");
		}
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

   @Override
	public void onResume() {
		super.onResume();
		// Sizes the window from the dialog width and height dimension resources each time the
		// dialog resumes.
		int width = getResources().getDimensionPixelSize(
				ResourcesUtil.getDimenId("pd_sdk_dialog_layout_w"));
		int height = getResources().getDimensionPixelSize(
				ResourcesUtil.getDimenId("pd_sdk_dialog_layout_h"));
		getDialog().getWindow().setLayout(width, height);
	}
}
