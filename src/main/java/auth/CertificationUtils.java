package auth;

import com.obvanix.pd.utils.LoginTypeUtils;

import org.json.JSONObject;

/**
 * LoginTypeUtils under the names the login screens call: the login type code of an account type,
 * and the "certificate" flag of a server reply.
 */
public class CertificationUtils extends LoginTypeUtils {
    public static String getCertFlag(String accountType) {
        return getAccountTypeCode(accountType);
    }

    public static String getSignature(String accountType) {
        return getAccountTypeCode(accountType);
    }

    public static String getCertificationFlag(JSONObject resultObj) {
        return getCertificate(resultObj);
    }

    public static String getCertFlagFromJson(JSONObject resultObj) {
        return getCertificate(resultObj);
    }
}
