package kr.ixralio.epic7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseAppActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppActivity game;

    @Before
    public void startGame() throws Exception {
        ProcessStart.createProviders(app);
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void engineCopiesToTheClipboardAndLocksTheOrientation() {
        BaseAppActivity.copyToClipboard("coupon-7F3K");
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("coupon-7F3K", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        BaseAppActivity.lockDeviceOrientation(true);
        assertTrue(BaseAppActivity.isLockDeviceOrientation());
        BaseAppActivity.lockDeviceOrientation(false);
        assertFalse(BaseAppActivity.isLockDeviceOrientation());
    }

    @Test
    public void sharedScreenshotGoesThroughTheFileProvider() {
        BaseAppActivity.shareImageOnApp("Epic moment", "Look at this", "shot.png", "");
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content", image.getScheme());
        assertEquals(app.getPackageName() + ".provider", image.getAuthority());
        assertTrue(image.getPath().endsWith("/shot.png"));
    }
}
