/*
 * Schedules delayed local notifications with WorkManager and posts them only while the app is in
 * the background. addPush stores the title, message and data as work input, tagged with the string
 * form of the caller's tag. After the delay, PushLocalWorker reads them back and calls notifyPush,
 * which builds a notification whose tap opens AppActivity with the data attached. cancelPush drops
 * pending requests by that same tag, and a static wake lock is held only while notifyPush posts.
 */
package kr.ixralio.epic7;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.PowerManager;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PushLocal
{
	public static final String NOTIFICATION_CHANNEL_ID = "10001";
	public static final String NOTIFICATION_DATA_KEY = "notification_data";
	public static final String NOTIFICATION_MSG_KEY = "notification_msg";
	public static final String NOTIFICATION_TITLE_KEY = "notification_title";
	
	
	/**
	 * Incremented before each use so every notification's PendingIntent gets its own request code;
	 * with a shared code, FLAG_UPDATE_CURRENT would overwrite the data extra of earlier pending
	 * intents.
	 */
	private static int gPendingIntentRequestCode = 3213;
	
	private static String pushLocalData;

	private static PowerManager.WakeLock sCpuWakeLock;

	/**
	 * Creates and acquires a lock only if none is held; releaseCpuLock nulls the field so the next
	 * call builds a new one.
	 */
	private static void acquireCpuWakeLock(Context context)
    {
    	if (sCpuWakeLock != null)
    	{
    		return;
    	}
    
    	PowerManager pm = (PowerManager) context
    					.getSystemService(Context.POWER_SERVICE);
    
    	sCpuWakeLock = pm.newWakeLock(
    			PowerManager.PARTIAL_WAKE_LOCK
    					| PowerManager.ACQUIRE_CAUSES_WAKEUP
    					| PowerManager.ON_AFTER_RELEASE, "epic7");
    
    	sCpuWakeLock.acquire();
    }
    
    private static void releaseCpuLock()
    {
		if (sCpuWakeLock != null)
		{
			sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
    }
	
	/**
	 * Calling twice with the same tag enqueues two requests, and cancelPush with that tag cancels
	 * both; for example, tag 7 becomes the work tag "7".
	 */
	public static void addPush(int tag, int delaySec, String title, String msg, String data)
	{
		 String.format("======== addPush delaySec: %d, title: %s, msg: %s, data: %s", delaySec, title, msg, data);
		
		Data input = new Data.Builder()
                .putString(NOTIFICATION_TITLE_KEY, title)
                .putString(NOTIFICATION_MSG_KEY, msg)
                .putString(NOTIFICATION_DATA_KEY, data)
                .build();
		
		
		String sTag = Integer.toString(tag);
		
		UUID uuid = UUID.randomUUID();                
        // The delay is counted in seconds, so a delaySec of 3600 fires no earlier than one hour
        // after enqueueing.
        OneTimeWorkRequest req = new OneTimeWorkRequest.Builder(PushLocalWorker.class)
				        		.setInitialDelay(delaySec, TimeUnit.SECONDS)
				                .setInputData(input)
				                .setId(uuid)
				                .addTag(sTag)
				                .build();
		WorkManager.getInstance(Cocos2dxActivity.getContext()).enqueue(req);
	}
	
	public static int cancelPush(int tag)
	{
		String sTag = Integer.toString(tag);
		cancelPushByTag(sTag);
		// Always reports 1, whether or not any work carried the tag.
		return 1;
	}

	public static void cancelPushByUUID(UUID uuid)
	{
        WorkManager.getInstance(Cocos2dxActivity.getContext()).cancelWorkById(uuid);
	}
	
	public static void cancelPushByTag(String tag)
	{
		WorkManager.getInstance(Cocos2dxActivity.getContext()).cancelAllWorkByTag(tag);
	}
	
	/**
	 * Returns null until setPushLocalData has been called.
	 */
	public static String getPushData()
	{
		return pushLocalData;
	}
	
	
	public static void setPushLocalData(String data)
	{
		pushLocalData = data;
	}
	
	//Notification 사용하기
	public static boolean notifyPush(Context context, String title, String msg, String data)
	{
		 // Returns false without posting when the foreground check throws or the activity is in
		 // the foreground, and returns true only after notify. An exception while building the
		 // notification propagates after the finally block releases the wake lock.
		 String.format("notifyPush title: %s, msg: %s, data: %s", title, msg, data);
		
		boolean result = false;
		
		boolean isForground = false;
		
		try
		{
            isForground = BaseAppActivity.isActivityForground();
        } catch(Exception e)
		{
			e.toString();
			return result;
		}
		
		if( isForground )
			return result;

		try {
			acquireCpuWakeLock(context);

			Intent startActivity = new Intent(context, AppActivity.class);
			// With CLEAR_TOP and SINGLE_TOP, an AppActivity already at the top receives the intent
			// instead of a new instance starting.
			startActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity.putExtra("push_local_data", data);
			PendingIntent contentIntent = PendingIntent.getActivity(context, ++gPendingIntentRequestCode, startActivity, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			Notification.Builder builder = new Notification.Builder(context);

	        int largeIconId = BaseAppActivity.getResourceIdentifier(context, "ic_large", "drawable");
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId));
			
			int smallIconId = BaseAppActivity.getResourceIdentifier(context, "ic_small", "drawable");
	        builder.setSmallIcon(smallIconId);
	        
	        builder.setContentTitle(title);
	        builder.setContentText(msg);
	        builder.setAutoCancel(true);
	        builder.setWhen(System.currentTimeMillis());
	        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
	        builder.setContentIntent(contentIntent);
	        
			// Creating a channel with an id that already exists does not change its lights or
			// vibration settings, so these values take effect only the first time.
			NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "EPIC7", NotificationManager.IMPORTANCE_HIGH);
			channel.enableLights(true);
			channel.setLightColor(Color.GREEN);
			channel.enableVibration(true);
			channel.setVibrationPattern(new long[]{ 100, 200, 300, 400, 500, 400, 300, 200, 400 });
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			notificationmanager.createNotificationChannel(channel);
			builder.setChannelId(NOTIFICATION_CHANNEL_ID);
	        
			// Because the id is fixed at 1, each new notification replaces the one still showing.
			notificationmanager.notify(1, builder.build());
			result = true;
		} finally{
			releaseCpuLock();
		}
		
		return result;
	}
	
	
}
