package api.account;

import android.content.Context;

import model.ApiResponse;

import java.util.Map;

/**
 * Base of the account requests: their form goes to the account server encrypted.
 */
public class BaseApi extends ApiClient {

    public static void postForm2(Context context, String url, Map<String, String> params, Callback<ApiResponse> callback) {
        postEncrypted(context, url, params, null, callback);
    }
}
