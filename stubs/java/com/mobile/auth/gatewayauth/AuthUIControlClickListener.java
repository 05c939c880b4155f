/*
 * Stand-in for the Aliyun phone-number SDK's AuthUIControlClickListener (com.mobile.auth.gatewayauth),
 * which is not served: told of each click on the login page with its code and a JSON detail.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonObj);
}
