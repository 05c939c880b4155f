/*
 * Stand-in for the UnionPay payment SDK's UPPayAssistEx (com.unionpay), which is not served. A
 * billing service: startPay opens UPPayActivity for a result, which answers "cancel" (nothing
 * paid), or "fail" for an empty order number. The answer comes back in the "pay_result" extra.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class UPPayAssistEx {
    public static final int REQUEST_PAY = 10;

    static String takeAnswer(String orderInfo) {
        return TextUtils.isEmpty(orderInfo) ? "fail" : "cancel";
    }

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        Intent intent = new Intent(context, UPPayActivity.class)
                .putExtra("tn", orderInfo).putExtra("mode", mode);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_PAY);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return 0;
    }
}
