package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatchDownloadStatusTest {
    /** What the engine's patch downloader puts in the environment. */
    static void patch(String engineKind, String status, long complete, long total) {
        Cocos2dxActivity.setenv("patch.engine.kind", engineKind);
        Cocos2dxActivity.setenv("patch.engine", "");
        Cocos2dxActivity.setenv("patch.status", status);
        Cocos2dxActivity.setenv("patch.download_complete", Long.toString(complete));
        Cocos2dxActivity.setenv("patch.download_total", Long.toString(total));
        Cocos2dxActivity.setenv("patch.extract_complete", "0");
        Cocos2dxActivity.setenv("patch.extract_total", "0");
        Cocos2dxActivity.setenv("patch.download.finalizing", "false");
    }

    @Test
    public void ssraProgressStopsShortOfCompleteUntilFinalizing() {
        patch("ssra", "downloading", 100, 100);
        PatchDownloadStatus status = PatchDownloadStatus.snapshot();
        assertEquals(0.99, status.rate, 0.0);
        assertFalse(status.isComplete());
        assertTrue(status.needsBackgroundService());

        Cocos2dxActivity.setenv("patch.download.finalizing", "true");
        status = PatchDownloadStatus.snapshot();
        assertTrue(status.isFinalizing());
        assertEquals(1.0, status.rate, 0.0);
    }

    @Test
    public void engineKindAndStatusHeadDecideTheState() {
        patch("SSRA", "error.disk_full", 10, 100);
        PatchDownloadStatus ssraError = PatchDownloadStatus.snapshot();
        assertTrue(ssraError.isError());
        assertFalse(ssraError.isDownloading());
        assertFalse(ssraError.needsBackgroundService());

        patch("", "ask_download", 10, 100);
        PatchDownloadStatus legacyAsk = PatchDownloadStatus.snapshot();
        assertTrue(legacyAsk.isDownloading());
        assertFalse(legacyAsk.isWaitingForApproval());
        assertFalse(legacyAsk.needsBackgroundService());

        Cocos2dxActivity.setenv("patch.extract_total", "200");
        Cocos2dxActivity.setenv("patch.extract_complete", "50");
        assertEquals(0.25, PatchDownloadStatus.snapshot().rate, 0.0);
    }
}
