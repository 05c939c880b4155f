package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.os.Bundle;

/**
 * 实名制(AAS)相关接口
 */
public interface ZlAasInter {
    Bundle getAASinfo();

    void opencertification(Activity activity, AssCertificationCallback certificationCallback);

    void openchangecertification(Activity activity, AssCertificationCallback certificationCallback);
}
