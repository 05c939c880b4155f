/*
 * Builds Volley requests and adds them to one shared RequestQueue: a plain GET, a form POST, a
 * JSON POST, an encrypted form POST and a form POST whose reply is read as UTF-8. Each public
 * request method first calls sharedQueue, which creates the queue lazily under a lock, then builds
 * and enqueues its request. Results reach only the caller's listeners. postEncrypted uses
 * buildQueryString to turn the parameters into the sorted text it passes to NativeUtils.c.
 */
package app.network;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.NativeUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Every request method uses one shared queue, built on first use from the given context's
 * application context.
 */
public class VolleyRequests2 {
    /**
     * Request Queue
     */
    private static RequestQueue requestQueue = null;

    /**
     * Synchronized so that concurrent first calls create a single queue. Building it from the
     * application context keeps this process-wide queue from holding on to a passed-in activity.
     */
    private static synchronized RequestQueue sharedQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Joins entries as key=value with '&' in ascending key order, skipping keys in removeKeyList
     * (null means none). Values are not URL-encoded, and a null value appears as "null". {b=2,
     * a=1, c=3} with [c] gives "a=1&b=2"; an empty map gives ""; a null map throws.
     */
    public static String buildQueryString(Map<String, String> params, List<String> removeKeyList) {

        String qs = "";
        Set<String> keys = params.keySet();
        String[] keyArray = keys.toArray(new String[keys.size()]);
        Arrays.sort(keyArray);
        StringBuilder sb = new StringBuilder();
        for (String key : keyArray) {
            String value = params.get(key);
            if (removeKeyList != null && removeKeyList.contains(key)) {
                // Just skip the remove key
                continue;
            } else {
                sb.append(key + "=" + value + "&");
            }
        }

        // Drops the single trailing '&' left by the loop.
        if (sb.toString().endsWith("&")) {
            qs = sb.toString().substring(0, sb.toString().length() - 1);
        } else {
            qs = sb.toString();
        }
        return qs;
    }

    public static void get(Context context, String url,
                           Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        // One queue is created on first use and shared by all later calls.
        requestQueue = sharedQueue(context);
        StringRequest strReq = new StringRequest(Request.Method.GET, url, listener, errorListener);
        requestQueue.add(strReq);
    }

    public static void postForm(Context context, String url, final Map<String, String> params,
                                Response.Listener<String> listener, Response.ErrorListener errorListener) throws Exception {
        try {
            // The static field is reassigned to the same shared instance on each call.
            requestQueue = sharedQueue(context);
            StringRequest strReq = new StringRequest(Request.Method.POST, url, listener, errorListener) {
                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    // Returns the caller's map itself, not a copy, so changes made to it before
                    // Volley encodes the form body are what gets sent.
                    return params;
                }
            };
            requestQueue.add(strReq);
        } catch (Exception e) {
            // Rethrows the exception unchanged; the catch adds no handling.
            throw e;
        }
    }

    public static void postJson(Context context, String url, JSONObject body,
                                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) throws Exception {
        try {
            requestQueue = sharedQueue(context);
            JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.POST, url, body, listener, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }
            };
            requestQueue.add(strReq);
        } catch (Exception e) {
            throw e;
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void postEncrypted(Context context, String url, final byte[] key, final String publicKey,
                                     final Map<String, String> params,
                                     final Map<String, String> extraHeaders,
                                     Response.Listener<String> listener, Response.ErrorListener errorListener) {

        try {
            requestQueue = sharedQueue(context);
            // An empty remove list means every parameter goes into the sorted query string.
            String qs = buildQueryString(params, new ArrayList<String>());

            String endata = "";
            final Map<String, String> body = new HashMap<String, String>();
            byte[] enkeyBase = null;

            // If NativeUtils.c throws, NativeUtils.d is skipped. A failure is only printed,
            // leaving endata as "" or enkeyBase as null.
            try {
                endata = NativeUtils.c(key, qs.getBytes());
                enkeyBase = NativeUtils.d(publicKey, key);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // encode returns null for a null array, so enkey is null when enkeyBase was never set.
            String enkey = DataDecoder.encode(enkeyBase);

            // Only these two fields form the POST body; the caller's parameters travel only inside
            // endata.
            body.put("endata", endata);
            body.put("enkey", enkey);
            PDLog.d("BODY:" + body.toString());
            // send
            StringRequest strReq = new StringRequest(Request.Method.POST, url, listener, errorListener) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    headers.put("zl-enc", "1");
                    // Extra headers are added last, so an entry named Content-Type or zl-enc
                    // replaces the value set above.
                    if (extraHeaders != null) {
                        headers.putAll(extraHeaders);
                    }
                    return headers;
                }

                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    return body;
                }

                @Override
                protected String getParamsEncoding() {
                    // Returns the base class encoding unchanged.
                    return super.getParamsEncoding();
                }
            };
            requestQueue.add(strReq);
        } catch (Exception e) {
            // The method declares no checked exceptions, so only unchecked ones reach here, and
            // they are rethrown as is.
            throw e;
        }
    }

    public static void postFormParsed(Context context, String url, final Map<String, String> params,
                                      Response.Listener<String> listener, Response.ErrorListener errorListener) throws Exception {
        try {
            requestQueue = sharedQueue(context);
            StringRequest strReq = new StringRequest(Request.Method.POST, url, listener, errorListener) {

                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    return params;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {

                    String parsed;
                    try {
                        // Reads the body as UTF-8 regardless of the charset in the response
                        // headers. The platform-default fallback runs only if UTF-8 is reported
                        // unsupported.
                        parsed = new String(response.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        parsed = new String(response.data);
                    }
                    // The cache entry still comes from the response headers.
                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                }
            };
            requestQueue.add(strReq);
        } catch (Exception e) {
            throw e;
        }
    }
}
