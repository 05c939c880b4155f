/*
 * Stand-in for the Aliyun phone-number SDK's AbstractPnsViewDelegate (com.mobile.auth.gatewayauth.ui),
 * which is not served: told of the app's own view once the login page has inflated it.
 */
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    public abstract void onViewCreated(View view);
}
