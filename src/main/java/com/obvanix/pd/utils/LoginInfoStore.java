/*
 * Process-wide mutable login state kept in static fields, plus a mapping from internal
 * account-type keys to login-type names.
 */
package com.obvanix.pd.utils;

public class LoginInfoStore {
    public static String idCard  = "";
    public static String isRealName  = "0";
    public static String regDateTime  = "0";
    public static String isAdUser  = "0";
    public static String certificate  = "0";
    public static String aas  = "0";

    public static String idToken = "";
    public static String assLoginType = "";
    public static String timeMillis = "";

    public static String mapAccountType(String accType) {

        // This local shadows the static field of the same name, so the mapping never changes the
        // stored value.
        String assLoginType;
        // Any unknown key maps to "obvanix"; a null key throws NullPointerException from the
        // string switch.
        switch (accType) {
            case "guest_acc_type":
                assLoginType = "guest";
                break;
            case "qq_acc_type":
                assLoginType = "qq";
                break;
            case "wx_acc_type":
                assLoginType = "weixin";
                break;
            case "sina_acc_type":
                assLoginType = "weibo";
                break;
            case "acc_acc_type":  //obvanix account login
            case "phone_acc_type":  // obvanix phone login
            default:
                assLoginType = "obvanix";
                break;
        }

        return assLoginType;
    }
}
