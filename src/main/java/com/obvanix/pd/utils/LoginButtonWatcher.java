package com.obvanix.pd.utils;

import android.widget.Button;
import android.widget.EditText;

import auth.ButtonEnableWatcher;

import java.util.List;

/**
 * auth.ButtonEnableWatcher under the name LoginFragment uses: the login button is enabled only
 * while every field has text.
 */
public class LoginButtonWatcher extends ButtonEnableWatcher {
    public LoginButtonWatcher(List<EditText> editTexts, Button button) {
        super(editTexts, button);
    }
}
