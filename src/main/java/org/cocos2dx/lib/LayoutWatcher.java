/*
 * Uses an invisible popup window to detect the soft keyboard height and the screen rotation. The
 * popup is zero pixels wide and full height with adjust-resize input mode, so its window is
 * resized when the keyboard appears. Each resulting global layout recomputes rotation and keyboard
 * height, and calls the matching listener only when a value has changed. Nothing is reported until
 * init() has shown the popup.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;

/**
 * Watches the soft keyboard height and the screen rotation of an activity.
 */
public class LayoutWatcher extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Content view of the popup; its global layout events drive onGlobalLayout().
     */
    private View mRootView;
    private Activity mActivity;

    private HeightListener mHeightListener;
    private RotationListener mRotationListener;

    /**
     * Last reported values, both starting at 0, so a first layout with no keyboard and rotation 0
     * or 180 notifies nobody.
     */
    private int mOldHeight;
    private int mOldRotation;

    public static final int LAYOUT_ROTATION = 0;
    public static final int LAYOUT_HEIGHT = 0;

    public LayoutWatcher(Activity activity) {
        super(activity);
        mActivity = activity;
        mRootView = new View(activity);
        setContentView(mRootView);
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // Invisible full-height popup that gets resized when the soft keyboard shows.
        setBackgroundDrawable(new ColorDrawable(0));
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        mOldRotation = 0;
        mOldHeight = 0;
        init();
    }

    private @Nullable
    int getKeyboardHeight(Display display) {
        Rect rect = new Rect();
        // Keyboard height is the gap between the display bottom and the bottom of the visible
        // frame; for example, a 2400-pixel display with the visible frame ending at 1600 gives
        // 800, and the result is 0 with no keyboard.
        mRootView.getWindowVisibleDisplayFrame(rect);

        Rect displaySize = new Rect();
        display.getRectSize(displaySize);
        return displaySize.bottom - rect.bottom;
    }

    public void init() {
        if (isShowing() || mActivity == null || mActivity.isDestroyed()) {
            return;
        }
        final View showRoot = mActivity.getWindow().getDecorView();
        // Posted to the decor view so the popup is shown once the activity window can host it; it
        // is skipped if already showing or if the activity is gone, so init() can be called again.
        showRoot.post(() -> showAtLocation(showRoot, Gravity.NO_GRAVITY, 0, 0));
    }

    @Override
    public void onGlobalLayout() {
        if (mActivity == null || mActivity.isDestroyed()) {
            return;
        }
        Display display = mActivity.getWindowManager().getDefaultDisplay();

        int currentRotation = display.getRotation();
        // Only 90 and 270 are mapped; ROTATION_0 and ROTATION_180 both give 0, so flipping between
        // those two reports nothing.
        int tempRotation = 0;
        switch (currentRotation) {
            case Surface.ROTATION_90:
                tempRotation = 90;
                break;
            case Surface.ROTATION_270:
                tempRotation = 270;
                break;
        }

        if (mOldRotation != tempRotation) {
            mOldRotation = tempRotation;
            if (mRotationListener != null) {
                mRotationListener.onRotationChanged(mOldRotation);
            }
        }

        // Rotation is checked first, so one layout pass can report both a rotation change and a
        // new height.
        int screenHeight = getKeyboardHeight(display);

        if (mOldHeight == screenHeight) {
            return;
        }
        mOldHeight = screenHeight;
        if (mHeightListener != null) {
            mHeightListener.onHeightChanged(mOldHeight);
        }
    }

    public LayoutWatcher setHeightListener(HeightListener g) {
        mHeightListener = g;
        return this;
    }

    public LayoutWatcher setRotationListener(RotationListener r) {
        mRotationListener = r;
        return this;
    }

    public interface HeightListener {
        void onHeightChanged(int height);
    }

    public interface RotationListener {
        void onRotationChanged(int rotation);
    }
}
