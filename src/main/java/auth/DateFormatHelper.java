package auth;

import com.obvanix.pd.utils.RelativeTimeFormatter;

import java.util.Date;

/**
 * RelativeTimeFormatter under the name the saved-account screens call: a login time in
 * milliseconds told relative to now.
 */
public class DateFormatHelper extends RelativeTimeFormatter {
    public static String format(Date currentTime, long time) {
        return formatRelativeTime(currentTime, time);
    }
}
