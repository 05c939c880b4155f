package api.account;

import android.content.Context;

import auth.EncryptUtils;
import login.UrlConfig;
import model.ApiResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests of a logged-in user: change the password, fetch the messages shown after login.
 */
public class UserSettingsApi extends BaseApi {

    public static void changePassword(Context context, String oldPassword, String newPassword, String token, String userId, Callback<ApiResponse> callback) {
        Map<String, String> param = new HashMap<>();
        param.put("token", token);
        param.put("userid", userId);
        param.put("password", EncryptUtils.encrypt(oldPassword));
        param.put("newpassword", EncryptUtils.encrypt(newPassword));
        postAccountForm(context, UrlConfig.changePasswordPath, param, callback);
    }

    /**
     * The user's messages, as the JSON array the server's data holds.
     */
    public static void fetchUserInfo(Context context, Map<String, Object> params, Callback<String> callback) {
        getMessageArray(context, UrlConfig.buildAccountUrl(UrlConfig.userInfoPath), params, callback);
    }
}
