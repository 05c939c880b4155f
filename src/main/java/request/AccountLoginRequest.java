package request;

/**
 * A login by phone (the account) and SMS code.
 */
public class AccountLoginRequest extends CaptchaParams {

    private String code = "";
    private String password = "";

    public String getAccount() {
        return getPhone();
    }

    public void setAccount(String account) {
        setPhone(account);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
