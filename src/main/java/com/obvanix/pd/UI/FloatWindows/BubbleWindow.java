/*
 * Shows a short text message in a small overlay window added directly through WindowManager,
 * anchored at a screen point and hidden again after a delay. The constructor reads the display
 * size, builds wrap-content, non-focusable layout params and adds the bubble view once, starting
 * GONE; later calls only change its layout and visibility and never add or remove it. showAt picks
 * one of four corners from the point's screen half, updateBubble sets the matching background and
 * shifts x, and showBubble applies the params and schedules a HideBubbleTask on the handler.
 * hideBubble hides the view, notifies the PopupListener and cancels every pending task.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import auth.ResourcesUtil;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.ArrayList;

/**
 * <pre>
 *     desc   : 气泡样式的窗口
 * </pre>
 */
public class BubbleWindow {
    private Context appContext;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams;
    private  PopupListener callback = null;
    private LayoutInflater inflater = null;
    private LinearLayout bubbleLayout = null;
    private TextView textView;
    private int measuredWidth;
    private Display display = null;
    private int screenWidth; //屏幕宽度
    private int screenHeight; //屏幕高度（包含状态栏）
    private int statusBarHeight = 0;  //状态栏高度
    private int usableHeight; //屏幕高度(不包含状态栏)
    private HideBubbleTask hideTask;
    /**
     * Set only by showAt: 0 left-bottom, 1 left-top, 2 right-bottom, 3 right-top; it picks both
     * the background and how x is adjusted.
     */
    private int bubbleCorner = 0;
    /**
     * Added to x only for the two left corners.
     */
    private int anchorOffset;
    /**
     * Bound to the looper of the thread that builds the window, so hide tasks run on that thread.
     */
    private Handler handler = new Handler(Looper.myLooper());
    /**
     * Holds every scheduled hide task until clearPendingTasks, so one hideBubble can cancel all of
     * them.
     */
    private ArrayList<Runnable> pendingTasks = new ArrayList<>();
    private Activity activity;

    /**
     * activity must be assigned before initWindow, which reads it for the status bar height and
     * the layout lookup.
     */
    public BubbleWindow(Activity activity, PopupListener callback) {
        this.appContext = activity.getApplicationContext();
        this.activity=activity;
        initWindow();
        this.callback = callback;
    }

    /**
     * Earlier tasks are not removed here, so several may be queued at once; they are only
     * cancelled together in clearPendingTasks.
     */
    private void scheduleHide(Long delay) {
        this.hideTask = new HideBubbleTask();
        addPendingTask(this.hideTask);
        handler.postDelayed(this.hideTask, delay);
    }

    private void addPendingTask(Runnable runnable){
        PDLog.d("添加Runnable");
        if(pendingTasks != null){
            pendingTasks.add(runnable);
        }
    }

    /**
     * showAt has just set layoutParams.x to the anchor x. Left corners shift right by
     * anchorOffset; right corners shift left by the measured bubble width, so the bubble's right
     * edge sits at the anchor, e.g. x=900 with width 300 gives x=600. The default branch cannot be
     * reached from showAt and leaves x unchanged.
     */
    private void updateBubble(String message) {
        textView.setText(message);
        switch (bubbleCorner) {
            case 0:	// normal
                bubbleLayout.setBackgroundResource(ResourcesUtil.getDrawableId("pd_float_bg_left_down"));
                layoutParams.x += this.anchorOffset;
                break;
            case 1:
          bubbleLayout.setBackgroundResource(ResourcesUtil.getDrawableId("pd_float_bg_left_up"));
          layoutParams.x += this.anchorOffset;
          break;
            case 2:
          bubbleLayout.setBackgroundResource(ResourcesUtil.getDrawableId("pd_float_bg_right_down"));
          // 如果在右下角或者右上角的时候，要先measureBubble()，在设置x坐标，否则measuredWidth为0
          // measureBubble()也只能在设定背景后才方法正确值
          measureBubble();
          layoutParams.x -= measuredWidth;
          break;
            case 3:
          bubbleLayout.setBackgroundResource(ResourcesUtil.getDrawableId("pd_float_bg_right_up"));
          measureBubble();
          layoutParams.x -= measuredWidth;
          break;
            default:
          bubbleLayout.setBackgroundResource(ResourcesUtil.getDrawableId("pd_float_bg_left_down"));
          break;
        }
  }

    /**
     * Starts GONE so the window added in initWindow stays invisible until the first showBubble.
     */
    private void initViews(){
        bubbleLayout = (LinearLayout) View.inflate(appContext, ResourcesUtil
                        .getLayoutId("pd_floatwindows_pop", activity), null);
        textView = (TextView) bubbleLayout.findViewById(ResourcesUtil.getViewId("pop_textView"));
        bubbleLayout.setVisibility(View.GONE);
    }

    /**
     * Gravity START|TOP makes x and y offsets from the top-left corner, and FLAG_NOT_FOCUSABLE
     * leaves key input with the window underneath. usableHeight drives the top/bottom split in
     * showAt, e.g. height 1920 with a 72 px status bar gives 1848, split at 924. The initial y is
     * replaced by every showAt.
     */
    private void initWindow() {
        this.windowManager = (WindowManager) appContext.getSystemService(appContext.WINDOW_SERVICE);
        this.display = windowManager.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        statusBarHeight = FloatWindowConfig.getStatusBarHeight(activity);
        screenHeight = size.y;
        usableHeight = screenHeight - statusBarHeight;

        this.layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = FloatWindowConfig.getOverlayWindowType();
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.y = screenHeight / 3;
        this.initViews();
        this.windowManager.addView(bubbleLayout, layoutParams);
    }

    /**
     * UNSPECIFIED specs with size 0 let the layout report its natural width for the current text
     * and background.
     */
    private void measureBubble() {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        bubbleLayout.measure(w, h);
        measuredWidth = bubbleLayout.getMeasuredWidth();
    }

    /**
     * updateViewLayout applies the x and y just changed by showAt and updateBubble to the already
     * attached window.
     */
    private void showBubble() {
        if (bubbleLayout != null) {
            windowManager.updateViewLayout(bubbleLayout, layoutParams);
        }
        bubbleLayout.setVisibility(View.VISIBLE);
        scheduleHide(FloatWindowConfig.BUBBLE_HIDE_DELAY);
    }

  //清除所有待执行的Runnable
  private void clearPendingTasks() {
      PDLog.d("清除所有的Runnable");
      for (Runnable runnable:pendingTasks) {
          handler.removeCallbacks(runnable);
      }
      pendingTasks.clear();
  }

  /**
   * Runs from the timed task and from outside callers; the callback fires on every call, even when
   * the bubble is already hidden.
   */
  public void hideBubble() {
      bubbleLayout.setVisibility(View.GONE);
      callback.onPopupClosed();
      clearPendingTasks();
  }

    /**
     * Show bubble at pos
     */
    public void showAt(int x, int y, int offset, String message) {
        layoutParams.x = x;
        layoutParams.y = y;
        anchorOffset = offset;

        // A point exactly on the vertical midline counts as left. Example with width 1080 and
        // usable height 1848: (300, 1200) gives corner 0, and (800, 200) gives corner 3.
        if(x <= screenWidth/2) {
            // 在左边
            if(y >= usableHeight/2) {
                // 左下角
                bubbleCorner = 0;
            } else {
                // 左上角
                bubbleCorner = 1;
            }
        } else {
            // 右边
            if(y >= usableHeight/2) {
                // 右下角
                bubbleCorner = 2;
            } else {
                // 右上角
                bubbleCorner = 3;
            }
        }

        updateBubble(message);
        showBubble();
    }

  /**
   * Inner class, so run() calls the outer hideBubble on the handler's thread.
   */
  class HideBubbleTask implements Runnable {
      @Override
      public void run() {
          PDLog.d("关闭气泡提示");
          hideBubble();
      }
  }
}
