package request;

/**
 * A login by a saved token and user id, with the real name where the login certifies one.
 */
public class TokenLoginRequest extends LoginRequest {

    private String token = "";
    private String userId = "";
    private String tag = "";
    private String way = "";
    private String authCode = "";
    private String verifyCode = "";
    private String language = "";
    private String deviceId = "";
    private String deviceName = "";
    private String imsi = "";

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** The account type code of the saved login. */
    public String getTag() {
        return tag;
    }

    public void setAccountTypeCode(String tag) {
        this.tag = tag;
    }

    public void setExtraInfo(String tag) {
        this.tag = tag;
    }

    /** The signature or certification flag of the request. */
    public String getWay() {
        return way;
    }

    public void setSignature(String way) {
        this.way = way;
    }

    public void setEncryptedPassword(String way) {
        this.way = way;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }
}
