/*
 * Shows an arbitrary view as a floating window added through WindowManager, offset downward by the
 * status bar height, with optional timed removal. Content is set first (setContentView or
 * setContentLayout), which copies gravity and size between the child's layout params and the
 * window params. Setters that change window params call refresh, which posts the shared
 * LayoutUpdater on the main-thread handler so that updateView pushes the params to the live
 * window. show adds the window and, if a duration is set, schedules this object as a Runnable
 * whose run calls dismiss.
 */
package app.toast;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanix.pd.UI.xToast.WindowLayout;

public class FloatToast implements Runnable {
    /**
     * One instance per toast, so refresh can remove a pending update before posting it again;
     * several changes in a row then cause one layout update.
     */
    private final Runnable updateTask = new LayoutUpdater(this);
    private Context context;
    /**
     * Set only after addView succeeds, and cleared by dismiss even when the removal throws.
     */
    private boolean showing;
    /**
     * Zero means the window stays until dismiss is called.
     */
    private int durationMillis;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private ViewGroup container;

    /**
     * Static, so every toast shares one main-looper handler; removeCallback removes by Runnable
     * object, and each toast posts its own objects.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Pixel height read from the platform dimen; stays 0 if the lookup fails.
     */
    private int statusBarHeight = 0;

    public FloatToast(Context context) {
        this.context = context;
        container = new WindowLayout(context);
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        windowParams = new WindowManager.LayoutParams();
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = android.R.style.Animation_Toast;
        windowParams.packageName = context.getPackageName();
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        statusBarHeight = getStatusBarHeight(context);
        Log.e("vvv", "statusBarHeight:"+statusBarHeight);
        windowParams.y = statusBarHeight;
    }

    private int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            // getIdentifier returns 0 when the resource is absent, so the result then stays 0.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Searches only inside container, so the id must belong to the current content view; setText
     * and setImage cast the result directly.
     */
    public <V extends View> V findView(int id) {
        return container.findViewById(id);
    }

    public FloatToast setImageRes(int imgId, int res) {
        Drawable drawable;

        // Context.getDrawable exists only from API 21, so older devices go through Resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
           drawable = context.getDrawable(res);
        } else {
            drawable = context.getResources().getDrawable(res);
        }
        return setImage(imgId, drawable);
    }

    public FloatToast setImage(int imgId, Drawable drawable) {
        ((ImageView)findView(imgId)).setImageDrawable(drawable);
        return this;
    }

    public FloatToast setText(int id, CharSequence value) {
        ((TextView)findView(id)).setText(value);
        return this;
    }

    /**
     * Replaces any previous child, so only one content view is ever in the container.
     */
    public FloatToast setContentView(View view) {
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        container.addView(view);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams
                    = (ViewGroup.MarginLayoutParams) params;
            // Margins are zeroed so the view is not inset inside the window.
            marginLayoutParams.topMargin = 0;
            marginLayoutParams.bottomMargin = 0;
            marginLayoutParams.leftMargin = 0;
            marginLayoutParams.rightMargin = 0;
        }
        // Gravity is taken from the view only while none is set, so an earlier setGravity wins; -1
        // in the child params means unspecified, and the fallback is CENTER.
        if (windowParams.gravity == 0) {
            if (params instanceof FrameLayout.LayoutParams) {
                if (((FrameLayout.LayoutParams) params).gravity != -1) {
                    windowParams.gravity = ((FrameLayout.LayoutParams) params).gravity;
                }
            } else if (params instanceof LinearLayout.LayoutParams) {
                if (((LinearLayout.LayoutParams) params).gravity != -1) {
                    windowParams.gravity = ((LinearLayout.LayoutParams) params).gravity;
                }
            }
            if (windowParams.gravity == 0) {
                windowParams.gravity = Gravity.CENTER;
            }
        }
        if (params != null) {
            // -2 is WRAP_CONTENT: while the window still wraps both ways it adopts the view's
            // size, e.g. a view with width -1 and height 120 makes the window -1 by 120; otherwise
            // the window's size is pushed onto the view.
            if (windowParams.width == -2 && windowParams.height == -2) {
                windowParams.width = params.width;
                windowParams.height = params.height;
            } else {
                params.width = windowParams.width;
                params.height = windowParams.height;
            }
        }
        refresh();
        return this;
    }

    @Override
    public void run() {
        dismiss();
    }

    public void dismiss() {
        if (showing) {
            try {
                // Removes synchronously, then cancels a pending auto-dismiss; a pending layout
                // update does nothing once showing is false.
                windowManager.removeViewImmediate(container);
                removeCallback(this);
            } catch (NullPointerException | IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
            } finally {
                showing = false;
            }
        }
    }

    public boolean post(Runnable runnable) {
        return postDelayed(runnable, 0);
    }

    public boolean postAtTime(Runnable runnable, long uptimeMillis) {
        // This toast is passed as the token, while removal goes by the Runnable object.
        return mainHandler.postAtTime(runnable, this, uptimeMillis);
    }

    public FloatToast setAnimations(int windowAnimations) {
        windowParams.windowAnimations = windowAnimations;
        refresh();
        return this;
    }

    public void removeCallback(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    public boolean isShowing() {
        return showing;
    }

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        // Negative delays are clamped so the task runs as soon as possible.
        if (delayMillis < 0) {
            delayMillis = 0l;
        }
        return postAtTime(runnable, SystemClock.uptimeMillis() + delayMillis);
    }

    public FloatToast setContentLayout(int resId) {
        // Inflating with container as parent but without attaching gives the root layout params,
        // which setContentView then reads.
        return setContentView(LayoutInflater.from(context).inflate(resId, container, false));
    }

    /**
     * Does nothing while hidden; window params changed then are applied by the next addView in
     * show.
     */
    public void refresh() {
        if (isShowing()) {
            removeCallback(updateTask);
            post(updateTask);
        }
    }

    /**
     * While showing, the timer restarts from now: setDuration(3000) one second into a two-second
     * toast removes it three seconds later. Setting 0 while showing leaves an already scheduled
     * dismissal in place.
     */
    public FloatToast setDuration(int durationMillis) {
        this.durationMillis = durationMillis;
        if (isShowing() && this.durationMillis != 0) {
            removeCallback(this);
            postDelayed(this, this.durationMillis);
        }
        return this;
    }

    public void show() {
        if (container.getChildCount() == 0 || windowParams == null) {
            throw new IllegalArgumentException("WindowParams and view cannot be empty");
        }
        // A second show while visible only pushes the current params and does not restart the
        // timer.
        if (showing) {

            updateView();

        } else {

            if (context instanceof Activity) {
                // Activity.isDestroyed exists only from API 17, so older devices check isFinishing
                // alone.
                if (((Activity) context).isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context).isDestroyed())) {
                    return;
                }
            }

            try {
                // A container still attached (e.g. after a failed removal) is removed first,
                // because adding a view that already has a parent throws.
                if (container.getParent() != null) {
                    windowManager.removeViewImmediate(container);
                }
                windowManager.addView(container, windowParams);
                showing = true;
                if (durationMillis != 0) {
                    removeCallback(this);
                    postDelayed(this, durationMillis);
                }
            } catch (NullPointerException | IllegalStateException | IllegalArgumentException | WindowManager.BadTokenException e) {
                e.printStackTrace();
            }

        }

    }

    public FloatToast setGravity(int gravity) {
        windowParams.gravity = gravity;
        refresh();
        return this;
    }

    /**
     * The update is skipped while hidden; IllegalArgumentException from a container not attached
     * to the window manager is caught.
     */
    public void updateView() {
        if (isShowing()) {
            try {
                windowManager.updateViewLayout(container, windowParams);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
