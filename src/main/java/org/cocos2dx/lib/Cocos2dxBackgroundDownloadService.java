/*
 * Keeps a foreground service with one notification that shows patch download progress, polling
 * PatchDownloadStatus.snapshot() on the main looper every 1200 ms. onStartCommand checks
 * permissions, goes foreground, registers a network callback and posts the first poll.
 * updateNotification then redraws progress, shows completion, or stops the service. Subclasses
 * supply the channel, icon, texts and activity and may override the hooks. State is touched only
 * on the main looper: network callbacks and off-thread stop requests are reposted through
 * mMainHandler, and clearWork/finishService remove the pending polls, the callback and the
 * foreground state.
 */
package org.cocos2dx.lib;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

public abstract class Cocos2dxBackgroundDownloadService extends Service {
    private static final String TAG = "BgDownloadService";

    protected abstract String getNotificationChannelId();

    protected abstract Class<?> getMainActivityClass();

    protected abstract int getSmallIconResId();

    protected abstract String getDownloadingText();

    protected abstract String getCompleteText();

    protected abstract String getConnectionFailedText();

    protected String getNotificationChannelName() {
        return "download";
    }

    protected String getApplyingText() {
        return getDownloadingText();
    }

    protected boolean shouldShowProgressBadge() {
        return true;
    }

    /**
     * Called only when a completed status reports isSsra(). Returning true means the subclass
     * posted its own notification, so the service removes its own notification instead of leaving
     * a completion notice.
     */
    protected boolean postCompletionNotification() {
        return false;
    }

    /**
     * With the default of false, a completed download always leads to a completion notice or the
     * subclass notification rather than a silent stop.
     */
    protected boolean isAppForeground() {
        return false;
    }

    protected void onDownloadCompleted() {
    }

    protected void onDownloadServiceStopped() {
    }

    /**
     * Same id for the foreground notification, progress updates and the completion notice, so each
     * one replaces the last.
     */
    public static final int DOWNLOADING_PUSH_ID = 7001;

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Updated on every start, even a repeated one, so that stopSelf(mLastStartId) stops the
     * service only if no newer start request has arrived.
     */
    private int mLastStartId;
    private ConnectivityManager mConnectivityManager;

    /**
     * Set only after startForeground succeeds. It blocks a second start, and both the poll and the
     * network updates check it.
     */
    private boolean mIsServiceWorking = false;
    private boolean mIsNetworkAvailable = false;
    /**
     * False when ACCESS_NETWORK_STATE is denied. In that case network state is ignored and
     * progress is always shown as connected.
     */
    private boolean mNetworkCheckAllowed = false;
    private boolean mNetworkCallbackRegistered = false;

    /**
     * Set by finishService and read by onDestroy to decide whether the completion notification
     * survives the service.
     */
    private boolean mKeepCompletedNotification = false;

    public Cocos2dxBackgroundDownloadService() {
        super();
    }

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        int returnValue = Service.START_NOT_STICKY;
        mLastStartId = startId;
        // A repeated start only records the new startId; the poll already running continues.
        if (mIsServiceWorking) {
            return returnValue;
        }
        mKeepCompletedNotification = false;
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Without FOREGROUND_SERVICE permission or with a null intent, the service stops before
        // ever calling startForeground.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.FOREGROUND_SERVICE) == PackageManager.PERMISSION_DENIED ||
            i == null) {
            stopDownloadService();
            return returnValue;
        }
        mNetworkCheckAllowed = ContextCompat.checkSelfPermission
                (this,Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_DENIED;
        mBuilder = new NotificationCompat.Builder(this,getNotificationChannelId());
        // Any exception from startForeground stops the service instead of crashing it.
        try {
            startForeground(DOWNLOADING_PUSH_ID, prepareNotification(mBuilder));
        }
        catch (Exception ex) {
            stopDownloadService();
            return returnValue;
        }

        mIsServiceWorking = true;
        // The network is assumed available until the callback reports otherwise.
        mIsNetworkAvailable = true;
        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();
        mConnectivityManager = getSystemService(ConnectivityManager.class);
        if (mNetworkCheckAllowed && mConnectivityManager != null) {
            // If registration throws, the flag stays false, so clearWork will not try to
            // unregister.
            try {
                mConnectivityManager.requestNetwork(networkRequest, networkCallback);
                mNetworkCallbackRegistered = true;
            }
            catch (RuntimeException ignored) {
            }
        }

        // The first poll runs on the main looper after this method returns.
        mMainHandler.post(mPoll);
        return returnValue;
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        super.onTimeout(startId, fgsType);
        stopDownloadService();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Runs first so that no queued poll can repost itself or touch the notification after
        // destruction.
        clearWork();
        // When finishService detached a completion notification, it is left visible here.
        if (!mKeepCompletedNotification) {
            try {
                stopForeground(Service.STOP_FOREGROUND_REMOVE);
                if (mNotificationManager != null) {
                    mNotificationManager.cancel(DOWNLOADING_PUSH_ID);
                }
            }
            catch (RuntimeException ignored) {
            }
        }
        onDownloadServiceStopped();
        super.onDestroy();
    }

    protected void stopDownloadService() {
        // Calls from other threads are reposted, so finishService always runs on the same looper
        // as the poll and the network updates.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(this::stopDownloadService);
            return;
        }
        finishService(false);
    }

    private void clearWork() {
        mIsServiceWorking = false;
        // A null token removes every queued message, including the pending poll, queued network
        // updates and queued stop requests.
        mMainHandler.removeCallbacksAndMessages(null);
        if (mNetworkCallbackRegistered && mConnectivityManager != null) {
            // The flag is cleared before unregistering because clearWork runs twice on a normal
            // stop (finishService, then onDestroy). Without this, the second call would unregister
            // an already removed callback.
            mNetworkCallbackRegistered = false;
            try {
                mConnectivityManager.unregisterNetworkCallback(networkCallback);
            }
            catch (RuntimeException ignored) {
            }
        }
    }

    private void finishService(boolean keepCompletedNotification) {
        mKeepCompletedNotification = keepCompletedNotification;
        clearWork();
        // DETACH leaves the completion notice visible after the service stops; REMOVE takes the
        // notification down.
        int stopFlags = keepCompletedNotification ?
                Service.STOP_FOREGROUND_DETACH : Service.STOP_FOREGROUND_REMOVE;
        try {
            stopForeground(stopFlags);
            if (!keepCompletedNotification && mNotificationManager != null) {
                mNotificationManager.cancel(DOWNLOADING_PUSH_ID);
            }
        }
        catch (Exception ignored) {
        }
        finally {
            // In finally, so the service still stops if stopForeground or cancel throws.
            stopSelf(mLastStartId);
        }
    }

    @NonNull
    private Notification prepareNotification(NotificationCompat.Builder builder) {
        Intent notificationIntent = new Intent(this, getMainActivityClass());
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same
        // activity, so tapping always opens the current one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setSmallIcon(getSmallIconResId());
        // Indeterminate bar until the first poll supplies a real percentage.
        builder.setProgress(1, 0, true);
        builder.setContentIntent(pendingIntent);
        builder.setSilent(true);
        builder.setOngoing(true);
        builder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);

        NotificationManager notificationManager = (NotificationManager) getSystemService
                (Context.NOTIFICATION_SERVICE);
        // The low-importance channel is created on every start, before the notification is built
        // with its id.
        NotificationChannel channel = new NotificationChannel(
                getNotificationChannelId(),
                getNotificationChannelName(),
                NotificationManager.IMPORTANCE_LOW
        );
        boolean showBadge = shouldShowProgressBadge();
        channel.setShowBadge(showBadge);
        notificationManager.createNotificationChannel(channel);
        builder.setChannelId(getNotificationChannelId());

        return builder.build();
    }

    private void updateNetworkAvailable(boolean isAvailable) {
        // Network callbacks arrive off the main thread. Posting keeps mIsNetworkAvailable written
        // only on the main looper, and updates are dropped once work has stopped.
        mMainHandler.post(() -> {
            if (!mIsServiceWorking) {
                return;
            }
            mIsNetworkAvailable = isAvailable;
        });
    }

    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {

        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            updateNetworkAvailable(true);
        }

        @Override
        public void onLost(@NonNull Network network) {
            super.onLost(network);
            updateNetworkAvailable(false);
        }

        @Override
        public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        }
    };

    /**
     * Any runtime failure while updating stops the service, so it does not stay in the foreground
     * with polling halted.
     */
    private final Runnable mPoll = () -> {
        try {
            updateNotification();
        }
        catch (RuntimeException err) {
            stopDownloadService();
        }
    };

    private void updateNotification() {
        if (!mIsServiceWorking) {
            return;
        }

        PatchDownloadStatus status = PatchDownloadStatus.snapshot();

        // While waiting for approval, the service stops and the notification is removed.
        if (status.isWaitingForApproval()) {
            stopDownloadService();
            return;
        }

        if (status.isComplete()) {
            // If the app is in the foreground on completion, the service stops without any
            // completion notice.
            if (isAppForeground()) {
                stopDownloadService();
                return;
            }
            boolean notificationPosted = false;
            if (status.isSsra()) {
                try {
                    notificationPosted = postCompletionNotification();
                }
                catch (RuntimeException ignored) {
                }
            }
            // The service builds its own dismissable done notice when the subclass posted none,
            // and finishService(true) then detaches it so it outlives the service.
            if (!notificationPosted) {
                mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
                mBuilder.setProgress(0, 0, false);
                mBuilder.setOngoing(false);
                mBuilder.setAutoCancel(true);
                if (status.isSsra()) {
                    mBuilder.setNumber(1);
                }
                mBuilder.setContentText(getCompleteText());
                mNotificationManager.notify(DOWNLOADING_PUSH_ID, mBuilder.build());
            }
            // Exceptions from the completion hook are swallowed, and finally still finishes the
            // service.
            try {
                onDownloadCompleted();
            }
            catch (RuntimeException ignored) {
            }
            finally {
                finishService(!notificationPosted);
            }
            return;
        }

        boolean workInProgress;
        // For isSsra() statuses, needsBackgroundService() decides whether work continues;
        // otherwise isDownloading() does. If neither holds, the service stops.
        if (status.isSsra()) {
            workInProgress = status.needsBackgroundService();
        }
        else {
            workInProgress = status.isDownloading();
        }
        if (!workInProgress) {
            stopDownloadService();
            return;
        }

        boolean finalizing = status.isFinalizing();
        // Finalizing, or network checking being disabled, counts as connected regardless of the
        // callback state.
        boolean networkAvailable = finalizing || !mNetworkCheckAllowed ||
                mIsNetworkAvailable;
        // Truncates to two decimals. For example, rate 0.12345 gives floor(1234.5) = 1234, then
        // 12.34; the bar gets (int) 12.34 = 12 of 100, and the text reads "12.34%".
        double progress = Math.floor(status.rate * 10000.0) / 100.0;
        // With no network, the error icon and the connection-failed text replace the download icon
        // and the percentage, but the bar keeps its last position.
        mBuilder.setSmallIcon(networkAvailable ? android.R.drawable.stat_sys_download :
                android.R.drawable.stat_notify_error);
        mBuilder.setProgress(100, (int)progress, false);
        if (networkAvailable) {
            String messagePrefix = finalizing ? getApplyingText() : getDownloadingText();
            mBuilder.setContentText(messagePrefix + " " + progress + "%");
        }
        else {
            mBuilder.setContentText(getConnectionFailedText());
        }
        mNotificationManager.notify(DOWNLOADING_PUSH_ID, mBuilder.build());
        // Only this path reschedules the poll; every earlier return ends polling.
        mMainHandler.postDelayed(mPoll, 1200);
    }
}
