/*
 * Resizes an activity's root content view when the soft keyboard opens or closes, and reapplies
 * immersive system UI flags after each change. listenForLayoutChanges must run first: it sets
 * contentView and contentLayoutParams, which the global-layout callback then reads.
 */
package com.obvanix.pd.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.obvanix.utils.LogUtils.PDLog;

public class WindowResizeHelper {
	private View contentView;
	private Activity activity;

	/**
	 * attach replaces this static instance on every call, so it always refers to the most recently
	 * attached activity.
	 */
	private static WindowResizeHelper instance;
	/**
	 * Starts at 0, so the first layout callback always runs an adjustment.
	 */
	private int lastVisibleHeight ;
	private FrameLayout.LayoutParams contentLayoutParams;

	public WindowResizeHelper(Activity activity) {
		this.activity = activity;
	}

	public static WindowResizeHelper attach(Activity activity){
		instance = new WindowResizeHelper(activity);
		return instance;
	}

	public void listenForLayoutChanges(){
		try {
			FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
			contentView = content.getChildAt(0);
			contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					adjustContentHeight();
				}
			});
			// Read after the listener is registered; the callback uses it only when a later layout
			// pass fires.
			contentLayoutParams = (FrameLayout.LayoutParams)contentView.getLayoutParams();
		}catch(Exception e){
			e.printStackTrace();
			PDLog.e("init异常e="+e.getMessage());
		}
	}

	private int getVisibleHeight(){
		Rect r = new Rect();
		contentView.getWindowVisibleDisplayFrame(r);
		return r.bottom - r.top;
	}

	private void adjustContentHeight(){
		try {
			int currVisibleHeight = getVisibleHeight();
			// 如果可见区域高度和上次调用时不一样, 说明键盘有弹出或收起
			if(currVisibleHeight != lastVisibleHeight){
				// 当前可见高度 大于 (总high - 总high/4), 说明键盘收起了
				int totalHeight = contentView.getRootView().getHeight();
				// With a 2000-pixel root and 1200 visible, the keyboard is 800, which is above
				// 2000 / 4 = 500, so the height becomes 1200; with 1900 visible the gap of 100 is
				// not above 500, so the height goes back to 2000.
				int keyboardHeight = totalHeight - currVisibleHeight;

				if(keyboardHeight > (totalHeight / 4)) {
					// 键盘弹起占用了可见高度, 减去弹出键盘的高度
					contentLayoutParams.height = totalHeight - keyboardHeight;
				}else {
					// 可见高度恢复
					contentLayoutParams.height = totalHeight;
				}
				contentView.requestLayout();
				// Stored only after a change, so repeated callbacks with the same height do
				// nothing.
				lastVisibleHeight = currVisibleHeight;
				// Reapplied on every resize, because the system bars can reappear while the
				// keyboard is shown.
				applyImmersiveMode();
			}
		}catch(Exception e){
			e.printStackTrace();
			PDLog.e("调整大小异常e="+e.getMessage());
		}
	}

	/**
	 * 设置沉浸模式
	 */
	public void applyImmersiveMode() {
		// API 21 and up hides navigation in sticky immersive mode, API 16–20 only sets fullscreen,
		// and below 16 nothing is changed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			} else {
				activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			}
		}
	}

}
