package kr.ixralio.epic7dev.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvanix.pd.Callback.PDWXInterface;
import com.obvanix.pd.api.PDWXPayEntryActivityImpl;

/**
 * Where WeChat answers the app's pay requests; PDWXPayEntryActivityImpl handles them.
 */
public class WXPayEntryActivity extends Activity {
    private final PDWXInterface impl = new PDWXPayEntryActivityImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        impl.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        impl.onNewIntent(this, intent);
    }
}
