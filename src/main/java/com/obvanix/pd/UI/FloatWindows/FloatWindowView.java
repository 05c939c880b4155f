/*
 * Manages a draggable floating ball drawn in its own overlay window above an activity, plus a drop
 * target for hiding it and a speech-bubble popup. The constructors compute screen metrics and
 * window parameters, then inflate the ball and add it to the WindowManager in the GONE state.
 * onActivityResume, showBubble and showHint make it visible, but only for a logged-in player.
 * Touch events, click events and delayed Runnables on one Handler drive a cycle: the ball turns
 * opaque on touch, follows the finger, slides to the nearer side on release, then fades to 0.4
 * alpha and tucks partly off-screen. Every delayed task and animator is recorded in a list, so
 * clearPendingTasks can cancel the whole chain before a new interaction starts.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.utils.LogUtils.PDLog;

import auth.ResourcesUtil;

import java.util.ArrayList;

/**
 * Holds all state for one floating ball. layoutParams.x and layoutParams.y are pixel offsets from
 * the screen's top-left corner because the gravity is START|TOP, and every move writes them back
 * through windowManager.updateViewLayout.
 */
public class FloatWindowView {
    private int statusBarHeight; // 状态栏高度
    private int screenHeight; // 屏幕高度
    /**
     * Side code used by the switches below: 0 is the left half and 2 is the right half.
     * updateSideState and the ACTION_UP handler set it from layoutParams.x.
     */
    private int sideArea = 0;
    private boolean isOnRightSide; // 是否在右侧
    private Context appContext;
    private Activity activity;

    private HideViewWindow hideViewWindow;
    private BubbleWindow bubbleWindow;

    /**
     * Static, so every FloatWindowView shares it; each initFloatBall call points it at the image
     * inside that instance's layout.
     */
    private static ImageView floatBallImage; // 悬浮球
    private WindowManager.LayoutParams layoutParams; // 悬浮球布局参数
    private LinearLayout floatBallLayout; // 悬浮球布局
    private PDGanmeInfo gameInfo; // 游戏信息
    /**
     * Every animator started by animateWindowX or animateProperty is appended here. It stays until
     * clearPendingTasks cancels it and empties the list.
     */
    private ArrayList<ValueAnimator> valueAnimators = new ArrayList<>(); // 属性动画响应数组
    private ArrayList<ObjectAnimator> objectAnimators = new ArrayList<>(); // 对象动画响应数组
    private boolean isBubbleShown = false; // 气泡是否显示
    /**
     * Set by scheduleShowBubble and showHint. After a drag, animateToEdge reads it to keep the
     * hint image. Only a click that opens the web activity resets it to false.
     */
    private boolean isHintShown = false; // 提示状态是否显示
    private ValueAnimator currentValueAnimator; // 属性动画
    private ObjectAnimator currentObjectAnimator; // 对象动画
    /**
     * Holds every Runnable posted to handler, including ones that have already run, so
     * clearPendingTasks can remove any that are still queued.
     */
    private ArrayList<Runnable> pendingTasks = new ArrayList<>(); // 待执行的任务
    private String bubbleText = ""; // 气泡文本

    /**
     * Passed to BubbleWindow. When the bubble closes, queued work is dropped and the fade-and-tuck
     * chain restarts 500 ms later.
     */
    private PopupListener popupListener = new PopupListener() {
        @Override
        public void onPopupClosed() {
            PDLog.d("Pop框结束");
            clearPendingTasks();
            if (floatBallLayout != null) {
                scheduleFadeToTranslucent(500L);

            }
        }
    };

    /**
     * Runs posted tasks on the looper of the thread that constructs this object, so animations and
     * window updates happen there.
     */
    private Handler handler = new Handler(Looper.myLooper());
    private WindowManager windowManager = null;
    private int screenWidth;
    /**
     * Screen height minus the status bar height. Used to clamp dragging and to turn the
     * constructor's percentage into a y offset.
     */
    private int usableHeight;

    private Display display = null;
    private LayoutInflater inflater = null;

    private int floatWindowSize;

    /**
     * Gates the click action. It is true only after the ball has slid fully onto the screen, or
     * after a short re-arm delay, and false once it is tucked partly off-screen.
     */
    private boolean isAttachedToEdge = false;

    /**
     * True between ACTION_MOVE and ACTION_UP, so a delayed show of the hide target does nothing
     * once the finger has lifted.
     */
    private Boolean isTouchMoving = false;

    private RelativeLayout rootLayout = null;

    /**
     * initWindowParams must run before initFloatBall, because initFloatBall needs windowManager,
     * layoutParams and screenWidth.
     */
    public FloatWindowView(Activity activity) {
        appContext = activity.getApplicationContext();
        this.activity = activity;
        hideViewWindow = new HideViewWindow(activity);
        bubbleWindow = new BubbleWindow(activity, popupListener);
        initWindowParams();
        initFloatBall();
    }

    /**
     * margin is a percentage of usableHeight: 0 to 100 places the ball on the left, and -1 to -100
     * places it on the right at that percentage.
     */
    public FloatWindowView(Activity activity, int margin) {
        appContext = activity.getApplicationContext();
        this.activity = activity;
        hideViewWindow = new HideViewWindow(activity);
        bubbleWindow = new BubbleWindow(activity, popupListener);
        setInitialPosition(margin);
        initFloatBall();
    }

    /**
     * initWindowParams resets x to 0 and y to a third of the screen height, so the left branch
     * only changes y.
     */
    private void setInitialPosition(int margin) {
        // 初始化窗口参数
        initWindowParams();
        // 计算百分比
        int percentage = Math.abs(margin);
        // 确保 percentage 在 0 到 100 的范围内
        if (percentage >= 0 && percentage <= 100) {
            if (margin >= 0) {
                PDLog.d("在左边显示县浮球");
                if (percentage >= 50) {
                    // At 50% or more the ball's own size is subtracted so it does not overflow the
                    // bottom. Example: usableHeight 2000, margin 60, floatWindowSize 150 gives y =
                    // 1200 - 150 = 1050.
                    layoutParams.y = usableHeight * margin / 100 - floatWindowSize;

                } else {
                    layoutParams.y = usableHeight * margin / 100;

                }
            } else {
                PDLog.d("在右边显示县浮球");
                // The right side starts flush with the screen edge. Example: with screenWidth 1080
                // and size 150, x is 930; margin -30 then gives y = 30 * 2000 / 100 = 600.
                layoutParams.x = screenWidth - floatWindowSize;
                if (percentage >= 50) {
                    layoutParams.y = percentage * usableHeight / 100 - floatWindowSize;
                } else {
                    layoutParams.y = percentage * usableHeight / 100;
                }
            }
        }
    }

    // 这个方法用来初始化悬浮球
    public void initFloatBall() {
        // Cancels any queued animations, then derives sideArea from the x that the constructor
        // chose, so the first snap goes to the correct side.
        clearPendingTasks();
        updateSideState();
        if (floatBallLayout == null) {
            // The layout is inflated only once per instance; later calls reuse it and only reset
            // its image and listeners.
            floatBallLayout = (LinearLayout) View.inflate(appContext,
                    ResourcesUtil.getLayoutId("pd_sdk_floatwindow_small", appContext), null);
        }
        // The ball stays hidden until a resume, bubble or hint call shows it, even though it is
        // already added to the window manager below.
        floatBallLayout.setVisibility(View.GONE); // 默认不可见
        floatBallImage = (ImageView) floatBallLayout.findViewById(
                ResourcesUtil.getViewId("pd_sdk_floatwindow_small_imageView"));
        floatBallImage.setImageResource(ResourcesUtil.getDrawableId("pd_floatball")); // 默认悬浮球图标

        floatBallImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PDLog.d("长点击触发");
                // Returning false leaves a long press unconsumed.
                return false;
            }
        });
        floatBallImage.setOnClickListener(clickListener);
        floatBallImage.setOnTouchListener(touchListener);

        // Adds the ball as an overlay window using layoutParams; later position changes mutate the
        // same object and call updateViewLayout.
        windowManager.addView(floatBallLayout, layoutParams);

    }

    /**
     * The argument is the wait before fading starts; the fade itself always lasts 500 ms and ends
     * at 0.4 alpha. Example: scheduleFadeToTranslucent(1000L) fades from 1000 ms to 1500 ms, then
     * the snap animation runs for 200 ms.
     */
    private void scheduleFadeToTranslucent(Long delay) {
        // 准备 runnable
        FadeToTranslucentRunnable runnableAlle = new FadeToTranslucentRunnable(500L,
                .4f);
        addPendingTask(runnableAlle);
        handler.postDelayed(runnableAlle, delay);
    }

    // 设置半透明动画函数
    public class FadeToTranslucentRunnable implements Runnable {
        /**
         * Despite its name, delay is passed to animateProperty as the animation duration.
         */
        Long delay;
        Float fadeToAlpha;

        FadeToTranslucentRunnable(Long delay, Float fadeToAlpha) {
            this.delay = delay;
            this.fadeToAlpha = fadeToAlpha;
        }

        @Override
        public void run() {
            // Always restarts from full opacity, unlike FadeFromCurrentRunnable, which starts from
            // whatever alpha the image has now.
            animateProperty(floatBallImage, "alpha", 1f, this.fadeToAlpha,
                    this.delay, new AccelerateInterpolator(), new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Chains the tuck-to-edge animation once the fade finishes.
                            // clearPendingTasks removes this listener first, so a cancelled fade
                            // does not start it.
                            SnapToEdgeRunnable runnableSnap = new SnapToEdgeRunnable(200L);
                            addPendingTask(runnableSnap);
                            handler.post(runnableSnap);
                        }
                    });

        }
    }

    /**
     * Shows the ball on the UI thread and starts the fade chain after 3 s.
     */
    private void showFloatBallAfterDelay() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 显示悬浮球
                if (floatBallLayout != null) {
                    floatBallLayout.setVisibility(View.VISIBLE);
                    scheduleFadeToTranslucent(3000L);
                }
            }
        });
    }

    // 用来展示气泡
    private void scheduleShowBubble() {
        // The hint flag is set at scheduling time, so a drag before the bubble appears still keeps
        // the hint image.
        isHintShown = true;
        ShowBubbleRunnable runnableShowBubble = new ShowBubbleRunnable();
        addPendingTask(runnableShowBubble);
        // The 500 ms delay lets showFloatBallAfterDelay make the ball visible first; otherwise
        // isFloatBallVisible fails and no bubble is shown.
        handler.postDelayed(runnableShowBubble, 500L);
    }

    // 气泡展示的任务
    public class ShowBubbleRunnable implements Runnable {
        ShowBubbleRunnable() {
        }

        @Override
        public void run() {
            if (isFloatBallVisible()) {
                isBubbleShown = true;
                // Drops any fade still queued, so the ball stays opaque and untucked while the
                // bubble is open; onPopupClosed starts the fade again.
                clearPendingTasks();
                floatBallImage.setAlpha(1f);
                switch (sideArea) {
                    case 0: // 左
                        floatBallImage.setImageResource(
                                ResourcesUtil.getDrawableId("pdfloatimage_hint_left"));
                        break;
                    case 2: // 右
                        floatBallImage
                                .setImageResource(
                                        ResourcesUtil.getDrawableId("pdfloatimage_hint_right"));
                        break;
                }
                // The bubble is positioned from the ball's current window offset and image width.
                bubbleWindow.showAt(layoutParams.x, layoutParams.y, floatBallImage.getWidth(), bubbleText);
            } else {
                PDLog.d("悬浮窗气泡不用展现");
            }
        }
    }

    // 悬浮球贴边
    public class SnapToEdgeRunnable implements Runnable {
        Long delay;

        SnapToEdgeRunnable(Long delay) {
            this.delay = delay;
        }

        @Override
        public void run() {
            // 根据侧面状态动画到相应的边缘
            switch (sideArea) {
                case 0: // 左侧
                    // Tucks the ball so that one third stays visible. Integer division applies
                    // first: a width of 150 gives 150 / 3 * 2 = 100, so x becomes -100.
                    animateWindowX(layoutParams.x, -floatBallImage.getWidth() / 3 * 2,
                            200L, new OvershootInterpolator(), new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animator) {
                                    int animatedValue = (int) animator.getAnimatedValue();
                                    layoutParams.x = animatedValue;
                                    windowManager.updateViewLayout(floatBallLayout, layoutParams);
                                }
                            });
                    break;
                case 2: // 右侧
                    // On the right, two thirds go off-screen: with screenWidth 1080 and width 150
                    // the target is 1080 - 50 = 1030.
                    animateWindowX(layoutParams.x, screenWidth - floatBallImage.getWidth() / 3,
                            200L, new OvershootInterpolator(), new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animator) {
                                    int animatedValue = (int) animator.getAnimatedValue();
                                    layoutParams.x = animatedValue;
                                    windowManager.updateViewLayout(floatBallLayout, layoutParams);
                                }
                            });
                    break;
                default:
                    break;
            }
            // Once tucked, the first tap only brings the ball back and re-arms clicks; it does not
            // open the web activity.
            isAttachedToEdge = false;
        }
    }

    // 这个方法用来判断是否重叠
    private Boolean isOverlappingHideView() {
        // Compares on-screen rectangles of the ball and the hide target. It reports no overlap if
        // the target is not shown or either view has no size yet.
        int[] sceneLoc = new int[2];
        int[] otherLoc = new int[2];

        if (!HideViewWindow.hideImageView.isShown()) {
            // other 没有展示
            return false;
        }

        floatBallImage.getLocationOnScreen(sceneLoc);
        Rect sceneRect;
        if (floatBallImage.getWidth() > 0 && floatBallImage.getHeight() > 0) {
            sceneRect = new Rect(sceneLoc[0], sceneLoc[1],
                    sceneLoc[0] + floatBallImage.getWidth(),
                    sceneLoc[1] + floatBallImage.getHeight());
        } else {
            return false;
        }

        // Rect.intersect returns whether the two rectangles overlap, and it also shrinks sceneRect
        // to the shared area, which is not used afterwards.
        Rect otherRect;
        if (HideViewWindow.hideImageView != null &&
                HideViewWindow.hideImageView.getWidth() > 0 && HideViewWindow.hideImageView.getHeight() > 0) {
            HideViewWindow.hideImageView.getLocationOnScreen(otherLoc);
            otherRect = new Rect(otherLoc[0], otherLoc[1],
                    otherLoc[0] + HideViewWindow.hideImageView.getWidth(),
                    otherLoc[1] + HideViewWindow.hideImageView.getHeight());
        } else {
            return false;
        }

        // 检查 sceneRect 是否与 otherRect 相交
        return sceneRect.intersect(otherRect);
    }

    /**
     * Used after an activity resumes; fading from the current alpha avoids a jump to full opacity
     * first.
     */
    public class FadeFromCurrentRunnable implements Runnable {
        Long delay;
        Float fadeToAlpha;

        FadeFromCurrentRunnable(Long delay, Float fadeToAlpha) {
            this.delay = delay;
            this.fadeToAlpha = fadeToAlpha;
        }

        @Override
        public void run() {
            // As in FadeToTranslucentRunnable, delay is used as the duration and the snap chain
            // follows on completion.
            Float currentAlpha = floatBallImage.getAlpha();
            animateProperty(floatBallImage, "alpha", currentAlpha, this.fadeToAlpha,
                    this.delay, new AccelerateInterpolator(), new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            SnapToEdgeRunnable runnableSnap = new SnapToEdgeRunnable(200L);
                            addPendingTask(runnableSnap);
                            handler.post(runnableSnap);
                        }
                    });

        }
    }

    /**
     * Stores raw screen coordinates at touch-down, plus the finger's offset inside the image, so
     * dragging keeps the same point of the ball under the finger.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        float touchStartX;
        float touchStartY;
        float touchOffsetX;
        float touchOffsetY;
        int touchRawX, touchRawY;
        float touchEndX;
        float touchEndY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            touchRawX = (int) event.getRawX();
            touchRawY = (int) event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch cancels any running fade or snap and the queued tasks, so an
                    // earlier animation cannot move the window mid-drag.
                    clearPendingTasks(); // 清除现有的滑动操作
                    floatBallImage.setAlpha(1f);
                    // 恢复原始背景
                    if (isBubbleShown) {
                        // An open bubble is closed on any touch, and the plain ball image is
                        // restored.
                        floatBallImage.setImageResource(
                                ResourcesUtil.getDrawableId("pd_floatball"));
                        bubbleWindow.hideBubble();
                        isBubbleShown = false;
                    }

                    PDLog.d("start  wmParams.x " + layoutParams.x
                            + "wmParams.y " + layoutParams.y);
                    touchStartX = event.getRawX();
                    touchStartY = event.getRawY();
                    // getX and getY are relative to the image view, which lets ACTION_MOVE convert
                    // the raw finger position back to the window's top-left corner.
                    touchOffsetX = event.getX();
                    touchOffsetY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Clearing this first makes any still-queued scheduleShowHideView task skip
                    // showing the hide target.
                    isTouchMoving = false;
                    // Releasing over the hide target asks the user to confirm disabling the ball;
                    // the ball is hidden while the dialog is open.
                    if (isOverlappingHideView()) { // 重叠关闭操作
                        PDLog.d("重合了,触发隐藏事件");
                        showHideDialog();
                    }
                    // The hide target is hidden on every release, overlapping or not.
                    hideViewWindow.hide();

                    PDLog.d("end   wmParams.x " + layoutParams.x
                            + "wmParams.y " + layoutParams.y);
                    touchEndX = event.getRawX();
                    touchEndY = event.getRawY();
                    float space = FloatWindowConfig.dpToPx(appContext, 3.0F);

                    // A release within FloatWindowConfig.dpToPx(3.0F) pixels of the start point on
                    // both axes counts as a tap, not a drag.
                    if (Math.abs(touchEndX - touchStartX) < space && Math.abs(touchEndY - touchStartY) < space) {
                        PDLog.d("mTouchEndX " + touchEndX + "mTouchStartX " + touchStartX);
                        PDLog.d("mTouchEndY " + touchEndY + "mTouchStartY " + touchStartY);
                        PDLog.d("这次点击移动的距离不够移动悬浮窗");
                        // For a tap the ball jumps flush to its current side, and break leads to
                        // return false, so the view still performs its click and clickListener
                        // runs.
                        snapFloatBallToEdge();
                        break;
                    }

                    // 更新左右边缘状态
                    if (layoutParams.x >= screenWidth / 2) {
                        // The side is chosen by the ball's left edge: with screenWidth 1080, x =
                        // 540 counts as right and x = 539 as left.
                        isOnRightSide = true;
                        sideArea = 2; // 右
                    } else {
                        isOnRightSide = false;
                        sideArea = 0; // 左
                    }

                    // After a drag the ball slides to the edge, then after 1 s fades and tucks.
                    animateToEdge();
                    scheduleFadeToTranslucent(1000L);
                    // Returning true consumes the release, so a drag never also fires the click
                    // listener.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Each move event queues a new 208 ms task; the hide target appears only if
                    // the drag is still going when one of them runs.
                    scheduleShowHideView();

                    isTouchMoving = true;
                    // Example for y: rawY 900, offsetY 40, statusBarHeight 60 gives newY 800. That
                    // value is kept only if it lies between 0 and usableHeight minus the image
                    // height.
                    layoutParams.x = (int) (touchRawX - touchOffsetX);
                    int newY = (int) (touchRawY - touchOffsetY - statusBarHeight);
                    if (newY < 0) {
                        layoutParams.y = 0;
                    } else if (newY > usableHeight - floatBallImage.getHeight()) {
                        layoutParams.y = usableHeight - floatBallImage.getHeight();
                    } else {
                        layoutParams.y = (int) (touchRawY - touchOffsetY - statusBarHeight);
                    }

                    // Falls through to default and returns false.
                    windowManager.updateViewLayout(floatBallLayout, layoutParams);
                default:
                    break;
            }
            return false;
        }
    };

    public class EnableClickRunnable implements Runnable {
        @Override
        public void run() {
            // Re-arms clicking 50 ms after a tap on a tucked ball, so the next tap opens the web
            // activity.
            isAttachedToEdge = true; // 允许下次点击操作
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Posting defers the check until after the ACTION_UP handling in the same event has
            // run.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // 可以去执行点击回调
                    clearPendingTasks();
                    // Example: a tap on a tucked ball first makes the touch handler snap it fully
                    // on-screen. This branch then re-arms after 50 ms, and a second tap within
                    // about 1.5 s, before the fade and tuck finish, opens the web activity.
                    if (isAttachedToEdge) {
                        // 触发点击事件
                        PDLog.d("触发点击事件");
                        floatBallImage.setImageResource(
                                ResourcesUtil.getDrawableId("pd_floatball"));
                        openFloatWebActivity();

                        isHintShown = false;
                        isAttachedToEdge = false;
                    } else {
                        // 准备 runnable
                        EnableClickRunnable runnableEnableClick = new EnableClickRunnable();
                        addPendingTask(runnableEnableClick);
                        handler.postDelayed(runnableEnableClick, 50L);
                    }
                    // Whichever branch ran, the fade-and-tuck chain restarts 1 s later, and its
                    // snap disarms clicking again.
                    scheduleFadeToTranslucent(1000L);
                }
            });
        }
    };

    /**
     * Shows the side-specific hint image at full opacity without a bubble. Nothing happens if the
     * player is not logged in or the ball is hidden.
     */
    public void showHint() {
        // 检查用户是否已登录
        if (!isLoggedIn()) {
            PDLog.d("玩家尚未登录,不展示气泡通知");
            return;
        }

        if (isFloatBallVisible()) {
            isHintShown = true;
            floatBallImage.setAlpha(1f);
            switch (sideArea) {
                case 0: // 左
                    floatBallImage
                            .setImageResource(
                                    ResourcesUtil.getDrawableId("pdfloatimage_hint_left"));
                    break;
                case 2: // 右
                    floatBallImage
                            .setImageResource(
                                    ResourcesUtil.getDrawableId("pdfloatimage_hint_right"));
                    break;
            }
            scheduleFadeToTranslucent(3000L);
        }
    }

    /**
     * Restores the plain ball image; it leaves isHintShown unchanged.
     */
    public void hideHint() {
        // 检查用户是否已登录
        if (!isLoggedIn()) {
            PDLog.d("玩家尚未登录,不展示气泡通知");
            return;
        }

        if (isFloatBallVisible()) {
            floatBallImage.setImageResource(
                    ResourcesUtil.getDrawableId("pd_floatball"));
        }
    }

    /**
     * These tasks go into pendingTasks, so the next touch-down or release path removes any that
     * have not run.
     */
    private void scheduleShowHideView() {
        Runnable taskShowHideView = new Runnable() {
            @Override
            public void run() {
                if (isTouchMoving) {
                    hideViewWindow.show();
                }
            }
        };
        addPendingTask(taskShowHideView);
        handler.postDelayed(taskShowHideView, 208L);
    }

    /**
     * A tap places the ball fully on-screen at its side, with no animation: x is 0 on the left, or
     * screenWidth minus the image width on the right.
     */
    private void snapFloatBallToEdge() {
        switch (sideArea) {
            case 0: // 左
                layoutParams.x = 0;
                windowManager.updateViewLayout(floatBallLayout, layoutParams);
                break;
            case 1: // 中
                if (layoutParams.y > screenHeight) {
                    PDLog.d("1 ,玩家点击悬浮窗进行展示");
                }
                break;
            case 2: // 右
                PDLog.d("2 区域 ,玩家手动吸附");
                layoutParams.x = screenWidth - floatBallImage.getWidth();
                windowManager.updateViewLayout(floatBallLayout, layoutParams);
                break;
        }
    }

    /**
     * Used on resume; the fade starts 2 s after the ball becomes visible.
     */
    private void showFloatBallWithFade() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 显示悬浮球
                if (floatBallLayout != null) {
                    floatBallLayout.setVisibility(View.VISIBLE);
                    scheduleFadeFromCurrent(2000L);
                }
            }
        });
    }

    /**
     * Same timing as scheduleFadeToTranslucent, but the fade starts from the image's current
     * alpha.
     */
    private void scheduleFadeFromCurrent(Long delay) {
        // 准备 runnable
        FadeFromCurrentRunnable runnableAlle = new FadeFromCurrentRunnable(500L,
                .4f);
        addPendingTask(runnableAlle);
        handler.postDelayed(runnableAlle, delay);
    }

    private void showHideDialog() {
        // 让悬浮球短暂不可操作
        floatBallLayout.setVisibility(View.GONE);
        // Confirmation dialog. Cancel, or dismissing it with back, shows the ball again. Confirm
        // keeps it GONE and disables it for the current gameUid.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(ResourcesUtil.getStringId("Pd_floatWindow_hide_title")))
                .setMessage(ResourcesUtil.getStringId("Pd_floatWindow_hide_hint"))
                .setNegativeButton(ResourcesUtil.getStringId("Pd_floatWindow_hide_cancel"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                floatBallLayout.setVisibility(View.VISIBLE);

                            }
                        })
                .setPositiveButton(ResourcesUtil.getStringId("Pd_floatWindow_hide_press"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                floatBallLayout.setVisibility(View.GONE);
                                // gameInfo here is the value that the most recent isLoggedIn call
                                // stored; that method is the only place it is assigned.
                                FloatWindowConfig.setFloatWindowEnabled(appContext, gameInfo.getGameUid(), false);
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        floatBallLayout.setVisibility(View.VISIBLE);
                    }
                })
                .show();
    }

    /**
     * Reloads gameInfo from PDManager on every call. A null info or an empty gameUid counts as not
     * logged in.
     */
    private Boolean isLoggedIn() {
        // 检查用户是否已登录
        gameInfo = PDManager.getInstance().getPdGameInfo();
        if (gameInfo == null || TextUtils.isEmpty(gameInfo.getGameUid())) {
            PDLog.e("玩家还未登录");
            return false;
        }

        return true;
    }

    /**
     * Also requires FloatWindowConfig to report a stored entry for this gameUid before the ball is
     * shown on resume.
     */
    private Boolean isLoggedInWithUid() {
        if (!isLoggedIn()) {
            return false;
        }
        // 检查该玩家的悬浮窗设置
        return FloatWindowConfig.isUidStored(appContext, gameInfo.getGameUid());
    }

    /**
     * Arms clicking immediately, so a tap before the first fade and tuck opens the web activity.
     */
    public void onActivityResume(Activity activity) {
        // Show the floating view by changing visibility to VISIBLE
        if (isLoggedInWithUid()) {
            showFloatBallWithFade();
            isAttachedToEdge = true;
        }
    }

    // 检查悬浮球是否可见的函数
    public Boolean isFloatBallVisible() {
        // Returns false before a layout exists, and also while the ball is GONE for a pause or the
        // hide dialog.
        return floatBallLayout != null && floatBallLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Closes the bubble and hide target with the ball and cancels every queued task and animator,
     * so nothing moves the window while the activity is paused.
     */
    public void onActivityPause(Activity activity) {
        // Hide the floating view by changing visibility to GONE
        if (floatBallLayout != null) {
            bubbleWindow.hideBubble();
            floatBallLayout.setVisibility(View.GONE);
            hideViewWindow.hide();
            clearPendingTasks();
        }
    }

    /**
     * Opens the web activity from the host activity's context.
     */
    private void openFloatWebActivity() {
        Intent intent = new Intent(activity, PDFloatWebActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Must run before initFloatBall; it also sets windowManager, which every later
     * updateViewLayout call uses.
     */
    public void initWindowParams() {
        // 初始化窗口参数
        windowManager = (WindowManager) appContext
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        Point size = new Point();

        // On API 17 and above getRealSize returns the full display, including system decoration
        // areas.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }

        screenWidth = size.x;

        statusBarHeight = FloatWindowConfig.getStatusBarHeight(activity);
        screenHeight = size.y;
        // Example: a 2340 px screen with a 60 px status bar gives usableHeight 2280.
        usableHeight = screenHeight - statusBarHeight;

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = FloatWindowConfig.getOverlayWindowType();
        layoutParams.format = PixelFormat.TRANSPARENT;
        // With START|TOP, x and y are measured from the top-left, and FLAG_LAYOUT_NO_LIMITS lets a
        // negative x place part of the ball off-screen.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // FLAG_LAYOUT_NO_LIMITS: 允许窗口超出屏幕边界; FLAG_NOT_FOCUSABLE: 窗口不获取焦点
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Default position: flush left, a third of the way down the screen; setInitialPosition may
        // override it.
        layoutParams.y = screenHeight / 3;
        layoutParams.x = 0;
        floatWindowSize = appContext.getResources().getDimensionPixelSize(
                ResourcesUtil.getDimenId("pd_sdk_floatwindows_size"));

    }

    /**
     * Chooses the animation by how far past the edge the ball was dropped. A ball already partly
     * off-screen is tucked directly, and clicking stays disarmed; otherwise it slides flush to the
     * edge and clicking is armed.
     */
    private void animateToEdge() {
        // 根据所在区域执行吸附动画
        switch (sideArea) {
            case 0: // 左
                if (isHintShown) {
                    floatBallImage.setImageResource(
                            ResourcesUtil.getDrawableId("pdfloatimage_hint_left"));
                }
                PDLog.d("0 区域 ,玩家手动吸附");
                // A negative x means part of the ball was dragged past the left edge.
                if (layoutParams.x < 0) { // 左侧吸附
                    PDLog.d("移动到屏幕外,直接吸附");
                    isAttachedToEdge = false;
                    animateWindowX(layoutParams.x, -floatBallImage.getWidth() / 3 * 2, 200L,
                            new AccelerateInterpolator(),
                            new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animator) {
                                    int animatedValue = (int) animator.getAnimatedValue();
                                    layoutParams.x = animatedValue;
                                    windowManager.updateViewLayout(floatBallLayout, layoutParams);
                                }
                            });
                } else {
                    PDLog.d("移动到屏幕内,贴边吸附");
                    // Arming before the 300 ms slide means a tap during the slide already opens
                    // the web activity.
                    isAttachedToEdge = true;
                    animateWindowX(layoutParams.x, 0, 300L, new AccelerateDecelerateInterpolator(),
                            new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animator) {
                                    int animatedValue = (int) animator.getAnimatedValue();
                                    layoutParams.x = animatedValue;
                                    windowManager.updateViewLayout(floatBallLayout, layoutParams);
                                }
                            });
                }

                break;
            case 2: // 右
                PDLog.d("右 区域 ,玩家手动吸附");
                if (isHintShown) {
                    floatBallImage.setImageResource(
                            ResourcesUtil.getDrawableId("pdfloatimage_hint_right"));
                }

                // Example: with screenWidth 1080, x 1000 and width 150, the right edge lands at
                // 1150 > 1080, so the ball tucks to 1030 instead of sliding to 930.
                if (layoutParams.x + floatBallImage.getWidth() > screenWidth) { // 右侧吸附
                    PDLog.d("移动到屏幕外,直接吸附");
                    isAttachedToEdge = false;
                    animateWindowX(layoutParams.x, screenWidth - floatBallImage.getWidth() / 3, 200L,
                            new AccelerateInterpolator(),
                            new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animator) {
                                    int animatedValue = (int) animator.getAnimatedValue();
                                    layoutParams.x = animatedValue;
                                    windowManager.updateViewLayout(floatBallLayout, layoutParams);
                                }
                            });
                } else {
                    PDLog.d("移动到屏幕内,贴边吸附");

                    isAttachedToEdge = true;
                    animateWindowX(layoutParams.x, screenWidth - floatBallImage.getWidth(), 300L,
                            new AccelerateDecelerateInterpolator(),
                            new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animator) {
                                    int animatedValue = (int) animator.getAnimatedValue();
                                    layoutParams.x = animatedValue;
                                    windowManager.updateViewLayout(floatBallLayout, layoutParams);
                                }
                            });
                }

                break;
            default:
                break;
        }
    }

    // 更新悬浮窗侧面状态
    private void updateSideState() {
        // 根据悬浮窗的X坐标值确定左右边缘状态
        if (layoutParams.x >= screenWidth / 2) {
            // Example: with screenWidth 1080, a starting x of 930 from setInitialPosition gives
            // sideArea 2.
            isOnRightSide = true;
            sideArea = 2;
        } else {
            isOnRightSide = false;
            sideArea = 0;
        }
    }

    // 添加一个Runnable到pendingTasks
    private void addPendingTask(Runnable task) {
        PDLog.d("添加Runnable");
        if (pendingTasks != null) {
            pendingTasks.add(task);
        }
    }

    /**
     * Run before every new interaction. It removes queued Runnables from the handler, then stops
     * every recorded animator and empties all three lists.
     */
    private void clearPendingTasks() {
        PDLog.d("清除所有的Runnable");

        // 取消和清除所有的Runnable
        for (Runnable task : pendingTasks) {
            handler.removeCallbacks(task);
        }
        pendingTasks.clear();

        // 取消并清除所有的ObjectAnimator
        for (ObjectAnimator animator : objectAnimators) {
            // 停止监听器
            animator.removeAllListeners();
            // Listeners were removed first, so cancel and end here do not run onAnimationEnd and
            // restart the snap chain.
            animator.cancel();
            animator.end();
        }
        objectAnimators.clear();

        // 取消并清除所有的ValueAnimator
        for (ValueAnimator animator : valueAnimators) {
            animator.removeAllListeners();
            animator.cancel();
            animator.end();
        }
        valueAnimators.clear();
    }

    /**
     * The text is stored even when the player is not logged in, so a later bubble uses the latest
     * value.
     */
    public void showBubble(String bubbleText, Boolean visible) {
        this.bubbleText = bubbleText;

        // 检查用户是否已登录
        if (!isLoggedIn()) {
            PDLog.d("玩家尚未登录,不展示气泡通知");
            return; // 退出方法，因为用户未登录
        }

        // 用户已登录，继续执行初始化和显示悬浮球
        if (visible) {
            // When visible is false the ball is not shown here, and ShowBubbleRunnable then skips
            // the bubble unless the ball is already visible.
            showFloatBallAfterDelay();
        }

        scheduleShowBubble();
    }

    public void animateProperty(Object object, String property, float startValue, float endValue, long duration,
            TimeInterpolator interpolator, AnimatorListenerAdapter animatorListenerAdapter) {

        // Below API 12 no animator is created and the listener never fires, so the snap that would
        // follow a fade never runs.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
            currentObjectAnimator = ObjectAnimator.ofFloat(object, property, startValue,
                    endValue);
            currentObjectAnimator.setDuration(duration).setInterpolator(interpolator);

            // 添加监听器（如果提供了）
            if (animatorListenerAdapter != null) {
                currentObjectAnimator.addListener(animatorListenerAdapter);
            }

            // Recording the animator lets clearPendingTasks cancel it; currentObjectAnimator only
            // ever holds the latest one.
            objectAnimators.add(currentObjectAnimator);
            currentObjectAnimator.start();
        }

    }

    /**
     * Animates an integer from startX to endX; the caller's update listener writes each value into
     * layoutParams.x and pushes it to the window.
     */
    public void animateWindowX(int startX, int endX, long duration, TimeInterpolator interpolator,
            ValueAnimator.AnimatorUpdateListener updateListener) {
        // 使用 ValueAnimator 自定义属性动画
        currentValueAnimator = ValueAnimator.ofInt(startX, endX);
        currentValueAnimator.setDuration(duration);
        currentValueAnimator.setInterpolator(interpolator);
        currentValueAnimator.addUpdateListener(updateListener);

        // Tracked so that a new touch or click can stop a slide midway, before it overwrites the
        // dragged position.
        valueAnimators.add(currentValueAnimator);
        currentValueAnimator.start();
    }

}
