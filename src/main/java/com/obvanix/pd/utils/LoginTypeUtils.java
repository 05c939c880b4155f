/*
 * Maps account-type keys to numeric login-type codes and reads the certificate from a login
 * response.
 */
package com.obvanix.pd.utils;

import org.json.JSONObject;

public class LoginTypeUtils {
    public static String getAccountTypeCode(String accountType) {

        String loginTypeCode = "1";
        // Unknown keys and phone logins both give "1".
        switch (accountType) {
            case "email_acc_type":
                loginTypeCode = "2";
                break;
            case "guest_acc_type":
                loginTypeCode = "3";
                break;
            case "qq_acc_type":
                loginTypeCode = "4";
                break;
            case "wx_acc_type":
                loginTypeCode = "5";
                break;
            case "sina_acc_type":
                loginTypeCode = "6";
                break;
            case "phone_acc_type": // obvanix phone login
            default:
                loginTypeCode = "1";
                break;
        }

        return loginTypeCode;
    }


    public static String getCertificate(JSONObject resultObj) {
        String certificate = "";
        try {

            // A missing key or a null resultObj throws, and the catch turns that into an empty
            // string.
            certificate = resultObj.getString("certificate");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return certificate;
    }
}
