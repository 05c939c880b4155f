/*
 * FrameLayout used as the toast's root container. Every touch event goes first to a listener kept
 * in this class, not the framework's own listener slot.
 */
package com.obvanix.pd.UI.xToast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class WindowLayout extends FrameLayout {

    private OnTouchListener mTouchListener;

    public WindowLayout(Context context) {
        super(context);
    }

    public WindowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // If the listener returns true, the event is consumed and the children never see it;
        // otherwise normal dispatch continues.
        if (mTouchListener != null && mTouchListener.onTouch(this, event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        // Children added without layout params wrap their content instead of FrameLayout's default
        // of matching the parent.
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 设置触摸监听
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Only stores the listener and does not call super, so dispatchTouchEvent above is what
        // invokes it.
        mTouchListener = l;
    }
}
