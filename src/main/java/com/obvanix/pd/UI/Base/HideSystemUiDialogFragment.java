/*
 * Gives dialog fragments an immersive look by hiding the system bars each time their dialog is
 * shown. Subclasses supply the dialog content. onViewCreated only hooks a show listener onto the
 * dialog's window, and a static helper sets the display cutout mode on window layout params.
 */
package com.obvanix.pd.UI.Base;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public abstract class HideSystemUiDialogFragment extends DialogFragment {
    // Sets how a window lays out around a display cutout (API 28+); 1 is the short edges.
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams lp, int mode) {
        lp.layoutInDisplayCutoutMode = mode;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both the dialog and its window can be null, for example when the fragment shows no
        // dialog, and then no flags are set.
        if(getDialog()!=null){
            Window window = getDialog().getWindow();
            if(window!=null){
                getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // Below API 16 nothing is hidden. From API 21 the navigation bar is hidden
                        // in sticky immersive mode, where a swipe shows it briefly. On API 16 to
                        // 20 only the status bar is hidden, using the fullscreen flag.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                            }else{
                                window.getDecorView().setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_FULLSCREEN
                                );
                            }
                        }
                    }
                });
            }
        }
    }
}
