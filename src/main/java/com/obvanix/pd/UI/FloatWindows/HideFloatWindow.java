/*
 * Puts a full-screen overlay window holding one image view on screen as soon as the object is
 * built, then lets callers hide or show it. The constructor reads the screen size and status bar
 * height, builds the layout parameters, then inflates the view and attaches it. hide and show only
 * change visibility, so the window stays attached for the object's whole life. The window takes
 * neither focus nor touches, so input passes through to whatever lies beneath it.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvanix.pd.utils.ResourceUtils;

import java.util.ArrayList;

public class HideFloatWindow {
	
	private RelativeLayout rootLayout;  //布局
	private WindowManager windowManager = null; 
	private WindowManager.LayoutParams layoutParams; 
	private Display display=null; // 显示器
	/**
	 * Static, so every instance writes to it; it always holds the image view of the most recently
	 * built instance.
	 */
	public static ImageView hideImageView; 
	private int statusBarHeight=0; 
	private int screenHeight; 
	private Context appContext;
	private Activity activity;
	private ArrayList<Runnable> fwTasks =new ArrayList<Runnable>();
	
	public HideFloatWindow(Activity activity){
		appContext = activity.getApplicationContext();
		this.activity =activity;
		initWindow();//初始化悬浮窗
	}
	
	 private void addViewToWindow(){
		// The layout is inflated only once, so a later call reuses the same root layout.
		if(rootLayout==null){
			rootLayout = (RelativeLayout) View.inflate(appContext, ResourceUtils.getLayoutId("pd_hideview_layout",appContext), null);	
		}
		hideImageView = (ImageView) rootLayout.findViewById(ResourceUtils
				.getId("pd_hide_imageView"));
		// The image starts hidden even though the root layout is visible; show() must be called to
		// reveal it.
		hideImageView.setVisibility(View.GONE);
		
		// Attaches at once, using the parameters built in initWindow, so those parameters must
		// exist before this runs.
		windowManager.addView(rootLayout, layoutParams);
	}


	private void initWindow() {
		windowManager = (WindowManager) appContext
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		Point p = new Point();
      	display.getSize(p);
      	statusBarHeight = FloatWindowConfig.getStatusBarHeight(activity);
      	screenHeight = p.y;
      	
      	layoutParams = new LayoutParams();
      	layoutParams.type = FloatWindowConfig.getOverlayWindowType() ;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // 悬浮窗不获取焦点，也不接收触摸事件
        layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_NOT_TOUCHABLE;

        layoutParams.height = LayoutParams.MATCH_PARENT; // 填充整个屏幕
        layoutParams.width = LayoutParams.MATCH_PARENT;  // 填充整个屏幕
		// This offset applies to a window that is MATCH_PARENT in both directions; a
		// 1920-pixel-tall screen, for example, gives y = 640.
		layoutParams.y = screenHeight/3;
		addViewToWindow();
	}
	
	/**
	 *  隐藏悬浮布局
	 */
	public void hide(){
		// The container and the image are switched together, so show() restores exactly the pair
		// this hides.
		rootLayout.setVisibility(View.GONE);	
		hideImageView.setVisibility(View.GONE);
	}
	
	
	/**
	 *  显示悬浮布局
	 */
	public void show(){
		rootLayout.setVisibility(View.VISIBLE);
		hideImageView.setVisibility(View.VISIBLE);
	}
	
}
