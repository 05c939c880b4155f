package kr.ixralio.epic7;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import androidx.startup.AppInitializer;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.obvanix.pd.UI.FloatWindows.PDFloatWindowsManger;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * What the system does when the app's process starts and Robolectric leaves out: it creates the
 * content providers the manifest declares (androidx.startup's provider initialises WorkManager,
 * which AppActivity uses from its first onResume), and URLs are opened as Android opens them.
 * Robolectric keeps static state from test to test, so the previous test's WorkManager, startup
 * state and float ball are dropped first.
 */
public final class ProcessStart {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void createProviders(Context context) throws Exception {
        clear(WorkManagerImpl.class, "sDefaultInstance");
        clear(WorkManagerImpl.class, "sDelegatedInstance");
        clear(AppInitializer.class, "sInstance");
        AndroidUrls.install();
        clear(PDFloatWindowsManger.class, "myPDFloatWindows");
        clear(PDFloatWindowsManger.class, "mActivity");
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider((Class) Class.forName(provider.name)).create(provider);
        }
    }

    /** Waits (WorkManager runs work on its own threads) until the work under the tag is in the state. */
    public static WorkInfo.State awaitWork(Context context, int tag, WorkInfo.State expected) throws Exception {
        WorkInfo.State state = null;
        for (int i = 0; i < 250 && state != expected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosByTag(Integer.toString(tag)).get();
            state = infos.isEmpty() ? null : infos.get(0).getState();
            Thread.sleep(20);
        }
        return state;
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
