/*
 * Shows a dialog where the player enters a name and ID number for real-name verification, checks
 * the input locally, then either submits it or, for an ID that is not an adult's, hands off to the
 * adult-notice dialog. onCreateView runs setup in a fixed order: bindViews needs the activity
 * stored by onAttach, readArguments loads the token and user id, and setupListeners wires the
 * buttons that use both. Results go back through PDReflectResult.callBackCertification with a
 * bundle tagged certype "0". Success or cancel finishes the host activity. Analytics events are
 * logged when the page is shown, on confirm, on back and on each server result.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.account.NetworkCallbacks;
import com.obvanix.pd.account.RealNameApi;
import com.obvanix.pd.utils.IdCardUtils;
import com.obvanix.pd.utils.InputValidator;
import com.obvanix.pd.utils.NoUnderlineClickableSpan;
import com.obvanix.pd.utils.ResourceUtils;
import com.obvanix.pd.utils.SPUtils;
import com.obvanix.pd.utils.ToastUtils;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.LogUtils.PDLog;

import org.json.JSONObject;

/**
 * 填写实名认证信息的弹窗
 */
public class CertificationFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {

   /**
    * Host activity captured in onAttach; used for resources, toasts, web views and the cast to
    * PDSDKMainActivity.
    */
   private Activity activity;

   private Button submitButton;
   private Button cancelButton;
   private EditText nameInput;
   private EditText idInput;
   private TextView helpView;
   private TextView otherIdView;
   /**
    * Session values read from the "token" and "userid" arguments and sent with the submission.
    */
   private String token;
   private String userId;
   /**
    * Last values typed into the form, captured on each submit click and read later by
    * requestCertification.
    */
   private String name;
   private String idNumber;
   /**
    * Static, so every instance of this class shares it; it holds the bundle returned by
    * getArguments, and the submit path adds the entered name, ID and type to it before passing it
    * to the adult-notice dialog.
    */
   private static Bundle aas_args;

   /**
    * Submits the entered name and id number
    */
   private void requestCertification(final Bundle callBack) {
      MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_first_underage_tips_confirm", "");
      // The request is asynchronous; the callbacks below decide which result code the caller
      // receives.
      RealNameApi.submitRealNameAlt(activity, name, idNumber, token, userId, new NetworkCallbacks.ResultCallback<JSONObject>() {
         @Override
         public void onStart() {
         }

         @Override
         public void onSuccess(int statusCode, JSONObject result) {
            PDLog.d("result :" + result.optInt("code"));
            try {
               MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_realname_confirmresult", "{\"result\":\"1\"}");
               // Only code 0 counts as verified; the idcard and id_token fields must be present,
               // or getString throws and the catch below reports failure.
               if (result.getInt("code") == 0) {
                  String idcard = result.getString("idcard");
                  String id_token = result.getString("id_token");

                  // Saves the verified state and the returned values into the stored login info.
                  SPUtils.updateLoginInfoSP("pdsdk_logininfo_isRealName", "1");
                  SPUtils.updateLoginInfoSP("pdsdk_logininfo_idcard", idcard);
                  SPUtils.updateLoginInfoSP("pdsdk_logininfo_id_token", id_token);
                  callBack.putString("errorMessage", "");
                  // Success is reported before the host activity is finished, which also closes
                  // this dialog.
                  PDReflectResult.callBackCertification(ResultCode.RESULT_CODE_SUCCESS, callBack);
                  getActivity().finish();
               } else {
                  // A non-zero code reports nothing to the caller: the message is kept in the
                  // bundle and shown as a toast, and the dialog stays open so the player can
                  // correct the input and submit again.
                  String msg = result.getString("msg");
                  callBack.putString("errorMessage", msg);
                  Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
               }
            } catch (Exception e) {
               // Any JSON read error, including a missing field, ends as a failure result.
               e.printStackTrace();
               PDReflectResult.callBackCertification(ResultCode.RESULT_CODE_FAIL, callBack);
            }
         }

         @Override
         public void onFailed(int statusCode, String errorMsg, Object handler) {
            // The status code is logged as the reason; nothing closes the dialog after this
            // failure callback.
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_realname_confirmresult", "{\"result\":\"0\",\"reason\":\"" + statusCode + "\"}");
            PDReflectResult.callBackCertification(ResultCode.RESULT_CODE_FAIL, callBack);
         }
      });
   }


   /**
    * Factory that stores the arguments, expected to hold "token" and "userid", and applies the SDK
    * dialog style.
    */
   public static CertificationFragment newInstance(Bundle arguments) {
      CertificationFragment fragment = new CertificationFragment();
      fragment.setArguments(arguments);
      fragment.setStyle(STYLE_NORMAL, ResourceUtils.getStyleId("pd_sdk_main_dialog"));
      return fragment;
   }

   protected void readArguments() {
      // getArguments must not be null here, since the keys are read straight from it.
      aas_args = getArguments();
      token = aas_args.getString("token");
      userId = aas_args.getString("userid");
   }

   protected void bindViews(View contentView) {
      nameInput = contentView.findViewById(ResourceUtils.getViewId("pd_sdk_aas_certification_name_editText"));
      idInput = contentView.findViewById(ResourceUtils.getViewId("pd_sdk_aas_certification_cid_edit"));
      submitButton = contentView.findViewById(ResourceUtils.getViewId("pd_sdk_aas_certification_submit_button"));
      cancelButton = contentView.findViewById(ResourceUtils.getViewId("pd_sdk_aas_certification_nosubmit_button"));
      helpView = contentView.findViewById(ResourceUtils.getViewId("pd_sdk_help_iv"));

      String message = activity.getString(ResourceUtils.getStringId("pd_sdk_aas_certification_remind_message"));
      String target_string = activity.getString(ResourceUtils.getStringId("pd_sdk_aas_certification_remind_message_hint"));

      otherIdView = contentView.findViewById(ResourceUtils.getViewId("pd_sdk_other_id_tv"));
      // The clickable part is wherever the hint text sits inside the message; for example a
      // 4-character hint starting at index 10 gives the span 10 to 14. The hint must occur in the
      // message, or indexOf returns -1 and the span range is invalid.
      int startIndex = message.indexOf(target_string);
      int endIndex = startIndex + target_string.length();

      SpannableString spannableString = new SpannableString(message);
      spannableString.setSpan(new NoUnderlineClickableSpan(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            PDManager.getInstance().callwebview(activity, "otherCertificate");
         }
      }), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      // LinkMovementMethod is what lets taps on the span reach its click listener.
      otherIdView.setMovementMethod(LinkMovementMethod.getInstance());
      otherIdView.setText(spannableString);
   }

   protected void setupListeners() {
      // One result bundle is shared by the cancel and submit paths of this view; certype "0" tags
      // results from this dialog.
      final Bundle callBack = new Bundle();
      callBack.putString("certype", "0");

      cancelButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_realname_backgame", "");
            PDReflectResult.callBackCertification(ResultCode.RESULT_CODE_CANCEL, callBack);
            // Cancel reports RESULT_CODE_CANCEL and finishes the whole host activity, not only the
            // dialog.
            getActivity().finish();
         }
      });

      submitButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_realname_confirm", "");
            // Text is taken as typed, so whitespace-only input passes the emptiness checks below.
            name = nameInput.getText().toString();
            idNumber = idInput.getText().toString();

            if (TextUtils.isEmpty(name)) {
               ToastUtils.show(activity, ResourceUtils.getStringId("pd_sdk_aas_realname_certification_name_null"));
               return;
            }

            // The ID check runs only after the name check passes; either failure shows a toast and
            // leaves the dialog open.
            if (TextUtils.isEmpty(idNumber) || !InputValidator.isValidIdNumber(idNumber)) {
               ToastUtils.show(activity, ResourceUtils.getStringId("pd_sdk_aas_realname_certification_cid_null"));
               return;
            }

            // An ID that IdCardUtils does not treat as adult is not submitted here; the entered
            // data goes to the adult-notice dialog with type "0", which requires the host to be a
            // PDSDKMainActivity.
            if (!IdCardUtils.isAdult(idNumber)) {
               aas_args.putString("aas_name", name);
               aas_args.putString("aas_id", idNumber);
               aas_args.putString("aas_type", "0");
               ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKAdultnoticeFragment", aas_args);
               return;
            }
            requestCertification(callBack);
         }
      });

      getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
         @Override
         public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
            // Consuming the back key means the dialog is left only through its buttons or by the
            // activity finishing.
            return keyCode == KeyEvent.KEYCODE_BACK;
         }
      });

      helpView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            PDManager.getInstance().callwebview(activity, "rnaHelp");
         }
      });
   }

   @Override
   public void onClick(View v) {
   }

   @Override
   public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      return false;
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      this.activity = activity;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(ResourceUtils.getLayoutId("pd_sdk_dialog_aas_certification", activity), container, false);

      bindViews(view);
      // Arguments are read after bindViews, and setupListeners comes last because it needs both
      // the bound views and the loaded arguments.
      readArguments();
      setupListeners();
      MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_realname_page", "");

      return view;
   }

   @Override
   public void onResume() {
      super.onResume();

      // Window size comes from dimension resources and is reapplied on every resume.
      int widthPixels = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_w"));
      int heightPixels = getResources().getDimensionPixelSize(ResourceUtils.getDimenId("pd_sdk_dialog_layout_h"));
      getDialog().getWindow().setLayout(widthPixels, heightPixels);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
   }
}
