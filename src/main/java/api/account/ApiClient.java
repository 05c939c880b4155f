/*
 * Sends HTTP requests through VolleyRequests and reports each result to a caller's Callback:
 * onStart before the request, then onSuccess or onFailed from the response or error listener. The
 * methods differ in how they build the request (a GET query string, an encrypted POST, a JSON body
 * or a form POST) and in how much of the reply they parse. Some pass the raw string or a
 * JSONObject through. Others build an ApiResponse from the status, info, data and msg fields,
 * where only status 1 counts as success. The only outside state read is PDManager's info, which
 * supplies the public key and channel for encrypted posts.
 */
package api.account;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvanix.pd.PDManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.NativeUtils;

import auth.InputValidator;
import auth.ResourcesUtil;
import auth.ToastUtils;
import model.ApiResponse;
import app.network.DataDecoder;
import app.network.VolleyRequests;

import java.util.Map;

import org.json.JSONObject;

/**
 * Has only static methods and no fields, so each request's state lives in the parameters and
 * locals captured by its anonymous listeners.
 */
public class ApiClient {

    /**
     * Contract shared by every request method: onStart comes first, and the outcome is passed to
     * onSuccess or onFailed. The setup catch blocks also report through onFailed when onStart
     * itself throws.
     */
    public interface Callback<T> {
        void onStart();

        /**
         * Every call site in this class passes 200 here, whatever the real HTTP status was.
         */
        void onSuccess(int httpCode, T response);

        /**
         * httpCode is 404 for transport errors and local exceptions, -2 when a status-style reply
         * cannot be parsed, and the server's info value on a non-success status. data is non-null
         * only in that last case.
         */
        void onFailed(int httpCode, String response, Object data);
    }

    /**
     * Returns the verify-code public key from the PD info, turning null or empty into "" after
     * logging an error. Callers never get null.
     */
    public static String getVerifyPublicKey(){
        String key = PDManager.getInstance().getPdInfo().getVerifyCodePublicKey();
        if(TextUtils.isEmpty(key)){
            PDLog.e("开始协议加密，但是未找到publickey");
            key = "";
        }
        return key;
    }
    /**
     * Get请求
     */
    public static void sendGet(Context context, final String url, final Map<String, Object> params,
                               final Callback<String> callback) {
        try {
            callback.onStart();
            // Builds the query by plain concatenation with no encoding. For url "u" and params
            // {a=1, b=2} the result is "u?&a=1&b=2", in the map's iteration order. An empty map
            // gives "u?".
            StringBuilder sb = new StringBuilder(url);
            sb.append("?");
            for (String key : params.keySet()) {
                sb.append("&").append(key).append("=").append(params.get(key));
            }
            PDLog.d("URL:" + sb.toString());
            VolleyRequests.get(context, sb.toString(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // onSuccess runs inside this try, so an exception thrown by the caller's own
                    // handler is turned into onFailed(404). A callback can therefore see both
                    // onSuccess and onFailed for one request.
                    try {
                        PDLog.d("Response:" + response);
                        callback.onSuccess(200, response);
                    } catch (Exception ex) {
                        callback.onFailed(404, "请求失败请稍后再试", null);
                        PDLog.e(ex);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PDLog.e(error);
                    callback.onFailed(404, error.toString(), null);
                }
            });
        } catch (Exception e) {
            PDLog.e(e);
            callback.onFailed(404, "请求失败请稍后再试", null);
        }
    }

    /**
     * Post加密请求
     */
    public static void postEncrypted(final Context context, final String url, final Map<String, String> params, Map<String,String> headers,
                                     final Callback<ApiResponse> callback) {
        try {
            // The key is fetched before onStart, so if this call throws, onFailed runs without a
            // matching onStart. The same final key is captured by the listener and reused to
            // process the response, so both directions of one request use one key value.
            final byte[] key = NativeUtils.a(context);
            String pubKey= getVerifyPublicKey();
            callback.onStart();
            PDLog.d("URL:" + url);
            // Only for this one channel id, and only when an ECID is present, the caller's params
            // map is changed in place by adding "ecid". The caller sees that extra entry after the
            // call returns.
            if(PDManager.getInstance().getPdInfo().getChannelId().equals("1000000002")){
                if(!TextUtils.isEmpty(PDManager.getInstance().getPdInfo().getECID())) {
                    params.put("ecid", PDManager.getInstance().getPdInfo().getECID());
                }
            }
            // The request gets both the bytes from NativeUtils.a and the public key. The public
            // key may be "" when getVerifyPublicKey found none.
            VolleyRequests.postEncrypted(context, url, key, pubKey, params,headers, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    PDLog.d("Response:" + response);
                    try {
                        //对返回的数据进行解析
                        ApiResponse sdkResponse = new ApiResponse();
                        // getInt throws when "status" or "info" is missing or not numeric, and
                        // that lands in the outer catch below as onFailed(-2).
                        JSONObject jsonObject = new JSONObject(response);
                        sdkResponse.setStatus(jsonObject.getInt("status"));
                        sdkResponse.setInfo(jsonObject.getInt("info"));
                        // Any failure in decoding or in NativeUtils.b is not an error for the
                        // request. data just becomes "", and the status field alone decides
                        // success or failure.
                        try {
                            byte[] decodeData = DataDecoder.decode(jsonObject.getString("data"));
                            byte[] bytes = NativeUtils.b(key, decodeData);
                            // Builds the String with the platform default charset.
                            sdkResponse.setData(new String(bytes));
                        } catch (Exception ex) {
                            sdkResponse.setData("");
                        }
                        // msg is optional. Without it, ApiResponse keeps whatever msg it had by
                        // default, and that value goes to InputValidator on failure.
                        if (jsonObject.has("msg")) {
                            sdkResponse.setMsg(jsonObject.getString("msg"));
                        }
                        //对结果进行判定，如果请求成功直接返回一个成功的回调
                        if (sdkResponse.getStatus() == 1) {
                            callback.onSuccess(200, sdkResponse);
                        } else {
                            // On a non-success status, the server's info code is passed in the
                            // httpCode slot. The message comes from InputValidator, using that
                            // code and the optional server msg, and the decoded data is passed
                            // along as well, as the JSONObject the callers read (the certification
                            // flag of a login that needs a real name) where it is an object.
                            if (sdkResponse.getData().toString().startsWith("{")) {
                                sdkResponse.setData(new JSONObject(sdkResponse.getData().toString()));
                            }
                            callback.onFailed(sdkResponse.getInfo(), InputValidator.getErrorMessage(sdkResponse.getInfo(), context, sdkResponse.getMsg()), sdkResponse.getData());
                            PDLog.e(sdkResponse.getInfo());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        callback.onFailed(-2, "解析Json异常", null);
                        ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("ServerCode_512521228")));
                        PDLog.e(ex);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PDLog.e(error);
                    callback.onFailed(404, error.toString(), null);
                    ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_net")));
                }
            });
        } catch (Exception e) {
            PDLog.e(e);
            callback.onFailed(404, "请求失败请稍后再试", null);
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_net")));
        }
    }


    /**
     * Post非加密请求
     */
    public static void postJson(final Context context, String url, JSONObject params,
                                final Callback<JSONObject> callback) {
        try {
            callback.onStart();
            PDLog.d("URL:" + url);
            PDLog.d("BODY:" + params.toString());
            // The parsed JSONObject goes straight to onSuccess with no status check. An exception
            // thrown by the callback is not caught here.
            VolleyRequests.postJson(context, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    callback.onSuccess(200, response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PDLog.e(error);
                    callback.onFailed(404, error.toString(), null);
                    ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_net")));
                }
            });
        } catch (Exception e) {
            PDLog.e(e);
            callback.onFailed(404, "请求失败请稍后再试", null);
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_net")));
        }
    }

    /**
     * Same URL building as sendGet, but with a fixed action=message first. For params {a=1} the
     * URL becomes "url?action=message&a=1".
     */
    public static void getMessageArray(Context context, String url, Map<String, Object> params,
                                       final Callback<String> callback){
        try {
            callback.onStart();
            StringBuilder sb = new StringBuilder(url);
            sb.append("?");
            sb.append("action=message");
            for (String key : params.keySet()) {
                sb.append("&").append(key).append("=").append(params.get(key));
            }
            PDLog.d("URL:" + sb.toString());
            VolleyRequests.get(context, sb.toString(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        PDLog.d("Response:" + response);
                        JSONObject jsonObject = new JSONObject(response);
                        // A reply counts as success only when its "success" field equals 1.
                        // onSuccess then gets the "data" array re-serialized as a string. A
                        // missing field or a non-array data throws into the catch below.
                        if (jsonObject.getInt("success") == 1) {
                            String data = jsonObject.getJSONArray("data").toString();
                            callback.onSuccess(200, data);
                        } else {
                            // A parsed reply whose success is not 1 is reported with httpCode 200
                            // rather than 404. Callers must use the message, not the code, to tell
                            // it apart from success.
                            callback.onFailed(200, "请求解析失败",null);
                        }
                    } catch (Exception ex) {
                        callback.onFailed(404, "请求失败请稍后再试", null);
                        PDLog.e(ex);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PDLog.e(error);
                    callback.onFailed(404, error.toString(), null);
                }
            });
        } catch (Exception e) {
            PDLog.e(e);
            callback.onFailed(404, "请求失败请稍后再试", null);
        }
    }

    /**
     * Unlike getMessageArray, checks no fields. Any body that parses as a JSON object is passed to
     * onSuccess whole.
     */
    public static void getMessageObject(Context context, String url, Map<String, Object> params,
                                        final Callback<JSONObject> callback){
        try {
            callback.onStart();
            StringBuilder sb = new StringBuilder(url);
            sb.append("?");
            sb.append("action=message");
            for (String key : params.keySet()) {
                sb.append("&").append(key).append("=").append(params.get(key));
            }
            PDLog.d("URL:" + sb.toString());
            VolleyRequests.get(context, sb.toString(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        PDLog.d("Response:" + response);
                        JSONObject jsonObject = new JSONObject(response);
                            // A body that is not a JSON object, such as an array or HTML, throws
                            // and is reported as onFailed(404) with no toast.
                            callback.onSuccess(200, jsonObject);
                    } catch (Exception ex) {
                        callback.onFailed(404, "请求失败请稍后再试", null);
                        PDLog.e(ex);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PDLog.e(error);
                    callback.onFailed(404, error.toString(), null);
                }
            });
        } catch (Exception e) {
            PDLog.e(e);
            callback.onFailed(404, "请求失败请稍后再试", null);
        }
    }

    public static void postForm(final Context context, final String url, final Map<String, String> params,
                                final Callback<JSONObject> callback){
        try {
            callback.onStart();
            PDLog.d("URL:" + url);
            PDLog.d("BODY:" + params.toString());
            // Sends through VolleyRequests.submitForm rather than postForm. The reply is only
            // parsed into a JSONObject and passed on without a status check.
            VolleyRequests.submitForm(context, url, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        PDLog.d("Response:" + response);
                        JSONObject jsonObject = new JSONObject(response);
                        callback.onSuccess(200, jsonObject);
                    } catch (Exception exception) {
                        callback.onFailed(404, "请求失败请稍后再试", null);
                        ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_net")));
                        PDLog.e(exception);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PDLog.e(error);
                    callback.onFailed(404, error.toString(), null);
                    ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_net")));
                }
            });
        } catch (Exception e) {
            PDLog.e(e);
            callback.onFailed(404, "请求失败请稍后再试", null);
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_net")));
        }
    }



    /**
     * Post请求Form表單
     */
    public static void postFormResult(final Context context, String url, final Map<String, String> params,
                                      final Callback<ApiResponse> callback) {
        try {
            callback.onStart();
            PDLog.d("URL:" + url);
            PDLog.d("BODY:" + params.toString());
            // Same status handling as postEncrypted, but the body is a plain form and the "data"
            // field is read directly as a JSON object, with no decoding.
            VolleyRequests.postForm(context, url, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        PDLog.d("Response:" + response);
                        JSONObject jsonObject = new JSONObject(response);
                        ApiResponse sdkResponse = new ApiResponse();
                        sdkResponse.setStatus(jsonObject.getInt("status"));
                        sdkResponse.setInfo(jsonObject.getInt("info"));
                        // getJSONObject throws when data is missing, null or an array. That reply
                        // is then reported as a parse failure (-2) even when its status is 1.
                        sdkResponse.setData(jsonObject.getJSONObject("data"));
                        if (jsonObject.has("msg")) {
                            sdkResponse.setMsg(jsonObject.getString("msg"));
                        }
                        if (sdkResponse.getStatus() == 1) {
                            callback.onSuccess(200, sdkResponse);
                        } else {
                            // getErrorMessage is computed twice, once for the toast and once for
                            // onFailed. Unlike postEncrypted, this method shows a toast on a
                            // non-success status.
                            ToastUtils.showToast(context,InputValidator.getErrorMessage(sdkResponse.getInfo(), context, sdkResponse.getMsg()));
                            callback.onFailed(sdkResponse.getInfo(), InputValidator.getErrorMessage(sdkResponse.getInfo(), context, sdkResponse.getMsg()), sdkResponse.getData());
                            PDLog.e(sdkResponse.getInfo());
                        }
                    } catch (Exception ex) {
                        callback.onFailed(-2, "解析Json异常", null);
                        ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_getjson_error")));
                        PDLog.e(ex);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PDLog.e(error);
                    callback.onFailed(404, error.toString(), null);
                    ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_net")));
                }
            });
        } catch (Exception e) {
            PDLog.e(e);
            callback.onFailed(404, "请求失败请稍后再试", null);
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_net")));
        }
    }

    public static void postFormArray(final Context context, String url, final Map<String, String> params,
                                     final Callback<ApiResponse> callback) {
        try {
            callback.onStart();
            PDLog.d("URL:" + url);
            PDLog.d("BODY:" + params.toString());
            // Same as postFormResult, except that data must be a JSON array, and an object there
            // throws into the -2 branch.
            VolleyRequests.postForm(context, url, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        PDLog.d("Response:" + response);
                        JSONObject jsonObject = new JSONObject(response);
                        ApiResponse sdkResponse = new ApiResponse();
                        sdkResponse.setStatus(jsonObject.getInt("status"));
                        sdkResponse.setInfo(jsonObject.getInt("info"));
                        sdkResponse.setData(jsonObject.getJSONArray("data"));
                        // The msg field is never copied here, so InputValidator gets ApiResponse's
                        // default msg rather than the server's.
                        if (sdkResponse.getStatus() == 1) {
                            callback.onSuccess(200, sdkResponse);
                        } else {
                            ToastUtils.showToast(context, InputValidator.getErrorMessage(sdkResponse.getInfo(), context, sdkResponse.getMsg()));
                            callback.onFailed(sdkResponse.getInfo(), InputValidator.getErrorMessage(sdkResponse.getInfo(), context, sdkResponse.getMsg()), sdkResponse.getData());
                            PDLog.e(sdkResponse.getInfo());
                        }
                    } catch (Exception ex) {
                        callback.onFailed(-2, "解析Json异常", null);
                        ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_getjson_error")));
                        PDLog.e(ex);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PDLog.e(error);
                    callback.onFailed(404, error.toString(), null);
                    ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_net")));
                }
            });
        } catch (Exception e) {
            PDLog.e(e);
            callback.onFailed(404, "请求失败请稍后再试", null);
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_net")));
        }
    }


    //POST请求 返回是String类型的数据
    public static void postFormString(final Context context, String url,
                                      final Map<String, String> params, final Callback<String> callback){
        try {
            callback.onStart();
            PDLog.d("URL:" + url);
            PDLog.d("BODY:" + params.toString());
            // Passes the raw body string to onSuccess unchanged. Any reply the transport accepts
            // counts as success, and only transport errors or setup exceptions reach onFailed.
            VolleyRequests.postForm(context, url, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    callback.onSuccess(200, response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PDLog.e(error);
                    callback.onFailed(404, error.toString(), null);
                    ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_net")));
                }
            });
        } catch (Exception e) {
            // Reports setup failures such as a null params map, which throws at params.toString()
            // in the log line above.
            PDLog.e(e);
            callback.onFailed(404, "请求失败请稍后再试", null);
            ToastUtils.showToast(context, context.getString(ResourcesUtil.getStringId("pd_sdk_error_connect_net")));
        }
    }
}
