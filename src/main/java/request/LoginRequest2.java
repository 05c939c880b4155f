package request;

import android.text.TextUtils;

/**
 * A login through a third party (weixin, qq, weibo, taptap): the platform's name and the id,
 * token or code it gave.
 */
public class LoginRequest2 extends CaptchaParams {

    private String openName = "";
    private String openId = "";
    private String openToken = "";
    private String code = "";
    private String accessToken = "";
    private String extra = "";

    public String getOpenName() {
        return openName;
    }

    public void setLoginType(String openName) {
        this.openName = openName;
    }

    public void setPlatform(String openName) {
        this.openName = openName;
    }

    /**
     * The id the platform gave, else its token, else its code.
     */
    public String getOpenId() {
        if (!TextUtils.isEmpty(openId)) {
            return openId;
        }
        return TextUtils.isEmpty(openToken) ? code : openToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setOpenToken(String openToken) {
        this.openToken = openToken;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setVertifyTicket(String ticket) {
        setTicket(ticket);
    }

    public void setVertifyRand(String rand) {
        setRand(rand);
    }
}
