/*
 * Stand-in for the cocos2d-x engine's GL view (org.cocos2dx.lib.Cocos2dxGLSurfaceView), which is
 * not rebuilt here: a plain SurfaceView with only the members the project's code calls.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.SurfaceView;

public class Cocos2dxGLSurfaceView extends SurfaceView {
    private static Cocos2dxGLSurfaceView sInstance;
    private Cocos2dxEditBox mCocos2dxEditText;
    private boolean mMultiWindowMode;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    public Cocos2dxEditBox getCocos2dxEditText() {
        return mCocos2dxEditText;
    }

    public void setCocos2dxEditText(Cocos2dxEditBox editText) {
        mCocos2dxEditText = editText;
    }

    public void setMultiWindowMode(boolean multiWindowMode) {
        mMultiWindowMode = multiWindowMode;
    }
}
