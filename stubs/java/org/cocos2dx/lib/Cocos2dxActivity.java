/*
 * Stand-in for the cocos2d-x engine's host activity (org.cocos2dx.lib.Cocos2dxActivity), which is
 * not rebuilt here. Only the members the project's code calls. It loads the game's native library,
 * here named "cocos2dlua" (stubs/native/cocos2dlua.c), which holds the engine's Lua side, and runs
 * its frames while the activity is resumed (the stand-in draws nothing).
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class Cocos2dxActivity extends ComponentActivity {
    static {
        System.loadLibrary("cocos2dlua");
    }

    private static Cocos2dxActivity sContext;
    // The engine's environment variables, shared by the engine and the Java side.
    private static final Map<String, String> sEnv = new HashMap<>();
    // Each new approval request or error from the patch downloader is a new generation.
    private static long sPatchDownloadAskGeneration;
    private static long sPatchDownloadErrorGeneration;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final long FRAME_MILLIS = 100;

    private static native void nativeRender();

    public boolean useSensor = false;
    private Cocos2dxGLSurfaceView mGLSurfaceView;
    private final Runnable mFrame = new Runnable() {
        public void run() {
            nativeRender();
            sMainHandler.postDelayed(this, FRAME_MILLIS);
        }
    };
    private final SensorEventListener mSensorListener = new SensorEventListener() {
        // The engine hands the values to the game's scripts; the stand-in has no game to hand them to.
        public void onSensorChanged(SensorEvent event) {
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public static Context getContext() {
        return sContext;
    }

    public static synchronized String getenv(String key, String defaultValue) {
        String value = sEnv.get(key);
        return value != null ? value : defaultValue;
    }

    public static synchronized void setenv(String key, String value) {
        sEnv.put(key, value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        FrameLayout frameLayout = new FrameLayout(this);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        frameLayout.addView(mGLSurfaceView);
        ViewGroup editLayout = (ViewGroup) Cocos2dxIMEDispatcher.getKeyboardEditView(this);
        frameLayout.addView(editLayout);
        mGLSurfaceView.setCocos2dxEditText((Cocos2dxEditBox) editLayout.getChildAt(0));
        setContentView(frameLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sMainHandler.post(mFrame);
    }

    @Override
    protected void onPause() {
        sMainHandler.removeCallbacks(mFrame);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(mSensorListener);
        super.onDestroy();
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    public int getCurrentDisplayRotation() {
        return getWindowManager().getDefaultDisplay().getRotation();
    }

    // The engine runs the Runnable on its GL thread; the stand-in has none and uses the main looper.
    public void runOnGLThread(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public void registerSenserListener() {
        if (!useSensor) {
            return;
        }
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(mSensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    protected void onPatchDownloadAsk() {
    }

    protected void onPatchDownloadError() {
    }

    protected void onPatchDownloadStarted() {
    }

    public static synchronized long patchDownloadAskGeneration() {
        return sPatchDownloadAskGeneration;
    }

    public static synchronized long patchDownloadErrorGeneration() {
        return sPatchDownloadErrorGeneration;
    }

    // Called by the engine when the patch downloader asks for approval, fails or starts; the
    // activity hears of it on the main thread.
    public static void onEnginePatchDownloadAsk() {
        synchronized (Cocos2dxActivity.class) {
            sPatchDownloadAskGeneration++;
        }
        toActivity(Cocos2dxActivity::onPatchDownloadAsk);
    }

    public static void onEnginePatchDownloadError() {
        synchronized (Cocos2dxActivity.class) {
            sPatchDownloadErrorGeneration++;
        }
        toActivity(Cocos2dxActivity::onPatchDownloadError);
    }

    public static void onEnginePatchDownloadStarted() {
        toActivity(Cocos2dxActivity::onPatchDownloadStarted);
    }

    // Hands a request that is still pending to the activity again, in its current generation.
    public static void notifyPendingPatchDownloadAsk() {
        toActivity(Cocos2dxActivity::onPatchDownloadAsk);
    }

    public static void notifyPendingPatchDownloadError() {
        toActivity(Cocos2dxActivity::onPatchDownloadError);
    }

    private static void toActivity(Consumer<Cocos2dxActivity> hook) {
        sMainHandler.post(() -> {
            if (sContext != null) {
                hook.accept(sContext);
            }
        });
    }
}
