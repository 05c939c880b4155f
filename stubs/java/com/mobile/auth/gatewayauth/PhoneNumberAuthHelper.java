/*
 * Stand-in for the Aliyun phone-number SDK's PhoneNumberAuthHelper (com.mobile.auth.gatewayauth),
 * which is not served. The carrier's sign-in service is not here either: the environment counts as
 * usable when a secret is set and the device has a ready SIM with a line number (TelephonyManager);
 * the login page is LoginAuthActivity, whose login button issues a one-time token that
 * numberForToken resolves, as the carrier's server would for the app's server. Results arrive on
 * the main thread as TokenRet JSON.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PhoneNumberAuthHelper {
    static final String CODE_TOKEN_SUCCESS = "600000";
    static final String CODE_PAGE_SHOWN = "600001";
    static final String CODE_ENV_UNAVAILABLE = "600008";
    static final String CODE_NO_SECRET = "600017";
    static final String CODE_ENV_AVAILABLE = "600024";
    static final String CODE_USER_CANCEL = "700000";
    static final String CODE_SWITCH_ACCOUNT = "700001";
    static final String CODE_LOGIN_CLICK = "700002";
    static final String CODE_CHECKBOX_CLICK = "700003";

    private static PhoneNumberAuthHelper instance;
    private static final Map<String, String> issuedTokens = new HashMap<>();

    private Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PnsReporter reporter = new PnsReporter();
    TokenResultListener authListener;
    AuthUIControlClickListener uiClickListener;
    AuthRegisterXmlConfig xmlConfig;
    AuthUIConfig uiConfig = new AuthUIConfig.Builder().create();
    LoginAuthActivity page;
    private String secret;

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        instance.authListener = listener;
        return instance;
    }

    static PhoneNumberAuthHelper current() {
        return instance;
    }

    /** What the carrier's server answers for a token: its phone number, once; null if unknown. */
    public static synchronized String numberForToken(String token) {
        return issuedTokens.remove(token);
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String secret) {
        this.secret = secret;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.authListener = listener;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        this.uiClickListener = listener;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        this.xmlConfig = config;
    }

    public void removeAuthRegisterXmlConfig() {
        this.xmlConfig = null;
    }

    public void removeAuthRegisterViewConfig() {
        // The stand-in takes no view configs, so there is none to remove.
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        this.uiConfig = config;
    }

    public void checkEnvAvailable(int type) {
        String problem = environmentProblem();
        if (problem == null) {
            deliver(true, result(CODE_ENV_AVAILABLE, "environment available", null));
        } else {
            deliver(false, problem);
        }
    }

    public void accelerateLoginPage(int timeout, final PreLoginResultListener listener) {
        final String problem = environmentProblem();
        final String vendor = telephony() == null ? "" : telephony().getSimOperator();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (problem == null) {
                    listener.onTokenSuccess(vendor);
                } else {
                    listener.onTokenFailed(vendor, problem);
                }
            }
        });
    }

    public void getLoginToken(Context caller, int timeout) {
        String problem = environmentProblem();
        if (problem != null) {
            deliver(false, problem);
            return;
        }
        Intent intent = new Intent(caller, LoginAuthActivity.class);
        if (!(caller instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        caller.startActivity(intent);
    }

    public void hideLoginLoading() {
        // The stand-in's page shows no loading indicator.
    }

    public void quitLoginPage() {
        if (page != null) {
            page.finish();
            page = null;
        }
    }

    String maskedNumber() {
        String number = lineNumber();
        if (number == null || number.length() < 7) {
            return number;
        }
        return number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    /** The login button on the page: issues a token for the SIM's number. */
    void issueToken() {
        String token = UUID.randomUUID().toString();
        synchronized (PhoneNumberAuthHelper.class) {
            issuedTokens.put(token, lineNumber());
        }
        deliver(true, result(CODE_TOKEN_SUCCESS, "token issued", token));
    }

    void deliver(final boolean success, final String ret) {
        final TokenResultListener listener = authListener;
        if (reporter.loggerEnable) {
            android.util.Log.d("PhoneNumberAuthHelper", ret);
        }
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.onTokenSuccess(ret);
                } else {
                    listener.onTokenFailed(ret);
                }
            }
        });
    }

    static String result(String code, String msg, String token) {
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
            object.put("msg", msg);
            if (token != null) {
                object.put("token", token);
            }
        } catch (JSONException ignored) {
        }
        return object.toString();
    }

    private String environmentProblem() {
        if (TextUtils.isEmpty(secret)) {
            return result(CODE_NO_SECRET, "no SDK secret set", null);
        }
        TelephonyManager tm = telephony();
        if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY || TextUtils.isEmpty(lineNumber())) {
            return result(CODE_ENV_UNAVAILABLE, "no ready SIM with a line number", null);
        }
        return null;
    }

    private String lineNumber() {
        TelephonyManager tm = telephony();
        try {
            return tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
