/*
 * Runs guest sign-in from a dialog: the user picks save or don't-save, UserAuthApi.registerGuest
 * registers the guest account, and the JSON result becomes stored login data and a login callback.
 * Choosing save also composes an image from the account id and recode and writes it to external
 * storage and the gallery, asking for write permission first when it is missing. After login the
 * activity is finished unless a certification step was triggered, which needsCertification tracks.
 * accountId and recode are kept in fields so the permission callback can build the image later.
 * verifyTicket and verifyRand carry values from an activity result into the next registration
 * request.
 */
package com.obvanix.pd.UI.Account;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Base.ConfirmDialog;
import com.obvanix.pd.UI.Base.HideSystemUiDialogFragment;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.LogUtils.PDLog;

import account.LoginManager;
import api.account.ApiClient;
import api.account.UserAuthApi;
import auth.CertificationUtils;
import auth.ImageComposer;
import auth.ResourcesUtil;
import auth.UserInfo;
import request.CaptchaParams;
import model.ApiResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class GuestLoginDialog extends HideSystemUiDialogFragment implements
        TextView.OnEditorActionListener, View.OnClickListener {
    private Activity activity;
    private Bundle arguments;
    private ImageView backButton;
    private Button saveButton;
    private Button notSaveButton;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage request.
     */
    private int permissionRequestCode = 43;
    private String storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * accountId and recode hold the values saveGuestImage needs between the permission request and
     * its result.
     */
    private String accountId;
    private String recode;
    /**
     * Set only on the certification failure path; while it is true, the image-save paths leave the
     * activity open so the certification fragment can show.
     */
    private boolean needsCertification = false; // 是否需要实名认证
    private String certificationFlag; // 实名认证的flag
    private boolean certificationShown = false; // 是否弹出过实名认证对话框
    /**
     * Empty until onActivityResult fills them; guestLogin sends whatever values are current in
     * CaptchaParams.
     */
    private String verifyTicket ="";
    private String verifyRand ="";

    public static GuestLoginDialog newInstance(Bundle args) {
        GuestLoginDialog dialog = new GuestLoginDialog();
        dialog.setArguments(args);
        dialog.setStyle(STYLE_NORMAL,
                ResourcesUtil.getStyleId("pd_sdk_main_dialog"));
        return dialog;
    }

    /**
     * Stores the id and recode first, because saveGuestImage reads the fields rather than
     * parameters. With permission already granted, the image is saved at once and the activity is
     * finished unless certification is pending. Otherwise the request is sent, and
     * onRequestPermissionsResult completes the flow.
     */
    private void saveImageWithPermission(String id, String recode) {
        accountId = id;
        this.recode = recode;

        if (ContextCompat.checkSelfPermission(activity, storagePermission) == PackageManager.PERMISSION_DENIED) {
            // 申请存储写入权限
            ActivityCompat.requestPermissions(activity, new String[]{storagePermission}, permissionRequestCode);
        } else {
            saveGuestImage();
            if (!needsCertification) {
                activity.finish();
            }
        }
    }

    /**
     * 游客登录
     */
    private void guestLogin(final boolean saveImage) {

        ((PDSDKMainActivity) activity).showLoadingDialogWithMessage(
                (String) activity.getText(
                        ResourcesUtil
                                .getStringId("pd_sdk_msg_registering"))
                , new LoadingFragment.DismissListener() {
                    @Override
                    public void dismiss() {
                    }
                });
        // Marks the shared argument bundle as a guest account; openCertification later hands this
        // same bundle to the certification fragment.
        arguments.putString("account_type",
                "guest_acc_type");

        // The captcha values are empty on a first attempt and are filled only after
        // onActivityResult.
        CaptchaParams token = new CaptchaParams();
        token.setVerifyTicket(verifyTicket);
        token.setVerifyRand(verifyRand);

        MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"LAR_gusetlogin_congame","");
        // Success hides the loading dialog and parses response.getData() as JSON; failure passes
        // the error code and payload to handleLoginFailure.
        UserAuthApi.registerGuest(activity,token,new ApiClient.Callback<ApiResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int code, ApiResponse response) {
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"LAR_gusetlogin_result",
                        "{\"result\":\"1\"}");
               PDLog.i("guest login success");
                ((PDSDKMainActivity) activity).hideLoading();
                handleLoginSuccess(saveImage, response.getData().toString());
            }

            @Override
            public void onFailed(int code, String s, Object data) {
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"LAR_gusetlogin_result",
                        "{\"result\":\"0\",\"reason\":\"" + code + "\"}");
               PDLog.e("guest login failed " + code + " " + s);
                handleLoginFailure(saveImage, code, s, data);
                ((PDSDKMainActivity) activity).hideLoading();
            }
        });
    }

    private void handleLoginFailure(boolean saveImage, int code, String msg,
                                    Object errorData) {
        // Only four codes are acted on. The first two just hide the loading dialog, the third
        // shows a two-part notice whose OK button only closes it, and the fourth opens
        // certification. Any other code is ignored.
        switch (code) {
            case 10111104:
            case 10111105:
                ((PDSDKMainActivity) activity).hideLoading();
                break;
            case 10111106:
               PDLog.e("游戏需要激活,游客账号无法激活");
                ConfirmDialog cd = new ConfirmDialog(activity);
                cd.setMessage(activity.getString(ResourcesUtil
                        .getStringId("pd_sdk_guest_activation_forbidden_tip1"))
                        + ","
                        + activity.getString(ResourcesUtil
                        .getStringId("pd_sdk_guest_activation_forbidden_tip2")));
                cd.setOkButton("确认", new ConfirmDialog.OnOkListener() {
                    @Override
                    public void onOk(ConfirmDialog cd) {
                    }
                });
                cd.show();
                break;
            case 10111107: // 实名认证
                needsCertification = true;
                // errorData is cast to JSONObject to read the certification flag before the
                // certification fragment is opened.
                certificationFlag = CertificationUtils
                        .getCertificationFlag((JSONObject) errorData);
                openCertification();
                // For the image, the string form of errorData must carry id and recode; any parse
                // failure silently skips the save.
                if (saveImage) {
                    try {
                        JSONObject jobj = new JSONObject(errorData.toString());
                        String id = jobj.getString("id");
                        String recode = jobj.getString("recode");

                        saveImageWithPermission(id, recode);
                    } catch (Exception e) {
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 登录成功处理
     */
    private void handleLoginSuccess(boolean saveImage, String loginResult) {
        // Each getString here throws if its key is missing, so any absent field sends the whole
        // login to the catch block and a failure callback. Only millsec is optional, because of
        // the has check.
        try {
            JSONObject data = new JSONObject(loginResult);
            Bundle result = new Bundle();
            String id = data.getString("id");
            String recode = data.getString("recode");
            // The display name is the fixed prefix plus the id, e.g. id 12345 gives 玩家12345, and
            // it is used as both account_id and nickname.
            String accountName = "玩家" + id;
            String token = data.getString("token");
            String userId = data.getString("userid");
            UserInfo.idCard = data.getString("idcard");
            UserInfo.isRealName = data.getString("isRealName");
            UserInfo.create = data.getString("create");
            UserInfo.isAdUser = data.getString("isAdUser");
            UserInfo.certificate = data.getString("certificate");
            UserInfo.aas = data.getString("aas");
            UserInfo.idToken=data.getString("id_token");

            if (data.has("millsec")) {
                UserInfo.millsec = data.getString("millsec");
            }

            result.putString("token", token);
            result.putString("userid", userId);
            result.putString("account_id", accountName);
            result.putString("nickname", accountName);
            result.putString("account_type", "guest_acc_type");

            // The login is saved and reported before any image is saved, so the caller sees
            // success even if the save later fails or permission is denied.
            LoginManager.getInstance().saveLogin(accountName, token, userId, "ACCOUNT", "guest_acc_type");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, result);
            // Without an image the activity finishes here; with one, saveImageWithPermission
            // decides when to finish.
            if (saveImage) {
                saveImageWithPermission(id, recode);
            } else {
                activity.finish();
            }
        } catch (Exception e) {
           PDLog.e("登录失败，解析json异常");
           PDLog.e(e);
            // On a parse failure a placeholder token goes out with the fail code, and the activity
            // is not finished here.
            Bundle result = new Bundle();
            result.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, result);
        }
    }

    /**
     * 拉起实名认证界面
     */
    public void openCertification() {
        // Reuses the login argument bundle, so the certification fragment also receives the
        // account_type set in guestLogin.
        certificationShown = true;
        arguments.putInt("content_type", 1000);
        arguments.putString("certification_flag", certificationFlag);
        ((PDSDKMainActivity) activity).changeDialogFragment("PDSDKCertificationFragment", arguments);
    }

    /**
     * 保存Bitmap到本地
     */
    public void saveBitmap(Context context, Bitmap bitmap) {
        // The JPEG goes into a folder under the external storage root and is named from the
        // current millisecond time, e.g. a time of 1234 gives 1234.jpg.
        File file = new File(Environment.getExternalStorageDirectory(), "Boohee");

        if (!file.exists()) {
            file.mkdir();
        }
        String dateTaken = System.currentTimeMillis()
                + ".jpg";
        file = new File(file, dateTaken);

        // Write errors are only printed; the method still goes on to insert the file into the
        // gallery.
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 其次把文件插入到系统图库
        String dirPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).toString()
                + "/Camera";
        File dir = new File(dirPath);

        if (!dir.exists()) {
            dir.mkdir();
        }

        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), dateTaken, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse(dirPath)));
    }

    protected void bindViews(View contentView) {
        backButton = (ImageView) contentView
                .findViewById(ResourcesUtil
                        .getViewId("pd_sdk_login_guest_back"));
        saveButton = (Button) contentView.findViewById(ResourcesUtil
                .getViewId("pd_sdk_guest_save"));
        notSaveButton = (Button) contentView.findViewById(ResourcesUtil
                .getViewId("pd_sdk_guest_not_save"));
    }

    protected void readArguments() {
        arguments = getArguments();
    }

    protected void bindListeners() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        notSaveButton.setOnClickListener(this);
    }

    public void saveGuestImage() {
        // Nothing is composed or saved when the raw bitmap cannot be decoded.
        Bitmap bitmapSaveImage = ResourcesUtil.decodeRawBitmap(activity,
                ResourcesUtil.getDrawableId("pd_sdk_save_image"));
        if (bitmapSaveImage != null) {
            ImageComposer composer = new ImageComposer();
            String appName = activity.getString(ResourcesUtil
                    .getStringId("app_name"));
            // Falls back to an SDK game string when the app name resource is empty.
            if (TextUtils.isEmpty(appName)) {
                appName = activity.getString(ResourcesUtil
                        .getStringId("pd_sdk_obvanix_game"));
            }
            Bitmap imageBitmap = composer.compose(accountId, bitmapSaveImage,
                    recode, appName);
            saveBitmap(activity, imageBitmap);
            // The source bitmap is recycled once the composed copy has been written.
            bitmapSaveImage.recycle();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
        try{
            // Only request code 10861 is handled. Result 10862 carries the captcha values and
            // retries the guest login, and any other result just hides the loading dialog.
            // Exceptions, such as from a null intent, are printed and ignored.
            if(requestCode== 10861)
            {
                if(resultCode==10862)
                {
                    verifyTicket=i.getStringExtra("vertify_ticket");
                    verifyRand=i.getStringExtra("vertify_rand");
                    // The retry always passes false, so no image is saved on this path.
                    guestLogin(false);
                }else{
                    ((PDSDKMainActivity) activity).hideLoading();
                }
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"LAR_gusetlogin_backgame","");
            // Back only dismisses the dialog: no login callback is sent and the activity stays
            // open.
            this.dismissAllowingStateLoss();
        } else if (v == saveButton) {
            // The save button logs in with saveImage true, so saveImageWithPermission is reached
            // from this button.
            guestLogin(true);
        } else if (v == notSaveButton) {
            guestLogin(false);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater
                .inflate(
                        ResourcesUtil.getLayoutId(
                                "pd_sdk_dialog_user_guest_login", activity),
                        container, false);
        activity.getWindowManager().getDefaultDisplay();

        // Arguments are read before either login button can be clicked, because guestLogin writes
        // into the bundle.
        bindViews(view);
        readArguments();
        bindListeners();
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"LAR_gusetlogin_page","");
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e("", "");
       // Saves the image only if the storage entry in the result was granted; a denial skips the
       // save without notice. Either way, the activity is then finished unless certification is
       // pending.
       if (requestCode == permissionRequestCode) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(storagePermission)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // 同意
                        saveGuestImage();
                    }
                }
            }
        }
        if (!needsCertification) {
            activity.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        int w = getResources().getDimensionPixelSize(
                ResourcesUtil.getDimenId("pd_sdk_dialog_layout_w_quick"));

        int h = getResources().getDimensionPixelSize(
                ResourcesUtil.getDimenId("pd_sdk_dialog_layout_h_quick"));

        // Uses the _quick dimensions, so this dialog is sized differently from dialogs that use
        // the plain layout dimensions.
        getDialog().getWindow().setLayout(w, h);
    }
}
