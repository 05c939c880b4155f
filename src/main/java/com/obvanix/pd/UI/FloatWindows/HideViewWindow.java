/*
 * Creates a full-screen, non-focusable, non-touchable overlay window as soon as it is constructed,
 * then only toggles its visibility. The constructor reads the display size, builds the layout
 * params and immediately inflates and adds the view. hide and show set the root view and the inner
 * image view to GONE or VISIBLE together. The image view is kept in a static field, so it always
 * refers to the image of the most recently built instance.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import auth.ResourcesUtil;

import java.util.ArrayList;

/**
 * <pre>
 *     desc   : 一个隐藏按钮窗口
 * </pre>
 */
public class HideViewWindow {
    private Context appContext;
    private WindowManager windowManager = null;
    private LayoutInflater inflater = null;
    private RelativeLayout hideView;
    private WindowManager.LayoutParams layoutParams;
    private RelativeLayout hideRootView = null;
    private Display display = null;
    private int screenWidth; //屏幕宽度
    private int screenHeight; //屏幕高度（包含状态栏）
    private int usableHeight; //屏幕高度(不包含状态栏)
    private int statusBarHeight = 0;  //状态栏高度
    private int offsetY = 0;
    private boolean isShowing = false;
    private boolean isAttached = false;
    private Activity activity;
    private ArrayList<Runnable> pendingTasks = new ArrayList<>();
    /**
     * Reassigned in showHideView each time an instance is built, replacing the previous instance's
     * image view.
     */
    public static ImageView hideImageView;

    public HideViewWindow(Activity context) {
        this.appContext = context.getApplicationContext();
        activity = context;
        initLayoutParams();
    }

    /**
     * The root stays VISIBLE while its image starts GONE, so the overlay adds nothing visible
     * until show().
     */
    private void showHideView() {
        if (hideView == null) {
            hideView = (RelativeLayout) View.inflate(appContext, ResourcesUtil.getLayoutId("pd_hideview_layout", appContext), null);
        }
        // Looked up on every call, so the static field follows this instance's view.
        hideImageView = (ImageView)hideView.findViewById(ResourcesUtil.getViewId("pd_hide_imageView"));
        hideImageView.setVisibility(View.GONE);
        windowManager.addView(hideView, layoutParams);
    }


    private void initLayoutParams() {
        this.windowManager = (WindowManager) appContext.getSystemService(appContext.WINDOW_SERVICE);
        this.display = windowManager.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        statusBarHeight = FloatWindowConfig.getStatusBarHeight(activity);
        screenHeight = size.y;
        usableHeight = screenHeight - statusBarHeight;

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = FloatWindowConfig.getOverlayWindowType();
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // FLAG_NOT_TOUCHABLE passes all touches to the windows below, so this full-screen layer
        // never blocks input.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |  WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.y = screenHeight / 3;
        showHideView();
    }

    //隐藏
    public void hide() {
        // Needs the constructor to have run, since it fills both hideView and hideImageView.
        hideView.setVisibility(View.GONE);
        hideImageView.setVisibility(View.GONE);
    }

    //展示
    public void show() {
        // Both views are set, because hide() also hid the image separately.
        hideView.setVisibility(View.VISIBLE);
        hideImageView.setVisibility(View.VISIBLE);
    }


}
