/*
 * Provides a base FragmentActivity that keeps system bars hidden and holds text at the default
 * font scale. Immersive flags are reapplied on create, resume and each focus change. getResources
 * resets the configuration to defaults whenever the font scale differs from 1.0.
 */
package com.obvanix.pd.UI.Base;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * On API 21 and up it hides the navigation bar in sticky immersive mode with stable layout. On
     * API 16–20 it only sets the fullscreen flag, and below 16 it does nothing.
     */
    public void applyImmersiveMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE|
                                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|
                                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }

    public Resources getResources() {
        Resources res = super.getResources();
        // Any scale other than 1.0, for example 1.3, causes the whole configuration to be replaced
        // with defaults, not just fontScale. This keeps text sizes independent of the system font
        // setting.
        if (res.getConfiguration().fontScale != 1.0f) {
            Configuration config = new Configuration();
            config.setToDefaults();
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Resets resources before the superclass sees the change.
        if (newConfig.fontScale != 1.0f) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyImmersiveMode();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        LayoutInflater.from(this);
    }

    protected void onResume() {
        super.onResume();
        applyImmersiveMode();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        applyImmersiveMode();
    }
}
