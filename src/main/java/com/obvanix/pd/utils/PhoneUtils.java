package com.obvanix.pd.utils;

/**
 * How SavedAccountLoginDialog shows a saved phone number: masked as auth.InputValidator masks it.
 */
public class PhoneUtils {
    public static String formatPhoneNumber(String phone) {
        return auth.InputValidator.maskPhoneNumber(phone);
    }
}
