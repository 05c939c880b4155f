/*
 * Adapts the generic background download service to patch downloads: every configuration getter
 * reads from the Registration returned by getPatchDownloadRegistration(), and the texts come from
 * this library's patch strings. Each onStartCommand() records whether the current status is ssra;
 * that flag selects a separate progress channel and hides the progress badge. When the service
 * stops it reports to the controller through onServiceDestroyed(), and a completed non-ssra
 * download hands a delay to an overridable reminder hook.
 */
package org.cocos2dx.lib;

import android.content.Intent;

public abstract class Cocos2dxPatchDownloadService extends Cocos2dxBackgroundDownloadService {
    /**
     * Captured per start command, so it reflects the status at the latest onStartCommand() rather
     * than at each later callback.
     */
    private boolean ssraProgress;

    protected abstract Cocos2dxPatchDownloadController.Registration getPatchDownloadRegistration();

    @Override
    protected Class<?> getMainActivityClass() {
        return getPatchDownloadRegistration().activityClass;
    }

    @Override
    protected String getNotificationChannelId() {
        Cocos2dxPatchDownloadController.Registration registration = getPatchDownloadRegistration();
        // The suffix keeps ssra progress on its own channel, separate from the base progress
        // channel id.
        return registration.progressChannelId + (ssraProgress ? ".patch_progress" : "");
    }

    @Override
    protected String getNotificationChannelName() {
        return getPatchDownloadRegistration().progressChannelName;
    }

    @Override
    protected int getSmallIconResId() {
        return getPatchDownloadRegistration().smallIcon;
    }

    @Override
    protected String getConnectionFailedText() {
        return getString(R.string.cocos_patch_connection_failed);
    }

    @Override
    protected String getDownloadingText() {
        return getString(R.string.cocos_patch_downloading);
    }

    @Override
    protected String getApplyingText() {
        return getString(R.string.cocos_patch_applying);
    }

    @Override
    protected String getCompleteText() {
        return getString(R.string.cocos_patch_download_complete);
    }

    @Override
    protected boolean isAppForeground() {
        return getPatchDownloadRegistration().appState.isForeground();
    }

    @Override
    protected void onDownloadServiceStopped() {
        // Lets the shared Registration clear its flags and replay a start() that was deferred
        // while this service was stopping.
        Cocos2dxPatchDownloadController.onServiceDestroyed(getPatchDownloadRegistration());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set before delegating, so any channel or badge lookup made during super's handling
        // already sees the current engine kind.
        ssraProgress = PatchDownloadStatus.snapshot().isSsra();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected boolean postCompletionNotification() {
        Cocos2dxPatchDownloadController.Registration registration = getPatchDownloadRegistration();
        // The post result is not checked, and true is returned even when notifications are
        // disabled.
        Cocos2dxPatchDownloadController.postNotification(
                this, registration, registration.completionId, R.string.cocos_patch_download_complete);
        return true;
    }

    @Override
    protected boolean shouldShowProgressBadge() {
        return !ssraProgress;
    }

    @Override
    protected void onDownloadCompleted() {
        if (PatchDownloadStatus.snapshot().isSsra()) {
            return;
        }
        // An empty or unparsable value falls back to 86400 seconds (24 hours); for example "3600"
        // passes 3600 to the hook.
        String secondsString = Cocos2dxActivity.getenv("app.download.push.secs", "");
        int seconds;
        try {
            seconds = secondsString.isEmpty() ? (24 * 60 * 60) : Integer.parseInt(secondsString);
        } catch (NumberFormatException ignored) {
            seconds = 24 * 60 * 60;
        }
        scheduleLegacyCompletionReminder(seconds, getCompleteText());
    }

    // Does nothing by default; subclasses may override it to schedule a reminder.
    protected void scheduleLegacyCompletionReminder(int seconds, String alertContent) {
    }
}
