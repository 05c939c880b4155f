package auth;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * The input rules of the login, register and real-name screens, and how accounts are shown.
 * Several screens call one rule by different names.
 */
public class InputValidator {
    // a mainland mobile number: 11 digits starting 13-19
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    // 8 to 20 printable ASCII characters, no spaces
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{8,20}$");
    // a plain account name: 6 to 20 letters, digits or underscores
    private static final Pattern ACCOUNT = Pattern.compile("^[A-Za-z0-9_]{6,20}$");
    private static final Pattern UID = Pattern.compile("^\\d{1,20}$");
    private static final Pattern RECODE = Pattern.compile("^[A-Za-z0-9]{1,32}$");
    private static final Pattern ID_NUMBER = Pattern.compile("^\\d{17}[\\dXx]$");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CHARS = "10X98765432";

    private static boolean matches(Pattern pattern, String input) {
        return input != null && pattern.matcher(input).matches();
    }

    public static boolean isPhoneNumber(String phone) {
        return matches(PHONE, phone);
    }

    public static boolean isValidPhone(String phone) {
        return isPhoneNumber(phone);
    }

    public static boolean isPhone(String phone) {
        return isPhoneNumber(phone);
    }

    public static boolean isEmail(String email) {
        return matches(EMAIL, email);
    }

    public static boolean isValidEmail(String email) {
        return isEmail(email);
    }

    public static boolean isValidPassword(String password) {
        return matches(PASSWORD, password);
    }

    public static boolean isPasswordValid(String password) {
        return isValidPassword(password);
    }

    public static boolean isValidPhonePassword(String password) {
        return isValidPassword(password);
    }

    /**
     * A saved login name: a phone number, an e-mail or a plain account name.
     */
    public static boolean isAccountValid(String account) {
        return isPhoneNumber(account) || isEmail(account) || matches(ACCOUNT, account);
    }

    public static boolean isValidAccountName(String account) {
        return isAccountValid(account);
    }

    public static boolean isValidUid(String uid) {
        return matches(UID, uid);
    }

    public static boolean isValidRecode(String recode) {
        return matches(RECODE, recode);
    }

    /**
     * An 18-character resident ID number: a real birth date (not in the future) at characters 7-14
     * and the ISO 7064 MOD 11-2 check character last.
     */
    public static boolean isValidIdCard(String idNumber) {
        if (!matches(ID_NUMBER, idNumber)) {
            return false;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            format.setLenient(false);
            if (format.parse(idNumber.substring(6, 14)).after(new Date())) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNumber.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return Character.toUpperCase(idNumber.charAt(17)) == ID_CHECK_CHARS.charAt(sum % 11);
    }

    public static boolean isValidIdNumber(String idNumber) {
        return isValidIdCard(idNumber);
    }

    /**
     * Drops the spaces the phone field puts between digit groups.
     */
    public static String normalizePhone(String phone) {
        return phone == null ? "" : phone.replaceAll("\\s", "");
    }

    /**
     * 13812345678 is shown as 138****5678; anything else as it is.
     */
    public static String maskPhone(String phone) {
        if (!isPhoneNumber(phone)) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public static String maskPhoneNumber(String phone) {
        return maskPhone(phone);
    }

    public static String formatPhone(String phone) {
        return maskPhone(phone);
    }

    /**
     * An account name as screens show it: a phone number masked, null as empty.
     */
    public static String maskAccount(String account) {
        return account == null ? "" : maskPhone(account);
    }

    public static String getDisplayAccount(String account) {
        return maskAccount(account);
    }

    public static String formatAccountName(String account) {
        return maskAccount(account);
    }

    public static String formatNickname(String nickname) {
        return maskAccount(nickname);
    }

    /**
     * The server's own message for a refused request, or the general error text when it sent none.
     */
    public static String getErrorMessage(int code, Context context, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        }
        return context.getString(ResourcesUtil.getStringId("pd_sdk_error_toast_other"));
    }
}
