/*
 * Stand-in for the TapTap SDK's authorisation screen (com.taptap.sdk.login), which is not served:
 * an "Authorize" and a "Cancel" button; back cancels too.
 */
package com.taptap.sdk.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class TapTapAuthActivity extends Activity {
    Button authorizeButton;
    Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        authorizeButton = new Button(this);
        authorizeButton.setText("Authorize");
        authorizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done(true);
            }
        });
        cancelButton = new Button(this);
        cancelButton.setText("Cancel");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done(false);
            }
        });
        root.addView(authorizeButton);
        root.addView(cancelButton);
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        done(false);
    }

    private void done(boolean authorised) {
        finish();
        TapTapLogin.finish(this, authorised);
    }
}
