/*
 * Decides once per process whether activity tracking goes through the content provider, and
 * answers foreground and top-activity questions either from it or from BaseUtil. The constructor
 * turns tracking on only when the config flag DONT_USE_ACTIVITY_TASK is true and the package
 * declares the provider, then builds the item and lbmain URIs. With tracking on, registerLifeCycle
 * installs a listener whose callbacks reach setActivityStatus and are inserted into the provider,
 * and the static query methods read those rows back. The static mInit is shared by all of them.
 * Methods that check it take the BaseUtil path if they are called before getInstance, or after
 * checkDisableLifeCycle or a failed URI build has cleared it.
 */
package com.galtenor.lbsdk.life;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import com.galtenor.lbsdk.LBSdkHelper;
import com.galtenor.lbsdk.base.BaseUtil;
import com.galtenor.lbsdk.base.ConfigUtil;
import com.galtenor.lbsdk.exception.SdkException;
import com.galtenor.lbsdk.util.FloatUtils;

import java.io.File;

/**
 * Activity 生命周期辅助类
 */
public class LifeCycleHelper {

    private static final String TAG = "LifeCycle";
    private static LifeCycleHelper instance;
    public static final String MODULE_FIRST = "first";
    public static final String MODULE_ITEM = "item";
    public static final String MODULE_LBMAIN = "lbmain";
    //activity status
    public static final int CREATE = 1;
    /**
     * The order CREATE < START < RESUME < PAUSE < STOP < DESTROY is relied on: checks such as
     * status <= 4 or status < PAUSE treat the lower values as in the foreground.
     */
    public static final int START = 2;
    public static final int RESUME = 3;
    public static final int PAUSE = 4;
    public static final int STOP = 5;
    public static final int DESTROY = 6;

    /**
     * Compared with the declared provider class names in hasLifeCycleProvider, so it must equal
     * LifeCycleContentProvider's full class name.
     */
    public static final String PROVIDER_NAME = "com.galtenor.lbsdk.life.LifeCycleContentProvider";

    private ContentResolver mResolver;
    private Context mContext;
    /**
     * Static URIs filled only by the constructor and only when tracking is on; otherwise they stay
     * null.
     */
    private static Uri mContentUri;
    private static Uri mContentUriLBMain;

    private static boolean mInit;

    /**
     * Process-wide guard so the listener is registered at most once.
     */
    private static boolean mHasRegistered = false;

    private static String sAuthority;

    private LifeCycleHelper(Context context) {
        this.mContext = context;
        boolean hasPrivilege = ConfigUtil.getBoolean(context, "DONT_USE_ACTIVITY_TASK", false);
        // Both conditions must hold; if either fails, no resolver or URIs are set up and every
        // mInit check falls back.
        mInit = hasPrivilege && hasLifeCycleProvider(LBSdkHelper.getPackageInfo(context));
        if (mInit) {
            mResolver = context.getContentResolver();
            mContentUri = generateContentUri(context, MODULE_ITEM);
            // generateContentUri may itself clear mInit when the authority cannot be resolved,
            // leaving the URI null.
            mContentUriLBMain = generateContentUri(context, MODULE_LBMAIN);
        }
    }

    /**
     * Lazily builds the single instance with double-checked locking; the context from the first
     * call is kept and later contexts are ignored.
     */
    public static LifeCycleHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LifeCycleHelper.class) {
                if (instance == null) {
                    instance = new LifeCycleHelper(context);
                }
            }
        }
        return instance;
    }

    private boolean hasLifeCycleProvider(PackageInfo packageInfo) {
        if(packageInfo == null || packageInfo.providers == null || packageInfo.providers.length == 0) {
            return false;
        }
        for (ProviderInfo provider : packageInfo.providers) {
            // Compares only the class name, not the authority.
            if (PROVIDER_NAME.equals(provider.name)) {
                Logger.log(TAG, "has LifeCycleProvider");
                return true;
            }
        }
        return false;
    }

    public void checkDisableLifeCycle() {
        if (mInit) {
            // The file is looked up in the parent of the cache directory. If it exists, tracking
            // is switched off for the rest of the process, and this method never turns it back on.
            File disableCycleDisable = new File(mContext.getCacheDir().getParent(), "disable_life_cycle");
            mInit = !disableCycleDisable.exists();
        }
    }

    @TargetApi(14)
    public void registerLifeCycle(Application application) {
        if (mInit) {
            // While tracking is off nothing is registered; a second call only logs.
            if(mHasRegistered) {
                Logger.log(TAG, "has Registered");
                return;
            }
            application.registerActivityLifecycleCallbacks(new LifeCycleListener(this));
            mHasRegistered = true;
        }
    }

    public void setActivityStatus(ActivityStatus status) {
        if (mInit) {
            // These keys must match the ones the provider's insert reads.
            ContentValues values = new ContentValues();
            values.put("hashcode", status.hashCode);
            values.put("pid", status.pid);
            values.put("name", status.name);
            values.put("status", status.status);
            mResolver.insert(mContentUri, values);
        }
    }

    private static Uri generateContentUri(Context context, String module) {
        Uri contentUri = null;
        try {
            String authority = getAuthority(context);
            contentUri = Uri
                    .withAppendedPath(Uri.parse("content://" + authority), module);
        } catch(Exception e) {
            Logger.log(TAG, "no provider");
            mInit = false;
        }
        return contentUri;
    }

    private synchronized static String getAuthority(Context mContext) {
        // The authority is looked up once and cached for the process; the method is synchronized
        // so concurrent first calls do not race.
        if (sAuthority != null) {
            return sAuthority;
        }

        try {
            ComponentName name = new ComponentName(mContext.getPackageName(),
                LifeCycleContentProvider.class.getName());
            PackageManager pm = mContext.getPackageManager();
            ProviderInfo pi = pm.getProviderInfo(name, 65536);
            sAuthority = pi.authority;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A provider missing from the manifest is reported as SdkException rather than as a
            // null authority.
            throw new SdkException("LifeCycleProvider should be defined in your AndroidManifest.xml");
        }
        return sAuthority;
    }

    public static boolean isFirstActivityCreate(Context context) {
        Cursor query = context.getContentResolver()
                .query(generateContentUri(context, MODULE_FIRST), null, null, null, null);
        int isFirstActivity = 0;
        if (query != null) {
            // Keeps the last row's value; no cursor or no rows yields false.
            while (query.moveToNext()) {
                isFirstActivity = query.getInt(0);
            }
            query.close();
        }
        return isFirstActivity == 1;
    }

    /**
     * 获取前台顶部activity的名字
     *
     * @param context
     * @return 顶部activity状态不在STOP之后时返回其名字，否则为null
     */
    public static String getForegroundTopActivity(Context context) {
        Cursor query = context.getContentResolver()
                .query(generateContentUri(context, MODULE_ITEM), null, null, null, null);
        String name = null;
        if (query != null) {
            while (query.moveToNext()) {
                ActivityStatus status = new ActivityStatus();
                status.hashCode = query.getInt(0);
                status.pid = query.getInt(1);
                status.name = query.getString(2);
                status.status = query.getInt(3);

                // Values 1 to 4 (CREATE to PAUSE) count as foreground, so a paused top still
                // returns its name while STOP or DESTROY give null; the provider sends at most one
                // row, the top of its stack.
                if(status.status <= 4) {
                    name = status.name;
                }
                Logger.log(TAG, "getForegroundTopActivity: " + name + " status:" + status.status);
            }
            query.close();
        }
        return name;
    }

    public static boolean isForeground(Context context) {
        if (mInit) {
            // Until any activity has been recorded the app is taken as foreground; after that it
            // is foreground only while the top record is at PAUSE or earlier.
            return isFirstActivityCreate(context) ? (getForegroundTopActivity(context) != null)
                    : true;
        } else {
            return BaseUtil.isForeground(context);
        }
    }

    public static boolean isLBMainOnTop(Context context) {
        return isLBMainOnTop(context, false);
    }

    /**
     * 判断lb界面是否在前台
     *
     * @param context
     * @param checkTop true时PAUSE状态也算在前台
     */
    public static boolean isLBMainOnTop(Context context, boolean checkTop) {
        if (mInit) {
            Cursor cursor = context.getContentResolver()
                    .query(mContentUriLBMain, null, null, null, null);
            int nc = -1;
            int p = -1;
            int a = -1;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    nc = cursor.getInt(0);
                    p = cursor.getInt(1);
                    a = cursor.getInt(2);
                }
                cursor.close();
            }
            Logger.log(TAG, "isLBMainOnTop: nc:" + nc + " p:" + p + " a:" + a);
            // Example: a paused NextChapter gives nc = 4; 4 < PAUSE fails, but with checkTop 4 <
            // STOP holds, so it counts. A value of -1 means never seen and fails nc > 0.
            return ((nc > 0 && nc < (checkTop ? STOP : PAUSE)) || (p > 0 && p < (checkTop ? STOP : PAUSE)) || (a > 0 && a < (checkTop ? STOP : PAUSE)));
        } else {
            String topActivity = BaseUtil.getTopActivity(context);
            // The fallback matches class names by substring and checks only NextChapter and
            // PromptActivity.
            return topActivity != null && (topActivity.contains("com.galtenor.open.NextChapter") || topActivity.contains("com.galtenor.open.PromptActivity"));
        }
    }

    public static boolean isNextChapterOnTop(Context context) {
        if (mInit) {
            Cursor cursor = context.getContentResolver()
                    .query(mContentUriLBMain, null, null, null, null);
            int status = -1;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Column 0 holds the NextChapter status; the Prompt and Assist checks read
                    // columns 1 and 2 the same way.
                    status = cursor.getInt(0);
                }
                cursor.close();
            }
            Logger.log(TAG, "isNextChapterOnTop: nc:" + status);
            // Only CREATE, START and RESUME count; PAUSE already means not on top.
            return status > 0 && status < PAUSE;
        } else {
            String topActivity = BaseUtil.getTopActivity(context);
            return topActivity != null && topActivity.contains("com.galtenor.open.NextChapter");
        }
    }

    public static boolean isPromptOnTop(Context context) {
        if (mInit) {
            Cursor cursor = context.getContentResolver()
                    .query(mContentUriLBMain, null, null, null, null);
            int status = -1;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    status = cursor.getInt(1);
                }
                cursor.close();
            }
            Logger.log(TAG, "isPromptOnTop: p:" + status);
            return status > 0 && status < PAUSE;
        } else {
            String topActivity = BaseUtil.getTopActivity(context);
            return topActivity != null && topActivity.contains("com.galtenor.open.PromptActivity");
        }
    }

    public static boolean isAssistOnTop(Context context) {
        if (mInit) {
            Cursor cursor = context.getContentResolver()
                    .query(mContentUriLBMain, null, null, null, null);
            int status = -1;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    status = cursor.getInt(2);
                }
                cursor.close();
            }
            Logger.log(TAG, "isAssistOnTop: a:" + status);
            return status > 0 && status < PAUSE;
        } else {
            String topActivity = BaseUtil.getTopActivity(context);
            return topActivity != null && topActivity.contains("com.galtenor.open.AssistActivity");
        }
    }

    public static boolean isTopActivity(Context context) {
        if (mInit) {
            return getForegroundTopActivity(context) != null;
        } else {
            return BaseUtil.isTopActivity(context);
        }
    }

    /**
     * Unlike getForegroundTopActivity, returns the top record's name whatever its status, even
     * STOP.
     */
    public static String getTopActivity(Context context) {
        String topActivity = null;
        if (mInit) {
            Cursor query = context.getContentResolver()
                    .query(generateContentUri(context, MODULE_ITEM), null, null, null, null);
            if (query != null) {
                while (query.moveToNext()) {
                    ActivityStatus status = new ActivityStatus();
                    status.hashCode = query.getInt(0);
                    status.pid = query.getInt(1);
                    status.name = query.getString(2);
                    status.status = query.getInt(3);
                    topActivity = status.name;
                }
                query.close();
            }
        } else {
            topActivity = BaseUtil.getTopActivity(context);
        }

        return topActivity;
    }

    public static void clearActivityStack(Context context, int pid) {
        if (mInit) {
            // An empty selection with the pid as the only argument selects the provider's pid
            // branch, which removes every record from that process.
            context.getContentResolver()
                    .delete(generateContentUri(context, MODULE_ITEM), "",
                            new String[]{String.valueOf(pid)});
        }
    }

    /**
     * Sends all lifecycle logging through FloatUtils.log.
     */
    public static class Logger {

        public static void log(String tag, String info) {
            FloatUtils.log(tag, info);
        }
    }
}
