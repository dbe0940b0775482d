/*
 * Registers one shared set of activity lifecycle callbacks on the application between the main
 * activity's creation and its destruction. Of all the callbacks, only onActivityStarted acts: it
 * posts a StopBackgroundTimerEvent on the event bus, which pairs with the timeout event posted
 * when a screen stops. The two entry points are meant to be called as a pair, so the callbacks do
 * not outlive the main activity.
 */
package com.server.auditor.ssh.client.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.session.events.StopBackgroundTimerEvent;

/**
 * While the main screen exists, stops the sessions' background timer whenever a screen of the app
 * comes to the foreground.
 */
public class AppLifecycleTracker {

    /**
     * The callbacks are held in a static field so the very instance that was registered can later
     * be unregistered, because unregistering only removes an object that was added. A fresh
     * instance per call could not be removed.
     */
    private static final Application.ActivityLifecycleCallbacks sCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {
                    EventBusHolder.getEventBus().post(new StopBackgroundTimerEvent());
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };

    public static void onMainActivityCreated() {
        TermiusApplication.getInstance().registerActivityLifecycleCallbacks(sCallbacks);
    }

    public static void onMainActivityDestroyed() {
        TermiusApplication.getInstance().unregisterActivityLifecycleCallbacks(sCallbacks);
    }
}
