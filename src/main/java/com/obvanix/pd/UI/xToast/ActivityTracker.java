/*
 * Implements the activity lifecycle callbacks with empty bodies, so it reacts to no lifecycle
 * event. attach and detach each throw a NullPointerException, which the catch blocks in
 * XToastBuilder's show and dismiss log.
 */
package com.obvanix.pd.UI.xToast;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * The NullPointerException thrown here reaches show() after the window is already added and
     * showing is set to true.
     */
    void attach() {
        throw null;
    }

    void detach() {
        throw null;
    }

    /**
     * ActivityLifecycleCallbacks
     */

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
