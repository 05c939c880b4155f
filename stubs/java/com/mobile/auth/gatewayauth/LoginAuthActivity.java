/*
 * Stand-in for the Aliyun phone-number SDK's login page (com.mobile.auth.gatewayauth), which is not
 * served: a plain page with the masked number, the app's registered layout, the privacy checkbox,
 * a login button and the switch-account text. Clicks go to the app's click listener with their
 * codes; login issues the token once the box is checked (else a toast asks for it), switch-account
 * and back report failure.
 */
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class LoginAuthActivity extends Activity {
    private PhoneNumberAuthHelper helper;
    CheckBox privacyBox;
    Button loginButton;
    TextView switchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = PhoneNumberAuthHelper.current();
        if (helper == null) {
            finish();
            return;
        }
        helper.page = this;
        AuthUIConfig config = helper.uiConfig;
        if (config.screenOrientation != -1) {
            setRequestedOrientation(config.screenOrientation);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView number = new TextView(this);
        number.setText(helper.maskedNumber());
        root.addView(number);
        AuthRegisterXmlConfig xml = helper.xmlConfig;
        if (xml != null && xml.layoutId != 0) {
            View custom = LayoutInflater.from(this).inflate(xml.layoutId, root, false);
            root.addView(custom);
            if (xml.delegate != null) {
                xml.delegate.onViewCreated(custom);
            }
        }
        privacyBox = new CheckBox(this);
        privacyBox.setText(config.privacyOneName + " " + config.privacyTwoName);
        privacyBox.setChecked(config.privacyState);
        privacyBox.setVisibility(config.checkboxHidden ? View.GONE : View.VISIBLE);
        privacyBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(PhoneNumberAuthHelper.CODE_CHECKBOX_CLICK);
            }
        });
        root.addView(privacyBox);
        loginButton = new Button(this);
        loginButton.setText("Login");
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(PhoneNumberAuthHelper.CODE_LOGIN_CLICK);
                if (privacyBox.isChecked()) {
                    helper.issueToken();
                } else {
                    Toast.makeText(LoginAuthActivity.this, "Please agree to the terms first", Toast.LENGTH_SHORT).show();
                }
            }
        });
        root.addView(loginButton);
        switchText = new TextView(this);
        switchText.setText(config.switchAccText);
        switchText.setVisibility(config.switchAccHidden ? View.GONE : View.VISIBLE);
        switchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(PhoneNumberAuthHelper.CODE_SWITCH_ACCOUNT);
                helper.deliver(false, PhoneNumberAuthHelper.result(PhoneNumberAuthHelper.CODE_SWITCH_ACCOUNT, "switch account", null));
            }
        });
        root.addView(switchText);
        setContentView(root);
        helper.deliver(true, PhoneNumberAuthHelper.result(PhoneNumberAuthHelper.CODE_PAGE_SHOWN, "page shown", null));
    }

    @Override
    public void onBackPressed() {
        helper.deliver(false, PhoneNumberAuthHelper.result(PhoneNumberAuthHelper.CODE_USER_CANCEL, "user cancelled", null));
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (helper != null && helper.page == this) {
            helper.page = null;
        }
        super.onDestroy();
    }

    private void click(String code) {
        if (helper.uiClickListener != null) {
            helper.uiClickListener.onClick(code, this, "{\"isChecked\":" + privacyBox.isChecked() + "}");
        }
    }
}
