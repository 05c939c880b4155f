/*
 * Shows a short text bubble in an overlay window placed beside a screen point, and hides it again
 * after a delay. The window is attached once, hidden, in the constructor. show works out which
 * screen quadrant the point falls in, sets the matching background and shifts the x position, then
 * makes the view visible and posts a delayed hide task. dismiss hides the view, notifies the
 * listener and removes every posted hide task, so an early dismiss also cancels the pending timer.
 * The constructor must run on a thread with a Looper, because the handler binds to the current
 * one.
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
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvanix.pd.utils.ResourceUtils;
import com.obvanix.utils.LogUtils.PDLog;

import java.util.ArrayList;

/**
 * 气泡显示
 * 
 */
public class TipsPopupWindow {

	private Context context;
	private Activity activity;
	private LinearLayout rootLayout = null;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams layoutParams;
	private Display display = null;
	private TextView textView;
	private int statusBarHeight = 0;
	private int screenWidth, screenHeight, usableHeight; // usableHeight =
															// 屏幕-状态栏，
	private PopupListener callback = null;
	/**
	 * offsetWidth is the caller's width, added to x for left corners; measuredWidth is the
	 * bubble's own width, subtracted from x for right corners.
	 */
	private int corner = 0, measuredWidth, offsetWidth; // corner：0-左下，1-左上,
														// 2-右下、3-右上
	private HideBubbleTask hideTask; // 隐藏气泡任务
	/**
	 * Bound to the looper of the constructing thread, so delayed hide tasks run on that thread.
	 */
	private Handler handler = new Handler(Looper.myLooper()); // 保存到handler中的runnable。
	/**
	 * Every posted hide task is recorded here, so clearPendingTasks can remove all of them from
	 * the handler in one pass.
	 */
	private ArrayList<Runnable> pendingTasks = new ArrayList<Runnable>(); // 装载所有可以取消的runnable

	public TipsPopupWindow(Activity context, PopupListener callback) {
		this.context = context.getApplicationContext();
		this.activity = context;
		initWindow();
		this.callback = callback;
	}

	// 定义隐藏气泡的方法
	private void scheduleHide(Long time) {
		// Each call makes a new task; earlier tasks stay listed until dismiss clears them, so
		// every posted hide can still be cancelled.
		hideTask = new HideBubbleTask();
		addPendingTask(hideTask);
		handler.postDelayed(hideTask, time);
	}

	// 更换了显示内容后，气泡位置发生了变化，要调整气泡的位置。
	private void updateContent(String msg) {
		textView.setText(msg);
		// Left corners place the bubble to the right of the anchor, shifted by the anchor width.
		// Right corners measure the bubble and move it left by its full width, so its right edge
		// sits at x; for example, x = 800 with a 250-pixel bubble gives x = 550.
		switch (corner) {
		case 0:
			rootLayout.setBackgroundResource(ResourceUtils
					.getDrawableId("pd_float_bg_left_down"));
			layoutParams.x = layoutParams.x + offsetWidth;
			break;
		case 1:
			rootLayout.setBackgroundResource(ResourceUtils
					.getDrawableId("pd_float_bg_left_up"));
			layoutParams.x = layoutParams.x + offsetWidth;
			break;
		case 2:
			rootLayout.setBackgroundResource(ResourceUtils
					.getDrawableId("pd_float_bg_right_down"));
			// Measured after the text and background are set, so the width reflects the new
			// content.
			measureWidth();
			layoutParams.x = layoutParams.x - measuredWidth;
			break;
		case 3:
			rootLayout.setBackgroundResource(ResourceUtils
					.getDrawableId("pd_float_bg_right_up"));
			measureWidth();
			layoutParams.x = layoutParams.x - measuredWidth;
			break;
		// show always sets a corner from 0 to 3; here x is left as given.
		default:
			rootLayout.setBackgroundResource(ResourceUtils
					.getDrawableId("pd_float_bg_left_down"));
			break;
		}
	}

	private void inflateView() {
		rootLayout = (LinearLayout) View.inflate(context,
				ResourceUtils.getLayoutId("pd_floatwindows_pop", activity), null);// 加载布局
		textView = (TextView) rootLayout.findViewById(ResourceUtils
				.getId("pop_textView"));
		// 默认隐藏
		rootLayout.setVisibility(View.GONE);
	}

	private void initWindow() {
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay(); // 获取屏幕大小
		Point p = new Point();
		display.getSize(p);
		screenWidth = p.x;
		statusBarHeight = FloatWindowConfig.getStatusBarHeight(activity);
		screenHeight = p.y;
		// Corner selection compares y against half of this height, not half of the full screen
		// height.
		usableHeight = screenHeight - statusBarHeight;

		layoutParams = new LayoutParams();
		layoutParams.type = FloatWindowConfig.getOverlayWindowType();
		layoutParams.format = PixelFormat.TRANSPARENT;
		layoutParams.gravity = Gravity.START | Gravity.TOP;
		// Only the focus flag is set, so the bubble still receives touches, while key input stays
		// with the window beneath.
		layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		layoutParams.width = LayoutParams.WRAP_CONTENT;
		layoutParams.y = screenHeight / 3;
		inflateView();
		windowManager.addView(rootLayout, layoutParams);
	}

	/**
	 * 获取要显示View的宽度
	 */
	private void measureWidth() {
		// UNSPECIFIED specs let the layout report its natural size, whatever the size of the
		// window it sits in.
		int specWidth = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int specHeight = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		rootLayout.measure(specWidth, specHeight);
		measuredWidth = rootLayout.getMeasuredWidth();
	}

	/**
	 * 显示气泡提示
	 */
	private void showView() {
		if (rootLayout != null) {
			windowManager.updateViewLayout(rootLayout, layoutParams);
		}
		rootLayout.setVisibility(View.VISIBLE);
		// 延时后自动隐藏
		scheduleHide(FloatWindowConfig.BUBBLE_HIDE_DELAY);
	}

	class HideBubbleTask implements Runnable {
		@Override
		public void run() {
			PDLog.d("\u5173\u95ed\u6c14\u6ce1\u63d0\u793a");
			dismiss();
		}
	}

	// 添加所有可以取消的任务
	private void addPendingTask(Runnable r) {
		PDLog.d("\u6dfb\u52a0Runnable");
		if (null != pendingTasks) {
			pendingTasks.add(r);
		}
	}

	/**
	 * 清除所有的Runnable
	 */
	private void clearPendingTasks() {
		PDLog.d("\u6e05\u9664\u6240\u6709\u7684Runnable");
		// removeCallbacks drops a task that is still queued; a task that has already run is simply
		// no longer queued.
		for (Runnable r : pendingTasks) {
			handler.removeCallbacks(r);
		}
		pendingTasks.clear();
	}

	/**
	 * 隐藏气泡提示
	 */
	public void dismiss() {
		rootLayout.setVisibility(View.GONE);
		callback.onPopupClosed();
		// Runs after the callback, so the task that triggered this dismiss and any other queued
		// hide are removed from both the handler and the list.
		clearPendingTasks();
	}

	// 显示气泡
	public void show(int x, int y, int w, String msg) {
		// x and y are reset on every call, so the shift applied in updateContent never builds up
		// across calls.
		layoutParams.x = x;
		layoutParams.y = y;
		offsetWidth = w;

		// An x at or left of the middle picks a left corner; a y at or below half the usable
		// height picks a lower corner. With width 1080 and usable height 1860, x = 300, y = 1200
		// gives corner 0, and x = 700, y = 400 gives corner 3.
		if (x <= screenWidth / 2) {
			if (y >= usableHeight / 2) {
				corner = 0;
			} else {
				corner = 1;
			}
		} else {
			if (y >= usableHeight / 2) {
				corner = 2;
			} else {
				corner = 3;
			}
		}
		updateContent(msg);
		showView();
	}

}
