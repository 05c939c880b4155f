/*
 * A ClickableSpan that passes clicks to a supplied listener and draws link text without an
 * underline.
 */
package com.obvanix.pd.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 去除ClickableSpan下面的下划线
 */
public class NoUnderlineClickableSpan extends ClickableSpan implements View.OnClickListener {
    private final View.OnClickListener listener;

    public NoUnderlineClickableSpan(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // The listener must be non-null, because it is called without a check.
        listener.onClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Runs after super, which sets the link styling, so only the underline is turned off.
        ds.setUnderlineText(false); // 去除下划线
    }
}
