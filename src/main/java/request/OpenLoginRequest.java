package request;

/**
 * A login through qq or weibo: the platform's name as type and its token.
 */
public class OpenLoginRequest extends LoginRequest2 {

    private String authCode = "";

    public void setType(String type) {
        setLoginType(type);
    }

    public void setToken(String token) {
        setOpenToken(token);
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
