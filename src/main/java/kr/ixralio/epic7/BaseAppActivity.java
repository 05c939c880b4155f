/*
 * Hosts the game engine's activity and offers static helpers, most marked @Keep so they survive
 * code shrinking when looked up by name. These helpers read device, locale, network and
 * orientation state, copy text, show toasts, share images and start or stop background patch
 * downloads. The static fields _mainContext, _isForeground and _isMultiWindowMode are written by
 * lifecycle callbacks and read by those helpers, so most helpers need onCreate to have run first.
 * onCreate publishes build and CPU details, and gaining window focus publishes display-cutout
 * insets, all through Cocos2dxActivity.setenv. Other lifecycle callbacks pause and resume video,
 * hand push data to PushLocal and pass lifecycle events to the patch download controller.
 */
package kr.ixralio.epic7;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxPatchDownloadController;
import org.cocos2dx.lib.Cocos2dxVideoHelper;
import org.fmod.FMOD;

import com.obvanix.pd.UI.Base.HideSystemUiDialogFragment;

public class BaseAppActivity extends Cocos2dxActivity {
    /**
     * Cache of the packenv.ini properties, filled on the first getPackageEnvironment call and
     * never reloaded; being static, it is shared by every instance.
     */
    static Properties _packenv = null;
    //-----------------------------------------------------------------------------------------
    // 기능 : 백그라운드 다운로드 관련 정보
    //-----------------------------------------------------------------------------------------
    private final Cocos2dxPatchDownloadController patchDownloads = new Cocos2dxPatchDownloadController(this, DownloadService.PATCH_DOWNLOAD);
    /**
     * Registered while the activity is being constructed, which the Activity Result API requires
     * to happen before the activity starts; it is protected so subclasses can launch it with a
     * permission name.
     */
    protected ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            isGranted -> isGranted.getClass()); // 권한 요청 콜백 설정

    static {
        // The two FMOD libraries are loaded in this order when the class is first initialized; a
        // link failure is swallowed so class loading still completes.
        try {
            System.loadLibrary("fmod");
            System.loadLibrary("fmodstudio");
        } catch (UnsatisfiedLinkError e) {
        }
    }

    /**
     * Written only by the two-argument onMultiWindowModeChanged and reset to false in onDestroy.
     */
    protected static boolean _isMultiWindowMode = false;
    /**
     * True between onStart and onStop; DownloadService reads it through isActivityForground to
     * decide how to behave.
     */
    protected static boolean _isForeground = false;
    /**
     * Assigned in onCreate to the most recently created instance and read by the static helpers;
     * null before the first onCreate.
     */
    protected static Activity _mainContext = null;
    public static Activity getMainActivity() {
        return _mainContext;
    }

    // 텍스트 입력창을 보여줬을때 textarea 의 백그라운드를 투명하게 변견한다.
    private void configureNativeInputAppearance() {
        // Runs from onCreate after super.onCreate, which is where the engine creates the surface
        // view and the edit box fetched here.
        Cocos2dxEditBox editText = getGLSurfaceView().getCocos2dxEditText();
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextColor(Color.WHITE);

        // Horizontal padding on each side equals the drawn width of the two-character sample in
        // the edit box's current paint, so it grows with the font size.
        final int edge = Math.round(editText.getPaint()
                .measureText("\uAC00\uAC00"));
        // Moves bottomInset from the bottom padding to the top, keeping total vertical padding the
        // same and the bottom padding from going negative; e.g. text size 40 and bottom padding 30
        // give min(30, 20) = 20, so top gains 20 and bottom drops to 10.
        final int bottomInset = Math.min(editText.getPaddingBottom(),
                Math.round(editText.getTextSize() * 0.5f));
        editText.setPadding(edge, editText.getPaddingTop() + bottomInset,
                edge, editText.getPaddingBottom() - bottomInset);

        final float density = getResources().getDisplayMetrics().density;
        // Blur radius is 2dp and the downward offset 1dp, converted to pixels; at density 3.0 that
        // is a 6px radius and a 3px offset.
        editText.setShadowLayer(density * 2.0f, 0.0f, density, Color.BLACK);
    }

    //-----------------------------------------------------------
    // 기능 : 클립보드로 복사
    //-----------------------------------------------------------
    @Keep
    public static void copyToClipboard(final String str) {
        // Casts to AppActivity, so the call throws if no activity has been created yet or the main
        // activity is not an AppActivity; the clipboard work is posted to the UI thread.
        BaseAppActivity mainContext = (AppActivity)getMainActivity();
        mainContext.runOnUiThread(() -> {
            ClipboardManager clipboardManager = (ClipboardManager) Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                clipboardManager.clearPrimaryClip();
            }
            // "clip_board" is only the clip's visible label; the copied content is str.
            clipboardManager.setPrimaryClip(ClipData.newPlainText("clip_board", str));
        });
    }

    //-----------------------------------------------------------
    // 기능 : 광고 ID를 세팅
    //-----------------------------------------------------------
    @Keep
    public static String getAdvertisingId() {
        String advertisingId = "";
        return advertisingId;
    }

    //-----------------------------------------------------------
    // 기능 : 핸드폰 제조사
    //-----------------------------------------------------------
    @Keep
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
    //-----------------------------------------------------------
    // 기능 : 국가 정보
    //-----------------------------------------------------------
    @Keep
    public static String getOSCountry() {
        return Locale.getDefault().getCountry();
    }
    //-----------------------------------------------------------
    // 기능 : 언어 정보
    //-----------------------------------------------------------
    @Keep
    public static String getOSLanguage() {
        return Locale.getDefault().getLanguage();
    }

    //-----------------------------------------------------------
    // 기능 : SDK 버전 (RUNTIME API 버전)
    //-----------------------------------------------------------
    @Keep
    public static int getOSSDKVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    //-----------------------------------------------------------
    // 기능 : 스트링 버전 정보
    //-----------------------------------------------------------
    @Keep
    public static String getOSVersionString() {
        return Build.VERSION.RELEASE;
    }

    //-----------------------------------------------------------
    // 기능 : 화면 회전 관련 정보 얻기
    //-----------------------------------------------------------
    @Keep
    public static String getOrientationName() {
        // Returns an empty string when there is no engine context, so callers must treat "" as
        // "unknown or portrait".
        BaseAppActivity mainContext = (BaseAppActivity)Cocos2dxActivity.getContext();
        if (mainContext == null) {
            return "";
        }
        String strOrientation = "";
        // Only the two landscape rotations get names: 90 degrees gives "landscape_left", 270 gives
        // "landscape_right", and 0 or 180 leave the result empty.
        switch (mainContext.getCurrentDisplayRotation()) {
            case Surface.ROTATION_0:
                break;
            case Surface.ROTATION_90:
                strOrientation = "landscape_left";
                break;
            case Surface.ROTATION_180:
                break;
            case Surface.ROTATION_270:
                strOrientation = "landscape_right";
                break;
        }

        return strOrientation;
    }

    //-----------------------------------------------------------
    // 기능 : 랜덤 UUID를 구한다.
    //-----------------------------------------------------------
    @Keep
    public static String getRandomUUID() {
        return UUID.randomUUID().toString();
    }

    //-----------------------------------------------------------
    // 기능 : 리소스 식별자 값을 구한다.
    //-----------------------------------------------------------
    public static int getResourceIdentifier(Context context, String resourceName, String resourceType) {
        // Resources.getIdentifier returns 0 when no resource of that name and type exists in this
        // package.
        return context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName());
    }

    //-----------------------------------------------------------
    // 기능 : 리소스 문자열 값을 구한다.
    //-----------------------------------------------------------
    public static String getResourceString(Context context, String resourceName, Object... params) {
        // An unknown name yields id 0, and getString then throws Resources.NotFoundException;
        // params fill the string's format placeholders.
        int resourceId = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
        return context.getResources().getString(resourceId, params);
    }

    //-----------------------------------------------------------
    // 기능 : 어플리케이션 플래그 설정값을 가져온다
    //-----------------------------------------------------------
    public static boolean hasApplicationFlag(Context context, int flags) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // True when any bit of flags is set in ApplicationInfo.flags, e.g. passing
            // ApplicationInfo.FLAG_DEBUGGABLE tests for a debuggable build; a lookup failure
            // reports false.
            if ((applicationInfo.flags & flags) != 0) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    //-----------------------------------------------------------
    // 기능 : Activity 활성
    //-----------------------------------------------------------
    public static boolean isActivityForground() {
        return _isForeground;
    }

    //-----------------------------------------------------------
    // 기능 : android 설치유무
    //-----------------------------------------------------------
    private static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // Only whether the lookup succeeds matters; the returned PackageInfo is discarded.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    //-----------------------------------------------------------
    // 기능 : 데이터 네트워크 사용 여부를 확인한다.
    //-----------------------------------------------------------
    @Keep
    public static boolean isCellularNetwork() {
        boolean isCell = false;
        // Falls back to false at each step: no activity, no connectivity service, no active
        // network, or no capabilities for it.
        BaseAppActivity mainContext = (BaseAppActivity)getMainActivity();
        if (mainContext != null) {
            ConnectivityManager connMgr = (ConnectivityManager) mainContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                Network activeNetwork = connMgr.getActiveNetwork();
                if (activeNetwork != null) {
                    NetworkCapabilities networkCapabilities = connMgr.getNetworkCapabilities(activeNetwork);
                    if (networkCapabilities != null) {
                        // Reports only whether the active network uses a cellular transport; a
                        // device that also has Wi-Fi reports on whichever network is active.
                        isCell = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                    }
                }
            }
        }
        return isCell;
    }

    //-----------------------------------------------------------
    // 기능 : 화면 방향이 고정되어 있는지 확인한다.
    //-----------------------------------------------------------
    @Keep
    public static boolean isLockDeviceOrientation() {
        BaseAppActivity mainContext = (BaseAppActivity)Cocos2dxActivity.getContext();
        if (mainContext == null) {
            return false;
        }
        // SCREEN_ORIENTATION_LOCKED is set in this class only by lockDeviceOrientation(true), so
        // this reports whether that lock is in force.
        return mainContext.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LOCKED;
    }

    //-----------------------------------------------------------
    // 기능 : 멀티윈도우 모드 여부를 확인한다.
    //-----------------------------------------------------------
    public static boolean isMultiWindowMode() {
        return _isMultiWindowMode;
    }

    //-----------------------------------------------------------
    // 기능 : 문자열이 숫자인지 확인한다.
    //-----------------------------------------------------------
    private static boolean isNumeric(String strNumber) {
        // Null or empty input is false; otherwise the string must parse as a base-10 int, e.g. "3"
        // and "-1" pass, "x" and values beyond the int range fail.
        if (strNumber != null && !strNumber.isEmpty()) {
            try {
                Integer.parseInt(strNumber);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

    //-----------------------------------------------------------
    // 기능 : 화면 방향을 현재 방향으로 고정하거나, 센서 기반 가로보기로 되돌린다.
    //-----------------------------------------------------------
    @Keep
    public static void lockDeviceOrientation(boolean lock) {
        BaseAppActivity mainContext = (BaseAppActivity)Cocos2dxActivity.getContext();
        if(mainContext == null) {
            return;
        }
        // Unlocking restores sensor-driven landscape, which lets the screen flip between the two
        // landscape rotations.
        mainContext.setRequestedOrientation(lock ? ActivityInfo.SCREEN_ORIENTATION_LOCKED : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    //-----------------------------------------------------------
    // 기능 : 파일 공유
    //-----------------------------------------------------------
    @Keep
    public static void shareImageOnApp(final String caption, final String description, final String filename, final String appId) {
        AppActivity mainContext = (AppActivity)getMainActivity();
        mainContext.runOnUiThread(() -> {
            // The file is looked up by name in the app's external files directory, so callers must
            // write it there first.
            File sharefile = new File(mainContext.getExternalFilesDir(null), filename);
            // The authority "<package>.provider" must match a FileProvider declared for the app,
            // and the file must lie under a path it exposes, or getUriForFile throws
            // IllegalArgumentException.
            Uri contentUri = FileProvider.getUriForFile(mainContext, mainContext.getApplicationContext().getPackageName() + ".provider", sharefile);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, caption);
            shareIntent.putExtra(Intent.EXTRA_TEXT, description);

            try {
                // Three outcomes: an empty appId opens the system chooser, an installed appId
                // receives the share directly, and a missing app opens its store listing instead;
                // if no activity handles the intent, nothing happens.
                if (appId == null || appId.isEmpty()) {
                    // 전체 공유
                    mainContext.startActivity(Intent.createChooser(shareIntent, caption));
                }
                else {
                    if (isAppInstalled(mainContext, appId)) {
                        // 지정한 앱으로 공유
                        shareIntent.setPackage(appId);
                        mainContext.startActivity(shareIntent);
                    }
                    else {
                        // The share itself is dropped in this branch; only the listing page for
                        // appId is opened.
                        String market = "https://play.google.com/store/apps/details?id=" + appId;
                        mainContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(market)));
                    }
                }
            } catch (android.content.ActivityNotFoundException ex) {
            }
        });
    }


    //-----------------------------------------------------------
    // 기능 : 백그라운드 다운로드 시작
    //-----------------------------------------------------------
    @Keep
    private static void startBackgroundDownload() {
        // Does nothing until onCreate has set _mainContext; the instanceof test also rules out
        // null.
        if (_mainContext == null || !(_mainContext instanceof BaseAppActivity)) {
            return;
        }
        BaseAppActivity mainActivity = (BaseAppActivity)_mainContext;
        mainActivity.patchDownloads.start();
    }

    //-----------------------------------------------------------
    // 기능 : 백그라운드 다운로드 종료
    //-----------------------------------------------------------
    @Keep
    private static void stopBackgroundDownload() {
        // Same guard as startBackgroundDownload, so a stop before any activity exists is ignored.
        if (_mainContext == null || !(_mainContext instanceof BaseAppActivity)) {
            return;
        }
        BaseAppActivity mainActivity = (BaseAppActivity)_mainContext;
        mainActivity.patchDownloads.stop();
    }

    //-----------------------------------------------------------
    // 기능 : 인앱 메세지 출력
    //-----------------------------------------------------------
    @Keep
    public static void toastMessage(final String message, final boolean longShow) {
        // Needs a created main activity or the call throws; the toast itself is built on the UI
        // thread.
        BaseAppActivity mainContext = (BaseAppActivity)getMainActivity();
        mainContext.runOnUiThread(() ->{
            Toast toast = Toast.makeText(getMainActivity(), message, longShow ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.show();
        });
    }

    //-----------------------------------------------------------------------------------------
    // 기능 : 플랫폼 환경변수를 설정한다.
    //-----------------------------------------------------------------------------------------
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Insets are read only on gaining focus, when the window is attached and root insets are
        // available; each regain refreshes them.
        if (hasFocus) {
            updateDisplayCutoutInsets();
        }
    }

    protected String getPackageEnvironment(String key, String _default) {
        if (_packenv == null) {
            _packenv = loadDebugPackageEnvironment("packenv.ini");
        }
        // The packenv.ini value, or _default when the key is absent there, is passed as the second
        // argument to Cocos2dxActivity.getenv; e.g. with no ini entry for "x",
        // getPackageEnvironment("x", "a") passes "a".
        return Cocos2dxActivity.getenv(key, _packenv.getProperty(key, _default));
    }

    private void updateDisplayCutoutInsets() {
        // Display cutouts exist only from API 28, so older devices never get the safe-inset
        // values.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }

        try {
            final WindowInsets rootWindowInsets = getWindow().getDecorView().getRootWindowInsets();
            // Without insets or a cutout the method returns early, so any inset values published
            // earlier stay as they were.
            if (rootWindowInsets == null) {
                return;
            }

            final DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
            if (displayCutout == null) {
                return;
            }

            // Insets are in pixels and published as decimal strings, e.g. a 96px top cutout gives
            // android.safe_inset_top = "96".
            Cocos2dxActivity.setenv("android.safe_inset_left", String.valueOf(displayCutout.getSafeInsetLeft()));
            Cocos2dxActivity.setenv("android.safe_inset_right", String.valueOf(displayCutout.getSafeInsetRight()));
            Cocos2dxActivity.setenv("android.safe_inset_top", String.valueOf(displayCutout.getSafeInsetTop()));
            Cocos2dxActivity.setenv("android.safe_inset_bottom", String.valueOf(displayCutout.getSafeInsetBottom()));
        } catch (Exception ignored) {
        }
    }

    //-----------------------------------------------------------------------------------------
    // 기능 : 패키지 환경변수를 가져온다.
    //-----------------------------------------------------------------------------------------
    protected Properties loadDebugPackageEnvironment(String filename) {
        // Never returns null: a missing asset or a read error yields an empty or partly loaded
        // set, so getPackageEnvironment can call getProperty directly.
        Properties result = new Properties();

        try {
            AssetManager assetManager = getApplicationContext().getAssets();
            InputStream is = assetManager.open(filename, AssetManager.ACCESS_STREAMING);

            // Read through a UTF-8 Reader, so non-Latin values load correctly, unlike
            // Properties.load with an InputStream, which assumes ISO-8859-1.
            Reader option_file = new InputStreamReader(is, "UTF-8");
            try {
                result.load(option_file);
            } finally {
                option_file.close();
            }
        } catch (IOException e) {
        }

        return result;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        final int screenLayout = newConfig.screenLayout;

        super.onConfigurationChanged(newConfig);
    }

    //-----------------------------------------------------------------------------------------
    // 기능 : 생성
    //-----------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String packageName = getPackageName();
        // Assigned before super.onCreate, so static helpers reached during engine startup already
        // find this instance.
        _mainContext = this;
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which creates the surface view this method uses.
        configureNativeInputAppearance();
        FMOD.init(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                // The cutout mode is set through the helper, and any Throwable is caught so a
                // failure leaves the default window layout in place.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                HideSystemUiDialogFragment.setLayoutInDisplayCutoutMode(lp, 1);
                getWindow().setAttributes(lp);
            } catch(Throwable ignored) {
            }
        }
        Intent intent = getIntent();
        // Push data carried by the launching intent is handed to PushLocal; an intent without the
        // extra leaves it unchanged.
        String pushLocalData = intent.getStringExtra("push_local_data");
        if (pushLocalData != null) {
            PushLocal.setPushLocalData(pushLocalData);
        }

        // 기기 ID (Build.MODEL)
        String model = Build.MODEL;
        // device_id and build.model both carry Build.MODEL, with null turned into "".
        if (model == null) {
            Cocos2dxActivity.setenv("android.device_id", "");
        }
        else {
            Cocos2dxActivity.setenv("android.device_id", model);
        }

        // 기기 상세 정보 (Build.*)
        String osArch = System.getProperty("os.arch");
        Cocos2dxActivity.setenv("android.os.arch", osArch);

        String manufacturer = Build.MANUFACTURER;
        Cocos2dxActivity.setenv("android.build.manufacturer", manufacturer != null ? manufacturer : "");

        String hardware = Build.HARDWARE;
        Cocos2dxActivity.setenv("android.build.hardware", hardware != null ? hardware : "");

        Cocos2dxActivity.setenv("android.build.model", model != null ? model : "");

        String product = Build.PRODUCT;
        Cocos2dxActivity.setenv("android.build.product", product != null ? product : "");

        int sdk_int = Build.VERSION.SDK_INT;
        Cocos2dxActivity.setenv("android.build.sdk_int", Integer.toString(sdk_int));
        String szBuildVersionSDKint = Integer.toString(sdk_int);

        String[] supported_abis = Build.SUPPORTED_ABIS;
        // Arrays.toString gives a bracketed, comma-separated list such as "[arm64-v8a,
        // armeabi-v7a]".
        Cocos2dxActivity.setenv("android.build.supported_abis", Arrays.toString(supported_abis));
        String arrSupportedAbis = Arrays.toString(supported_abis);

        // CPU 상세 정보
        Map<String, String> cpuInfo = getCpuInfo();

        // getCpuInfo always fills these three keys with defaults, so the values passed here are
        // never null even if /proc/cpuinfo cannot be read.
        Cocos2dxActivity.setenv("android.cpu.processor_count", cpuInfo.get("ProcessorCount"));
        String cpuProcessorCount = cpuInfo.get("ProcessorCount");

        Cocos2dxActivity.setenv("android.cpu.hardware", cpuInfo.get("Hardware"));
        String cpuHardware = cpuInfo.get("Hardware");

        Cocos2dxActivity.setenv("android.cpu.features", cpuInfo.get("Features"));
        String cpuFeatures = cpuInfo.get("Features");
    }

    //-----------------------------------------------------------------------------------------
    // 기능 : 종료될때 처리될 동작
    //-----------------------------------------------------------------------------------------
    @Override
    protected void onDestroy() {
        // The multi-window flag is static, so it is reset here rather than left for the next
        // instance to inherit.
        super.onDestroy();
        Cocos2dxVideoHelper.stopVideo(-1);
        _isMultiWindowMode = false;
        patchDownloads.onDestroy();
    }

    // 단일 인자 콜백은 무시하고, Configuration 인자를 받는 콜백에서 처리한다.
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {

    }


    //-----------------------------------------------------------------------------------------
    // 기능 : 실행되고 있는 app 에 메시지 전달
    //-----------------------------------------------------------------------------------------
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The new intent (a tapped push) replaces the launch intent, so its push data is read here.
        setIntent(intent);
        // Handled the same way as in onCreate, so push data reaches PushLocal whether the tap
        // starts the app or brings it back.
        Intent activityIntent = getIntent();
        String pushLocalData = activityIntent.getStringExtra("push_local_data");
        if (pushLocalData != null) {
            PushLocal.setPushLocalData(pushLocalData);
        }
    }

    /**
     * The engine's patch-download callbacks for asking, error and start are passed straight to the
     * shared controller.
     */
    @Override
    protected void onPatchDownloadAsk() {
        patchDownloads.onDownloadAsk();
    }

    @Override
    protected void onPatchDownloadError() {
        patchDownloads.onDownloadError();
    }

    @Override
    protected void onPatchDownloadStarted() {
        patchDownloads.onDownloadStarted();
    }

    //-----------------------------------------------------------------------------------------
    // 기능 : 일시정지/재개될때 처리될 동작
    //-----------------------------------------------------------------------------------------
    @Override
    protected void onPause() {
        // Video is paused before super.onPause and resumed before super.onResume, so playback
        // stops and restarts around the engine's own pause and resume.
        Cocos2dxVideoHelper.pauseVideo(-1);
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        Cocos2dxVideoHelper.resumeVideo(-1);
        super.onResume();

        // If the orientation was locked, unlocking and then locking again makes the lock be taken
        // afresh from the rotation current at resume.
        if (isLockDeviceOrientation()) {
            lockDeviceOrientation(false);
            lockDeviceOrientation(true);
        }

        patchDownloads.onResume();
        // Cancels by the string form of DOWNLOADDONE_PUSH_ID, the id DownloadService uses when it
        // schedules its completion reminder, since the user is back in the app.
        PushLocal.cancelPushByTag(Integer.toString(DownloadService.DOWNLOADDONE_PUSH_ID));
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    //-----------------------------------------------------------------------------------------
    // 기능 : 전/후면 관련처리
    //-----------------------------------------------------------------------------------------
    @Override
    protected void onStart() {
        super.onStart();
        // Read by DownloadService through isActivityForground.
        _isForeground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        _isForeground = false;
        // Clears the push data when the app leaves the screen, so data from an earlier tap is not
        // read again on a later return.
        PushLocal.setPushLocalData("");
        patchDownloads.onBackground();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, @NonNull Configuration newConfig) {
        final int screenLayout = newConfig.screenLayout;

        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        Cocos2dxGLSurfaceView surfaceView = Cocos2dxGLSurfaceView.getInstance();
        // Assumes the engine's surface view exists; the engine view is told first, then the static
        // flag read by isMultiWindowMode is updated.
        surfaceView.setMultiWindowMode(isInMultiWindowMode);
        _isMultiWindowMode = isInMultiWindowMode;
    }


    //-----------------------------------------------------------------------------------------
    // 기능 : CPUInfo를 얻는다.
    //-----------------------------------------------------------------------------------------
    private static Map<String, String> getCpuInfo() {
        // Defaults make every key present even when the file cannot be opened: "Features" and
        // "Hardware" empty, "ProcessorCount" "0".
        Map<String, String> cpuInfo = new HashMap<>();
        cpuInfo.put("Features", "");
        cpuInfo.put("ProcessorCount", "0");
        cpuInfo.put("Hardware", "");

        final String CPUINFO = "/proc/cpuinfo";
        int processorCount = 0;

        try (BufferedReader reader = new BufferedReader(new FileReader(CPUINFO))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A later matching line overwrites an earlier one, so the last "Features" line and
                // the last "model name" or "Hardware" line win.
                if (line.startsWith("Features")) {
                    cpuInfo.put("Features", getCPUValueFromLine(line));
                } else if (line.startsWith("processor") && isNumeric(getCPUValueFromLine(line))) {
                    processorCount++;
                } else if (line.startsWith("model name") || line.startsWith("Hardware")) {
                    cpuInfo.put("Hardware", getCPUValueFromLine(line));
                }
            }
            // Written only after the whole file is read, so an IOException partway leaves the
            // count at "0" even if some lines were counted.
            cpuInfo.put("ProcessorCount", String.valueOf(processorCount));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return cpuInfo;
    }

    //-----------------------------------------------------------------------------------------
    // 기능 : cpu 정보 한 줄에서 값을 추출한다.
    //-----------------------------------------------------------------------------------------
    private static String getCPUValueFromLine(String line) {
        // The limit of 2 keeps any later colons in the value, e.g. "Hardware : A:B" gives "A:B"; a
        // line without a colon gives "".
        String[] parts = line.split(":", 2);
        return parts.length > 1 ? parts[1].trim() : "";
    }

}
