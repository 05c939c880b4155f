package request;

/**
 * A login by account and password, with the real name where the login certifies one.
 */
public class LoginRequest extends CaptchaParams {

    private String account = "";
    private String password = "";
    private String idNo = "";
    private String idType = "";
    private String name = "";
    private String areaCode = "";
    private String smsCode = "";
    private String smsToken = "";

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setLoginName(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLoginPassword(String password) {
        this.password = password;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setCardId(String idNo) {
        this.idNo = idNo;
    }

    public String getIdType() {
        return idType;
    }

    public void setCidType(String idType) {
        this.idType = idType;
    }

    public String getName() {
        return name;
    }

    public void setRealName(String name) {
        this.name = name;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public void setSmsToken(String smsToken) {
        this.smsToken = smsToken;
    }
}
