/*
 * Turns each activity lifecycle callback into a status record and hands it to the helper, which
 * inserts it into the provider when tracking is on. Each record carries the activity's hashCode as
 * its key, the current process id and the component class name, with a status from CREATE to
 * DESTROY matching the callback. The provider therefore updates one entry per activity instance
 * and removes it on destroy. Saving instance state sends nothing.
 */
package com.galtenor.lbsdk.life;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Process;

import com.galtenor.lbsdk.life.LifeCycleHelper.Logger;

class LifeCycleListener implements Application.ActivityLifecycleCallbacks {

    /**
     * Shared helper; its setActivityStatus does nothing while the tracking flag is off, so
     * callbacks after tracking is disabled are dropped.
     */
    final LifeCycleHelper helper;

    LifeCycleListener(LifeCycleHelper helper) {
        this.helper = helper;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        String actName = activity.getComponentName().getClassName();
        // The pid lets clearActivityStack remove all records of this process at once.
        int myPid = Process.myPid();
        // The hash code is the only key the provider matches on, so every callback for the same
        // activity object updates one record.
        int hashcode = activity.hashCode();
        ActivityStatus status = new ActivityStatus(hashcode, myPid, actName, LifeCycleHelper.CREATE);
        helper.setActivityStatus( status);
        Logger.log("LifeCycle", "onActivityCreated: " + status);

    }

    @Override
    public void onActivityStarted(Activity activity) {
        String actName = activity.getComponentName().getClassName();
        int myPid = Process.myPid();
        int hashcode = activity.hashCode();
        ActivityStatus status = new ActivityStatus(hashcode, myPid, actName, LifeCycleHelper.START);
        helper.setActivityStatus( status);
        Logger.log("LifeCycle", "onActivityStarted: " + status);

    }

    @Override
    public void onActivityResumed(Activity activity) {

        String actName = activity.getComponentName().getClassName();
        int myPid = Process.myPid();
        int hashcode = activity.hashCode();
        ActivityStatus status = new ActivityStatus(hashcode, myPid, actName, LifeCycleHelper.RESUME);
        helper.setActivityStatus(status);
        Logger.log("LifeCycle", "onActivityResumed: " + status);
    }

    @Override
    public void onActivityPaused(Activity activity) {

        String actName = activity.getComponentName().getClassName();
        int myPid = Process.myPid();
        int hashcode = activity.hashCode();
        ActivityStatus status = new ActivityStatus(hashcode, myPid, actName, LifeCycleHelper.PAUSE);
        helper.setActivityStatus(status);
        Logger.log("LifeCycle", "onActivityPaused: " + status);
    }

    @Override
    public void onActivityStopped(Activity activity) {

        String actName = activity.getComponentName().getClassName();
        int myPid = Process.myPid();
        int hashcode = activity.hashCode();
        ActivityStatus status = new ActivityStatus(hashcode, myPid, actName, LifeCycleHelper.STOP);
        helper.setActivityStatus(status);
        Logger.log("LifeCycle", "onActivityStopped: " + status);
    }

    /**
     * Sends nothing, so saving state leaves the stored status unchanged.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        String actName = activity.getComponentName().getClassName();
        int myPid = Process.myPid();
        int hashcode = activity.hashCode();
        ActivityStatus status = new ActivityStatus(hashcode, myPid, actName, LifeCycleHelper.DESTROY);
        // DESTROY makes the provider remove this activity's record after storing it.
        helper.setActivityStatus(status);
        Logger.log("LifeCycle", "onActivityDestroyed: " + status);
    }
}
