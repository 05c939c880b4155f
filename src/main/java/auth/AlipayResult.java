package auth;

import java.util.Map;

/**
 * The result map that Alipay's PayTask.payV2 returns; resultStatus "9000" is paid, "8000" is
 * being confirmed.
 */
public class AlipayResult {
    private final Map<String, String> rawResult;
    private String resultStatus;

    public AlipayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    public void parse() {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
