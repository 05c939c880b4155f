package com.obvanix.pd.utils;

import java.util.Date;

/**
 * RelativeTimeFormatter under the name SavedAccountLoginDialog uses: a last login time told
 * relative to now.
 */
public class TimeUtils extends RelativeTimeFormatter {
    public static String formatLoginTime(Date currentTime, long time) {
        return formatRelativeTime(currentTime, time);
    }
}
