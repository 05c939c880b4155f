/*
 * Stand-in for the UnionPay payment SDK's payment screen (com.unionpay), which is not served: it
 * takes nothing and returns the answer UPPayAssistEx gives in the "pay_result" extra.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UPPayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String answer = UPPayAssistEx.takeAnswer(getIntent().getStringExtra("tn"));
        setResult(RESULT_OK, new Intent().putExtra("pay_result", answer));
        finish();
    }
}
