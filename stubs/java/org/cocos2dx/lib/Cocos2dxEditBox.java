/*
 * Stand-in for the cocos2d-x engine's text field (org.cocos2dx.lib.Cocos2dxEditBox), which is not
 * rebuilt here: a plain EditText with only the members the project's code calls.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

public class Cocos2dxEditBox extends EditText {
    public Cocos2dxEditBox(Context context) {
        super(context);
    }

    // A length of 0 or less means no limit.
    public void setMaxLength(int maxLength) {
        setFilters(maxLength > 0 ? new InputFilter[]{new InputFilter.LengthFilter(maxLength)} : new InputFilter[0]);
    }
}
