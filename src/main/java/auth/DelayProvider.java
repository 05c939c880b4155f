package auth;

import com.obvanix.pd.utils.TimerConfig;

/**
 * TimerConfig under the name the login screens call: the time in milliseconds before a button
 * takes a tap again.
 */
public class DelayProvider extends TimerConfig {
    public static int getDelay() {
        return getTickInterval();
    }
}
