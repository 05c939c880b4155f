package api.account;

import android.content.Context;

import com.obvanix.pd.account.NetworkCallbacks;
import com.obvanix.pd.account.RealNameApi;

import org.json.JSONObject;

/**
 * The real-name requests of com.obvanix.pd.account.RealNameApi for callers of ApiClient.Callback.
 */
public class RealNameRequest {

    public static void submitCertificateVerify(Context context, String name, String id, String token, String userId, ApiClient.Callback<JSONObject> callback) {
        RealNameApi.submitRealNameAlt(context, name, id, token, userId, of(callback));
    }

    public static void submitCertificateUpdate(Context context, String name, String id, String token, String userId, ApiClient.Callback<JSONObject> callback) {
        RealNameApi.submitRealName(context, name, id, token, userId, of(callback));
    }

    private static NetworkCallbacks.ResultCallback<JSONObject> of(final ApiClient.Callback<JSONObject> callback) {
        return new NetworkCallbacks.ResultCallback<JSONObject>() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(int httpCode, JSONObject response) {
                callback.onSuccess(httpCode, response);
            }

            @Override
            public void onFailed(int httpCode, String response, Object data) {
                callback.onFailed(httpCode, response, data);
            }
        };
    }
}
