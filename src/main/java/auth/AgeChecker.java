package auth;

import com.obvanix.pd.utils.IdCardUtils;

/**
 * IdCardUtils under the name the real-name screens use: isAdult tells an adult's ID number from a
 * minor's.
 */
public class AgeChecker extends IdCardUtils {
}
