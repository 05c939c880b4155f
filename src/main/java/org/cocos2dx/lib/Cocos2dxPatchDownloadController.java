/*
 * Decides when the patch background download service runs and when alert notifications are posted,
 * based on lifecycle callbacks and on the status read through PatchDownloadStatus.snapshot().
 * Service state lives in a shared Registration rather than in the controller. start() and
 * stopService() set serviceStarted and serviceStopping. The service reports its own end through
 * onServiceDestroyed(), which clears both flags and replays a start() that arrived while a stop
 * was still in flight. start() and stop() re-post themselves to the main thread when called
 * elsewhere, and ask and error alerts are posted only while the app is in the background, once per
 * generation until onResume() resets them.
 */
package org.cocos2dx.lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import java.lang.ref.WeakReference;

public final class Cocos2dxPatchDownloadController {
    private static final String TAG = "PatchDownloadController";

    /**
     * Supplied by the host to tell whether the app is visible; being in the foreground suppresses
     * alerts, and multi-window mode blocks start().
     */
    public interface AppState {
        boolean isForeground();

        boolean isMultiWindowMode();
    }

    /**
     * Configuration plus service lifecycle flags; every controller and service holding the same
     * instance sees the same serviceStarted, serviceStopping and pending restart.
     */
    public static final class Registration {
        final AppState appState;
        final int approvalId;
        final String alertChannelId;
        final Class<?> activityClass;
        final int completionId;
        final int errorId;
        final String progressChannelId;
        final String progressChannelName;
        final Class<? extends Cocos2dxBackgroundDownloadService> serviceClass;
        /**
         * True from a successful startForegroundService until stopService() or
         * onServiceDestroyed(); while set, start() will not start the service again.
         */
        private boolean serviceStarted;
        /**
         * Holds the result of Context.stopService, so it is true only when a running service was
         * asked to stop; start() defers while it is set.
         */
        private boolean serviceStopping;
        final int smallIcon;
        /**
         * Weak so that a pending restart does not keep a torn-down controller alive; every
         * stopService() clears it and onServiceDestroyed() consumes it.
         */
        private WeakReference<Cocos2dxPatchDownloadController> restartController;

        public Registration(Class<? extends Cocos2dxBackgroundDownloadService> serviceClass,
                            Class<?> activityClass,
                            int smallIcon,
                            String progressChannelId,
                            String progressChannelName,
                            String alertChannelId,
                            int approvalId,
                            int errorId,
                            int completionId,
                            AppState appState) {
            this.serviceClass = serviceClass;
            this.activityClass = activityClass;
            this.smallIcon = smallIcon;
            this.progressChannelId = progressChannelId;
            this.progressChannelName = progressChannelName;
            this.alertChannelId = alertChannelId;
            this.approvalId = approvalId;
            this.errorId = errorId;
            this.completionId = completionId;
            this.appState = appState;
        }
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Registration registration;
    private boolean destroyed;
    /**
     * Generation of the last ask alert actually posted; -1 marks that none has been posted since
     * the last onResume().
     */
    private long postedAskGeneration = -1L;
    private long postedErrorGeneration = -1L;

    public Cocos2dxPatchDownloadController(Context context, Registration registration) {
        this.context = context;
        this.registration = registration;
    }

    static void onServiceDestroyed(Registration registration) {
        WeakReference<Cocos2dxPatchDownloadController> restartRef = registration.restartController;
        Cocos2dxPatchDownloadController restartController =
                (restartRef == null) ? null : restartRef.get();
        // Flags are cleared before the replayed start() runs, because otherwise start() would see
        // the service as started or stopping and return early or defer again.
        registration.restartController = null;
        registration.serviceStarted = false;
        registration.serviceStopping = false;
        if (restartController != null) {
            restartController.start();
        }
    }

    static boolean postNotification(
            Context context,
            Registration registration,
            int id,
            int textRes) {
        NotificationManager alertManager = notificationManager(context);
        // Returns false without posting when the notification service is unavailable or the user
        // has turned notifications off; callers rely on that to try again later.
        if (alertManager == null || !alertManager.areNotificationsEnabled()) {
            return false;
        }

        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        // Creating a channel whose id already exists only updates it, so repeating this on each
        // post does not add channels.
        NotificationChannel channel = new NotificationChannel(
                registration.alertChannelId,
                appName,
                NotificationManager.IMPORTANCE_HIGH);
        channel.enableVibration(true);
        channel.setShowBadge(true);
        alertManager.createNotificationChannel(channel);

        // The notification id doubles as the request code, so approval, error and completion
        // alerts each get a distinct PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                id,
                new Intent(context, registration.activityClass),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context, registration.alertChannelId)
                .setSmallIcon(registration.smallIcon)
                .setContentTitle(appName)
                .setContentText(context.getString(textRes))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setOngoing(false)
                .setNumber(1)
                .build();
        // Posting again with the same id replaces the earlier alert of that kind instead of
        // stacking a second one.
        alertManager.notify(id, notification);
        return true;
    }

    private static NotificationManager notificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void stopService(boolean closeOnly) {
        // Any deferred restart is dropped first, even when the checks below return early, so an
        // explicit stop overrides an earlier start request.
        registration.restartController = null;
        // Skips when a stop is already pending, on API levels below P (where start() never starts
        // the service either), or when this registration did not start it, unless closeOnly asks
        // to stop it regardless.
        if (registration.serviceStopping || (!closeOnly && !registration.serviceStarted) ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            // stopService returns true only if a running service was stopped; in that case
            // serviceStopping stays true until onServiceDestroyed() clears it.
            registration.serviceStopping =
                    context.stopService(new Intent(context, registration.serviceClass));
            registration.serviceStarted = false;
        } catch (RuntimeException ignored) {
        }
    }

    public boolean isServiceStarted() {
        return registration.serviceStarted;
    }

    public void onBackground() {
        if (destroyed) {
            return;
        }
        // Waiting for approval and error states are handed to Cocos2dxActivity instead of starting
        // the service; any other state tries start(), which still returns unless the status needs
        // the service.
        if (PatchDownloadStatus.snapshot().isWaitingForApproval()) {
            Cocos2dxActivity.notifyPendingPatchDownloadAsk();
        } else if (PatchDownloadStatus.snapshot().isError()) {
            Cocos2dxActivity.notifyPendingPatchDownloadError();
        } else {
            start();
        }
    }

    public void onDestroy() {
        destroyed = true;
        // Drops start() and stop() calls already posted to the main thread; the destroyed flag
        // also turns the other callbacks into no-ops.
        mainHandler.removeCallbacksAndMessages(null);
        stop();
    }

    public void onDownloadAsk() {
        if (destroyed || !PatchDownloadStatus.snapshot().isWaitingForApproval()) {
            return;
        }
        // The service is stopped because waiting for approval needs no background work, and the
        // alert is only for a user who is not looking at the app.
        stop();
        if (registration.appState.isForeground()) {
            return;
        }
        long generation = Cocos2dxActivity.patchDownloadAskGeneration();
        // An alert for this generation was already posted since the last onResume(), so it is not
        // repeated.
        if (postedAskGeneration == generation) {
            return;
        }
        if (postNotification(
                context, registration, registration.approvalId, R.string.cocos_patch_approval_required)) {
            // Recorded only on success, so a failed post is tried again on the next call with the
            // same generation.
            postedAskGeneration = generation;
        }
    }

    public void onDownloadError() {
        if (destroyed || !PatchDownloadStatus.snapshot().isError()) {
            return;
        }
        // Same flow as onDownloadAsk(), using the error generation, error id and error text.
        stop();
        if (registration.appState.isForeground()) {
            return;
        }
        long generation = Cocos2dxActivity.patchDownloadErrorGeneration();
        if (postedErrorGeneration == generation) {
            return;
        }
        if (postNotification(
                context, registration, registration.errorId, R.string.cocos_patch_error_requires_attention)) {
            postedErrorGeneration = generation;
        }
    }

    public void onDownloadStarted() {
        start();
    }

    public void onResume() {
        if (destroyed) {
            return;
        }
        // Resetting the generations lets the same ask or error be alerted again after the user
        // leaves the app once more.
        postedAskGeneration = -1L;
        postedErrorGeneration = -1L;

        PatchDownloadStatus status = PatchDownloadStatus.snapshot();
        // For the ssra engine the snapshot alone decides: the service keeps running while work
        // remains; otherwise it is stopped even if this registration never recorded starting it,
        // and notification id 7001 is cancelled.
        if (status.isSsra()) {
            if (status.needsBackgroundService()) {
                start();
            } else {
                stopService(true);
                NotificationManager n = notificationManager(context);
                if (n != null) {
                    n.cancel(7001);
                }
            }
        } else {
            // Other engines stop the service once the byte counters match; for example complete
            // 500 of total 500 gives 1.0 and stops it, while 499 of 500 gives about 0.998 and
            // leaves it running.
            long complete = Long.parseLong(Cocos2dxActivity.getenv("patch.download_complete", "0"));
            long total = Long.parseLong(Cocos2dxActivity.getenv("patch.download_total", "1"));
            if (registration.serviceStarted && (double) complete / (double) total == 1.0) {
                stopService(false);
            }
        }

        // Every alert this controller can post is cleared, because the user is now in the app.
        NotificationManager notificationManager = notificationManager(context);
        if (notificationManager != null) {
            notificationManager.cancel(registration.approvalId);
            notificationManager.cancel(registration.errorId);
            notificationManager.cancel(registration.completionId);
        }
    }

    public void start() {
        // When called off the main thread, the call is re-posted to the main looper and this
        // invocation returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(this::start);
            return;
        }
        // Returns early when torn down, already started, below API P, when the status needs no
        // service, or in multi-window mode.
        if (destroyed || registration.serviceStarted ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        if (!PatchDownloadStatus.snapshot().needsBackgroundService()) {
            return;
        }
        if (registration.appState.isMultiWindowMode()) {
            return;
        }
        // A previous stop is still completing, so this controller is remembered and
        // onServiceDestroyed() calls start() again once the service is gone.
        if (registration.serviceStopping) {
            registration.restartController = new WeakReference<>(this);
            return;
        }
        try {
            // serviceStarted is set only if the call returns; a RuntimeException leaves it false,
            // so a later start() tries again.
            context.startForegroundService(new Intent(context, registration.serviceClass));
            registration.serviceStarted = true;
        } catch (RuntimeException ignored) {
        }
    }

    public void stop() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(this::stop);
            return;
        }
        // Stops only a service this registration started; the stopService(true) call in onResume()
        // is the path that ignores that flag.
        stopService(false);
    }
}
