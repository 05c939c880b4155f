package kr.ixralio.epic7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.WorkInfo;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushLocalTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private NotificationManager notifications;
    private ActivityController<AppActivity> game;

    @Before
    public void startGame() throws Exception {
        ProcessStart.createProviders(app);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        game = Robolectric.buildActivity(AppActivity.class).setup();
    }

    @Test
    public void pushFiresInBackgroundAndItsTapHandsTheDataToTheGame() throws Exception {
        game.pause().stop();
        PushLocal.addPush(11, 0, "Stamina", "Your stamina is full", "{\"push\":\"stamina\"}");

        assertEquals(WorkInfo.State.SUCCEEDED, ProcessStart.awaitWork(app, 11, WorkInfo.State.SUCCEEDED));
        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals("Stamina", shadowOf(shown).getContentTitle());

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        game.newIntent(tap).restart().resume();
        assertEquals("{\"push\":\"stamina\"}", PushLocal.getPushData());
    }

    @Test
    public void pushCancelledBeforeItFiresIsNeverShown() throws Exception {
        game.pause().stop();
        PushLocal.addPush(12, 60, "Event", "The event starts", "");
        PushLocal.cancelPush(12);

        assertEquals(WorkInfo.State.CANCELLED, ProcessStart.awaitWork(app, 12, WorkInfo.State.CANCELLED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void pushIsSuppressedWhileTheGameIsInFront() throws Exception {
        PushLocal.addPush(13, 0, "Event", "The event starts", "");

        assertEquals(WorkInfo.State.FAILED, ProcessStart.awaitWork(app, 13, WorkInfo.State.FAILED));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
