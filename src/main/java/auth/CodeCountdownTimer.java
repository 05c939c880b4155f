package auth;

import com.obvanix.pd.utils.CountDownTextTimer;

/**
 * CountDownTextTimer under the names the SMS code screens call: while counting the button shows
 * the counting text with the seconds left in the disabled colour, then the retry text in the
 * enabled colour.
 */
public class CodeCountdownTimer extends CountDownTextTimer {
    public CodeCountdownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setRetryText(String text) {
        setFinishText(text);
    }

    public void setCountingText(String text) {
        setTickPrefix(text);
    }

    public void setEnabledColor(int color) {
        setFinishColor(color);
    }

    public void setDisabledColor(int color) {
        setTickColor(color);
    }
}
