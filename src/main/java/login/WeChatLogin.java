package login;

import android.app.Activity;
import android.widget.Toast;

import com.obvanix.pd.PDManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import auth.ResourcesUtil;

/**
 * Starts a WeChat authorisation through the OpenSDK and keeps what the login screens hand over
 * to the WeChat callback: the captcha ticket (access token), rand (auth code) and the state.
 */
public class WeChatLogin {

    private static final WeChatLogin instance = new WeChatLogin();

    private String accessToken = "";
    private String authCode = "";
    private String weChatState = "";

    public static WeChatLogin getInstance() {
        return instance;
    }

    public void startWeChatLogin(Activity activity) {
        String wxKey = PDManager.getInstance().getPdInfo().getWxKey();
        IWXAPI api = WXAPIFactory.createWXAPI(activity, wxKey, false);
        api.registerApp(wxKey);
        if (api.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_pd_auth";
            api.sendReq(req);
        } else {
            PDLog.e("未安装微信！");
            Toast.makeText(activity, activity.getString(ResourcesUtil.getStringId("pd_sdk_error_not_find_wechat")), Toast.LENGTH_SHORT).show();
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setWeChatState(String weChatState) {
        this.weChatState = weChatState;
    }
}
