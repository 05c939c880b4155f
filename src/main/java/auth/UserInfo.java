package auth;

import com.obvanix.pd.utils.LoginInfoStore;

/**
 * The logged-in user's data held in memory. Shares the fields of LoginInfoStore (idCard,
 * isRealName, isAdUser, certificate, aas, idToken, assLoginType, regDateTime) and adds those the
 * login screens set.
 */
public class UserInfo extends LoginInfoStore {
    // account creation time as the server sends it ("create")
    public static String create = "0";
    // server time in milliseconds at login ("millsec"); IdCardUtils counts ages from it
    public static String millsec = "";
    public static String extraInfo = "";
    public static String extraData = "";

    public static String getAssLoginType(String accType) {
        return mapAccountType(accType);
    }
}
