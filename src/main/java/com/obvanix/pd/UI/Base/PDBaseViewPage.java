/*
 * Implements a ViewPager whose swiping can be switched off. When disabled, it neither intercepts
 * nor handles touches, so pages change only through code.
 */
package com.obvanix.pd.UI.Base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class PDBaseViewPage extends ViewPager {
	/**
	 * Defaults to true, so swiping behaves like a plain ViewPager until setScanScroll(false) is
	 * called.
	 */
	private boolean scanScrollEnabled = true;

	public PDBaseViewPage(Context context) {
		super(context);
	}

	public PDBaseViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean onInterceptTouchEvent(MotionEvent event) {
		return this.scanScrollEnabled ? super.onInterceptTouchEvent(event) : false;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// When disabled it returns false, so the touch is left for other views instead of being
		// consumed.
		return this.scanScrollEnabled && super.onTouchEvent(event);
	}

	public void setScanScroll(boolean scanScrollEnabled) {
		this.scanScrollEnabled = scanScrollEnabled;
	}
}
