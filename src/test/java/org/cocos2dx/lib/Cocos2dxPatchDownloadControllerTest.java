package org.cocos2dx.lib;

import static org.cocos2dx.lib.PatchDownloadStatusTest.patch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.WorkInfo;

import java.time.Duration;

import kr.ixralio.epic7.AppActivity;
import kr.ixralio.epic7.DownloadService;
import kr.ixralio.epic7.ProcessStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxPatchDownloadControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        ProcessStart.createProviders(app);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(app).grantPermissions(Manifest.permission.FOREGROUND_SERVICE);
    }

    private String shownText(int id) {
        Notification notification = shadowOf(notifications).getNotification(id);
        return notification == null ? null : shadowOf(notification).getContentText().toString();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // The game goes to the background while a patch downloads; the service shows the progress.
    private ServiceController<DownloadService> downloadInBackground(ActivityController<AppActivity> game) {
        game.pause().stop();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        idleFor(0);
        return service;
    }

    @Test
    public void backgroundDownloadShowsProgressThenTheCompletionNotice() {
        patch("ssra", "downloading", 50, 100);
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        ServiceController<DownloadService> service = downloadInBackground(game);
        assertEquals("Downloading the update 50.0%", shownText(Cocos2dxBackgroundDownloadService.DOWNLOADING_PUSH_ID));

        patch("ssra", "complete", 100, 100);
        idleFor(1200);
        assertEquals("The update has been downloaded.", shownText(DownloadService.COMPLETION_PUSH_ID));
        assertNull(shownText(Cocos2dxBackgroundDownloadService.DOWNLOADING_PUSH_ID));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void legacyCompletionLeavesAReminderThatReturningToTheGameCancels() throws Exception {
        Cocos2dxActivity.setenv("app.download.push.secs", "600");
        patch("", "downloading", 10, 100);
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        ServiceController<DownloadService> service = downloadInBackground(game);

        patch("", "complete", 100, 100);
        idleFor(1200);
        assertEquals("The update has been downloaded.", shownText(Cocos2dxBackgroundDownloadService.DOWNLOADING_PUSH_ID));
        assertEquals(WorkInfo.State.ENQUEUED, ProcessStart.awaitWork(app, DownloadService.DOWNLOADDONE_PUSH_ID, WorkInfo.State.ENQUEUED));
        service.destroy();

        game.restart().resume();
        assertEquals(WorkInfo.State.CANCELLED, ProcessStart.awaitWork(app, DownloadService.DOWNLOADDONE_PUSH_ID, WorkInfo.State.CANCELLED));
    }

    @Test
    public void approvalIsAskedOnlyInBackgroundAndOncePerRequest() {
        patch("ssra", "ask_download", 0, 100);
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        Cocos2dxActivity.onEnginePatchDownloadAsk();
        idleFor(0);
        assertNull(shownText(DownloadService.APPROVAL_PUSH_ID));

        game.pause().stop();
        idleFor(0);
        assertEquals("The update is waiting for your approval.", shownText(DownloadService.APPROVAL_PUSH_ID));

        notifications.cancelAll();
        Cocos2dxActivity.notifyPendingPatchDownloadAsk();
        idleFor(0);
        assertNull(shownText(DownloadService.APPROVAL_PUSH_ID));

        Cocos2dxActivity.onEnginePatchDownloadAsk();
        idleFor(0);
        assertEquals("The update is waiting for your approval.", shownText(DownloadService.APPROVAL_PUSH_ID));
    }
}
