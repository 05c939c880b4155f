package common;

import android.content.Context;

import com.obvanix.pd.Callback.LoginCallBack;
import com.obvanix.pd.utils.ThirdLoginManager;

/**
 * Login with a token a third party gave the game: the login of ThirdLoginManager.
 */
public class ThirdPartyLogin {

    private static final ThirdPartyLogin instance = new ThirdPartyLogin();

    public static ThirdPartyLogin getInstance() {
        return instance;
    }

    public void login(Context context, String type, String token, LoginCallBack callBack) {
        ThirdLoginManager.getInstance().thirdTokenLogin(context, type, token, callBack);
    }
}
