/*
 * Shows the dialog for entering a new name and ID number when the verification must be changed,
 * checks the input locally, then either submits it or, for an ID that is not an adult's, hands off
 * to the adult-notice dialog. onCreateView runs setup in a fixed order: bindViews needs the
 * activity stored by onAttach, readArguments loads the token and user id, and setupListeners wires
 * the buttons that use both. Results go back through PDReflectResult.callBackCertification with a
 * bundle tagged certype "1", and success or cancel finishes the host activity. Analytics events
 * are logged when the page is shown, on confirm and on back, but not on the server result.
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
public class ChangeCertificationFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {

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
    * Session values read from the "token" and "userid" arguments and sent with the request.
    */
   private String token;
   private String userId;
   /**
    * Form values captured on each submit click and read later by requestChangeCertification.
    */
   private String name;
   private String idNumber;
   /**
    * Static, so every instance of this class shares it; it holds the bundle returned by
    * getArguments and gains the entered name, ID and type "1" before going to the adult-notice
    * dialog.
    */
   private static Bundle aas_args;

   /**
    * Submits the entered name and id number
    */
   private void requestChangeCertification(final Bundle callBack) {

      // Sends the data through RealNameApi.submitRealName; the callbacks below map the outcome to
      // a result code for the caller.
      RealNameApi.submitRealName(activity, name, idNumber, token, userId, new NetworkCallbacks.ResultCallback<JSONObject>() {
         @Override
         public void onStart() {
         }

         @Override
         public void onSuccess(int statusCode, JSONObject result) {
            PDLog.i("certification success");
            try {
               // Only code 0 counts as verified; a missing idcard or id_token field makes
               // getString throw, and the catch reports failure.
               if (result.getInt("code") == 0) {
                  String idcard = result.getString("idcard");
                  String id_token = result.getString("id_token");

                  // Saves the verified state and the returned values into the stored login info.
                  SPUtils.updateLoginInfoSP("pdsdk_logininfo_isRealName", "1");
                  SPUtils.updateLoginInfoSP("pdsdk_logininfo_idcard", idcard);
                  SPUtils.updateLoginInfoSP("pdsdk_logininfo_id_token", id_token);
                  callBack.putString("errorMessage", "");
                  // Success is reported first, then the host activity is finished, which also
                  // closes this dialog.
                  PDReflectResult.callBackCertification(ResultCode.RESULT_CODE_SUCCESS, callBack);
                  getActivity().finish();
               } else {
                  // A non-zero code is reported as RESULT_CODE_FAIL with the server message in the
                  // bundle; no toast is shown and the dialog stays open.
                  String msg = result.getString("msg");
                  callBack.putString("errorMessage", msg);
                  PDReflectResult.callBackCertification(ResultCode.RESULT_CODE_FAIL, callBack);
               }
            } catch (Exception e) {
               // Any JSON read error ends as a failure result.
               e.printStackTrace();
               PDReflectResult.callBackCertification(ResultCode.RESULT_CODE_FAIL, callBack);
            }
         }

         @Override
         public void onFailed(int statusCode, String errorMsg, Object handler) {
            // Network failure only reports RESULT_CODE_FAIL; the dialog stays open for another
            // attempt.
            PDReflectResult.callBackCertification(ResultCode.RESULT_CODE_FAIL, callBack);
         }
      });
   }


   /**
    * Factory that stores the arguments, expected to hold "token" and "userid", and applies the SDK
    * dialog style.
    */
   public static ChangeCertificationFragment newInstance(Bundle arguments) {
      ChangeCertificationFragment fragment = new ChangeCertificationFragment();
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
      nameInput = contentView.findViewById(ResourceUtils.getViewId("pd_sdk_aas_changecertification_name_editText"));
      idInput = contentView.findViewById(ResourceUtils.getViewId("pd_sdk_aas_changecertification_cid_edit"));
      submitButton = contentView.findViewById(ResourceUtils.getViewId("pd_sdk_aas_changecertification_submit_button"));
      cancelButton = contentView.findViewById(ResourceUtils.getViewId("pd_sdk_aas_changecertification_nosubmit_button"));
      helpView = contentView.findViewById(ResourceUtils.getViewId("pd_sdk_help_iv"));

      String message = activity.getString(ResourceUtils.getStringId("pd_sdk_aas_certification_remind_message"));
      String target_string = activity.getString(ResourceUtils.getStringId("pd_sdk_aas_certification_remind_message_hint"));
      otherIdView = contentView.findViewById(ResourceUtils.getViewId("pd_sdk_other_id_tv"));
      // The clickable range is where the hint text sits in the message; for example a 4-character
      // hint at index 10 gives 10 to 14. If the hint is absent, indexOf returns -1 and the span
      // range is invalid.
      int startIndex = message.indexOf(target_string);
      int endIndex = startIndex + target_string.length();

      SpannableString spannableString = new SpannableString(message);
      spannableString.setSpan(new NoUnderlineClickableSpan(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            PDManager.getInstance().callwebview(activity, "otherCertificate");
         }
      }), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      // LinkMovementMethod lets taps on the span reach its click listener.
      otherIdView.setMovementMethod(LinkMovementMethod.getInstance());
      otherIdView.setText(spannableString);
   }

   protected void setupListeners() {
      // One bundle is shared by cancel and submit; certype "1" tells the receiver the result comes
      // from the change dialog.
      final Bundle callBack = new Bundle();
      callBack.putString("certype", "1");

      cancelButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_underage_realname_backgame", "");
            PDReflectResult.callBackCertification(ResultCode.RESULT_CODE_CANCEL, callBack);
            // Cancel reports RESULT_CODE_CANCEL and finishes the whole host activity.
            getActivity().finish();
         }
      });

      submitButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_underage_realname_confirm", "");
            // Text is taken as typed, so whitespace-only input passes the emptiness checks below.
            name = nameInput.getText().toString();
            idNumber = idInput.getText().toString();

            if (TextUtils.isEmpty(name)) {
               ToastUtils.show(activity, ResourceUtils.getStringId("pd_sdk_aas_realname_certification_name_null"));
               return;
            }

            // Runs only when the name is present; an empty ID or one rejected by InputValidator
            // shows a toast and keeps the dialog open.
            if (TextUtils.isEmpty(idNumber) || !InputValidator.isValidIdNumber(idNumber)) {
               ToastUtils.show(activity, ResourceUtils.getStringId("pd_sdk_aas_realname_certification_cid_null"));
               return;
            }

            // An ID not treated as adult is not submitted; the data goes to the adult-notice
            // dialog with type "1", which requires the host to be a PDSDKMainActivity.
            if (!IdCardUtils.isAdult(idNumber)) {
               aas_args.putString("aas_name", name);
               aas_args.putString("aas_id", idNumber);
               aas_args.putString("aas_type", "1");
               ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKAdultnoticeFragment", aas_args);
               return;
            }
            requestChangeCertification(callBack);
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
      View view = inflater.inflate(ResourceUtils.getLayoutId("pd_sdk_dialog_aas_changecertification", activity), container, false);

      bindViews(view);
      // Arguments are read after bindViews, and setupListeners comes last because it needs the
      // bound views and the loaded arguments.
      readArguments();
      setupListeners();
      MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "LAR_underage_realname_page", "");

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
