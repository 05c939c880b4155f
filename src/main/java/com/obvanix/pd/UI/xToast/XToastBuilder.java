/*
 * Shows any view as a floating window through WindowManager, in the manner of a toast. The
 * constructor builds a WindowLayout container and translucent, non-focusable, wrap-content window
 * params shifted down by the status bar height. setView or setViewLayout fills the container and
 * merges the child's gravity and size into those params. show adds the container, sets showing and
 * schedules run, which dismisses, after duration milliseconds. Setters called while showing go
 * through update, which reposts a single layout refresh on a static main-looper handler.
 */
package com.obvanix.pd.UI.xToast;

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

public class XToastBuilder implements Runnable {
    /**
     * Shared by every instance, so posted tasks run on the main thread whichever thread posts
     * them.
     */
    private static final android.os.Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * True from a successful addView in show until dismiss; it gates update, updateLayout and
     * rescheduling in setDuration.
     */
    private boolean showing;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private final ViewGroup container;
    private Context context;
    /**
     * Auto-dismiss delay in milliseconds; zero, the default, keeps the window up until dismiss is
     * called.
     */
    private int duration;
    private ActivityTracker activityTracker;
    private ToastCallback callback;
    private int statusBarHeight = 0;
    private ToastShowListener showListener;

    public XToastBuilder(Context context) {
        this.context = context;
        container = new WindowLayout(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = android.R.style.Animation_Toast;
        params.packageName = context.getPackageName();
        // Touches outside the window pass through to windows behind it, and the window never takes
        // key focus.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        statusBarHeight = getStatusBarHeight(context);
        Log.e("vvv", "statusBarHeight:" + statusBarHeight);
        // y is measured from the gravity edge, so with a TOP gravity the view sits just below the
        // status bar.
        params.y = statusBarHeight;

    }

    private int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            // Looks up the framework dimension by name; when it is absent the id is 0 and the
            // height stays 0.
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
     * 返回布局中的控件
     */
    public <V extends View> V findView(int id) {
        // Searches the container's current child tree, so call it after setView or setViewLayout;
        // an absent id gives null.
        return container.findViewById(id);
    }

    /**
     * 设置图片ID
     */
    public XToastBuilder setImage(int id, int resId) {
        Drawable drawable;
        // Context.getDrawable needs API 21; older versions fall back to the Resources call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getDrawable(resId);
        } else {
            drawable = context.getResources().getDrawable(resId);
        }
        return setImage(id, drawable);
    }

    /**
     * 设置图片Drawable
     */
    public XToastBuilder setImage(int id, Drawable drawable) {
        // The id must name an ImageView in the current layout; an absent id gives null and a
        // NullPointerException on the next line.
        ImageView view = findView(id);
        view.setImageDrawable(drawable);
        return this;
    }

    /**
     * 设置显示的文字
     */
    public XToastBuilder setText2(int id, CharSequence text) {
        final TextView view = findView(id);
        view.setText(text);
        return this;
    }

    /**
     * 设置view
     */
    public XToastBuilder setView(View view) {
        // Only one child is kept: a new view replaces any earlier one.
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        container.addView(view);

        //判断是否设置了margin属性
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Margins from the layout are cleared, so the child lies against the container's edges.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin = 0;
            ((ViewGroup.MarginLayoutParams) lp).bottomMargin = 0;
            ((ViewGroup.MarginLayoutParams) lp).leftMargin = 0;
            ((ViewGroup.MarginLayoutParams) lp).rightMargin = 0;
        }
        // Child gravity is copied only while the window gravity is still NO_GRAVITY, for example
        // when setGravity was not called. -1 marks unset gravity in both params types, and CENTER
        // is the fallback. A child with layout_gravity top makes the window TOP; a child with none
        // gives CENTER.
        if (params.gravity == Gravity.NO_GRAVITY) {
            if (lp instanceof FrameLayout.LayoutParams) {
                int gravity = ((FrameLayout.LayoutParams) lp).gravity;
                if (gravity != -1) {
                    params.gravity = gravity;
                }
            } else if (lp instanceof LinearLayout.LayoutParams) {
                int gravity = ((LinearLayout.LayoutParams) lp).gravity;
                if (gravity != -1) {
                    params.gravity = gravity;
                }
            }
            if (params.gravity == Gravity.NO_GRAVITY) {
                params.gravity = Gravity.CENTER;
            }
        }

        // While the window is wrap-content in both directions it takes the child's size; for
        // example, a child 300px wide makes the window 300px wide. Once either dimension differs,
        // the window size is written onto the child instead.
        if (lp != null) {
            if (params.width == WindowManager.LayoutParams.WRAP_CONTENT && params.height == WindowManager.LayoutParams.WRAP_CONTENT) {
                params.width = lp.width;
                params.height = lp.height;
            } else {
                lp.width = params.width;
                lp.height = params.height;
            }
        }
        // Takes effect only while showing; otherwise the params are applied on the next show.
        update();
        return this;
    }

    /**
     * 关闭Toast
     */
    public void dismiss() {
        // Repeated calls do nothing once showing is false.
        if (!showing) {
            return;
        }
        try {
            try {
                if (activityTracker == null) {
                    // Removes the view synchronously and cancels the pending auto-dismiss for this
                    // instance.
                    windowManager.removeViewImmediate(container);
                    removeCallbacks(this);
                    if (callback != null) {
                        callback.onDismiss(this);
                    }
                } else {
                    activityTracker.detach();
                }
            } catch (NullPointerException | IllegalArgumentException | IllegalStateException exception) {
                // Failures, such as a view that is no longer attached, are only logged.
                exception.printStackTrace();
            }
        } finally {
            // Placed in finally so the flag clears even when removal throws, letting a later show
            // add the view again.
            showing = false;
        }
    }

    /**
     * 添加任务
     */
    public boolean post(Runnable runnable) {
        return postDelayed(runnable, 0L);
    }

    /**
     * 移除任务
     *
     * @param runnable 任务对象
     */
    public void removeCallbacks(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    /**
     * 延迟执行任务
     *
     * @param runnable    执行的事件
     * @param delayMillis 延迟时间
     */
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        if (delayMillis < 0L) {
            delayMillis = 0L;
        }
        // Turns a delay into an absolute uptime: a delay of 2000 at uptime 50000 runs at 52000.
        // Negative delays run at once.
        return postAt(runnable, SystemClock.uptimeMillis() + delayMillis);
    }

    /**
     * 指定时间执行任务
     */
    public boolean postAt(Runnable runnable, long uptimeMillis) {
        // Posts with this instance as the token, while removeCallbacks removes by runnable alone.
        return mainHandler.postAtTime(runnable, this, uptimeMillis);
    }

    /**
     * 设置Toast的重心
     */
    public XToastBuilder setGravity(int gravity) {
        // Overrides any gravity taken from the child; when called before setView with a value
        // other than NO_GRAVITY, it also stops setView from copying the child's gravity.
        params.gravity = gravity;
        update();
        return this;
    }

    /**
     * 设置动画
     */
    public XToastBuilder setAnimations(int animations) {
        params.windowAnimations = animations;
        update();
        return this;
    }

    /**
     * Toast是否已经显示
     */
    public boolean isShowing() {
        return showing;
    }

    /**
     * 更新布局
     */
    public void updateLayout() {
        // Skipped while hidden, because updateViewLayout needs a view that is added to the window
        // manager.
        if (isShowing()) {
            try {
                windowManager.updateViewLayout(container, params);
            } catch (IllegalArgumentException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * 设置布局文件
     */
    public XToastBuilder setViewLayout(int layoutId) {
        return setView(LayoutInflater.from(context).inflate(layoutId, container, false));
    }

    /**
     * One instance per builder, so removeCallbacks in update can drop a refresh that is still
     * pending.
     */
    private final Runnable updateRunnable = new Runnable() {

        @Override
        public void run() {
            updateLayout();
        }
    };

    /**
     * 更新Toast
     */
    public void update() {
        if (!isShowing()) {
            return;
        }
        // Removing before posting collapses several setter calls in one main-loop pass into a
        // single updateViewLayout.
        removeCallbacks(updateRunnable);
        post(updateRunnable);
    }


    /**
     * 设置Toast显示的时长
     */
    public XToastBuilder setDuration(int millis) {
        this.duration = millis;
        // A new duration while showing restarts the countdown from now: setDuration(3000) one
        // second after show dismisses four seconds after show.
        if (isShowing() && duration != 0) {
            removeCallbacks(this);
            postDelayed(this, duration);
        }
        return this;
    }

    /**
     * Posted to the main handler by show and setDuration, so it runs when the duration elapses.
     */
    @Override
    public void run() {
        dismiss();
    }

    public void show() {
        //如果container的布局文件为空，或者window.LayoutParams因不存在，那么就不显示。
        if (container.getChildCount() == 0 || params == null) {
            // params is assigned in the constructor, so an empty container is the case that
            // reaches this throw.
            throw new IllegalArgumentException("WindowParams and view cannot be empty");
        }
        // A second show while visible only reapplies the current params and does not restart the
        // duration timer.
        if (isShowing()) {
            updateLayout();
            return;
        }
        //判断是否为Activity
        if (context instanceof Activity) {
            // For a finishing or destroyed activity, show returns silently and showing stays
            // false.
            final Activity activity = (Activity) context;
            //判断是不是Activity是不是结束的
            if (activity.isFinishing() ||
                    //如果是android 17以上的版本再来判断是否是销毁了
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                            activity.isDestroyed())) {
                return;
            }
        }
        try {
            // A container still attached from an earlier add is removed first, so addView does not
            // get a view that is already attached.
            if (container.getParent() != null) {
                windowManager.removeViewImmediate(container);
            }
            windowManager.addView(container, params);
            // Set only after addView succeeds; if addView throws, the catch leaves showing false
            // and nothing is scheduled.
            showing = true;

            //隐藏的延时设置，如果是0，则一直显示在变幕上
            if (duration != 0) {
                removeCallbacks(this);
                postDelayed(this, duration);
            }

            // showListener is called on every successful show; callback.onShow runs only when
            // there is no tracker.
            if (showListener != null) {
                showListener.onShow(this);
            }

            if (activityTracker == null) {
                if (callback != null) {
                    callback.onShow(this);
                }
            } else {

                // attach throws a NullPointerException, which the catch below logs after the
                // window is already shown.
                activityTracker.attach();
            }
        } catch (NullPointerException | IllegalStateException
                | IllegalArgumentException | WindowManager.BadTokenException exception) {
            //属性设置错误。
            exception.printStackTrace();
        }
    }

    /**
     * 显示Toast回调接口
     */
    public interface ToastCallback {
        /**
         * 当显示的时候回调
         */
        void onShow(XToastBuilder toast);

        /**
         * 当关闭的时候回调
         */
        void onDismiss(XToastBuilder toast);
    }
}
