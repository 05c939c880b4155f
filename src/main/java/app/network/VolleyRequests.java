/*
 * Static front for sending HTTP requests. Each method passes its arguments unchanged to the
 * matching method of VolleyRequests2, which queues the request. Replies arrive later through the
 * given listeners, and no method returns a result.
 */
package app.network;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.android.volley.Response;

import java.util.Map;

import org.json.JSONObject;

public class VolleyRequests {

    public static void get(Context context, String url,
                           Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        VolleyRequests2.get(context, url, listener, errorListener);
    }

    public static void postForm(Context context, String url, final Map<String, String> params,
                                Response.Listener<String> listener, Response.ErrorListener errorListener) throws Exception {
        // The declared Exception can only come from the delegate, which rethrows what it catches.
        VolleyRequests2.postForm(context, url, params, listener, errorListener);
    }

    public static void postJson(Context context, String url, JSONObject body,
                                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) throws Exception {
        VolleyRequests2.postJson(context, url, body, listener, errorListener);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void postEncrypted(Context context, String url, final byte[] enKey, final String publicKey,
                                     final Map<String, String> params,
                                     final Map<String, String> extraHeaders,
                                     Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Declares no checked exception. Failures in the delegate's two NativeUtils calls are
        // printed there and not passed to the caller.
        VolleyRequests2.postEncrypted(context, url, enKey, publicKey, params, extraHeaders, listener, errorListener);
    }

    public static void postFormParsed(Context context, String url, final Map<String, String> params,
                                      Response.Listener<String> listener, Response.ErrorListener errorListener) throws Exception {
        VolleyRequests2.postFormParsed(context, url, params, listener, errorListener);
    }

    /**
     * Posts a form and reads the reply as UTF-8.
     */
    public static void submitForm(Context context, String url, final Map<String, String> params,
                                  Response.Listener<String> listener, Response.ErrorListener errorListener) throws Exception {
        // Same call as postFormParsed, so the reply is decoded as UTF-8 whatever charset the
        // server declares.
        VolleyRequests2.postFormParsed(context, url, params, listener, errorListener);
    }

}
