package kr.ixralio.epic7dev.wxapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvanix.pd.PDManager;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/** WeChat's answer as WeChat sends it (through the OpenSDK's channel) to the app's wxapi activities. */
public final class FromWeChat {
    private FromWeChat() {
    }

    /** Sends the answer from the app's activity to <app package>.wxapi.entry; returns the intent started. */
    public static Intent answer(Activity from, String entry, BaseResp resp) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = from.getPackageName();
        args.targetClassName = from.getPackageName() + ".wxapi." + entry;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        args.content = "weixin://sendresp?appid=" + PDManager.getInstance().getPdInfo().getWxKey();
        MMessageActV2.send(from, args);
        return shadowOf(from).getNextStartedActivity();
    }
}
