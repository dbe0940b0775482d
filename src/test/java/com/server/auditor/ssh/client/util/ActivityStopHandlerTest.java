/*
 * Checks that stopping an activity posts a BackgroundTimeoutEvent whose timeout follows the
 * background-timeout setting, which is stored in seconds and sent in milliseconds.
 */
package com.server.auditor.ssh.client.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.session.events.BackgroundTimeoutEvent;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityStopHandlerTest {

    /**
     * Filled by onTimeout for each event delivered while this test is registered.
     */
    private final List<Long> timeouts = new ArrayList<>();

    @Subscribe
    public void onTimeout(BackgroundTimeoutEvent event) {
        timeouts.add(event.timeout);
    }

    @Test
    public void leavingTheAppStartsTheTimerWithTheChosenSeconds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered only around the two stops and removed in finally, so later tests deliver no
        // events here.
        EventBusHolder.getEventBus().register(this);
        try {
            // Before the setting is written, the event carries 300000 ms.
            ActivityStopHandler.onActivityStopped(activity);
            // The setting holds seconds as a string: "30" becomes 30 × 1000 = 30000 ms on the next
            // stop.
            AppComponent.getInstance().getPreferences().edit().putString(activity.getString(R.string.settings_key_background_timeout), "30").commit();
            ActivityStopHandler.onActivityStopped(activity);
        } finally {
            EventBusHolder.getEventBus().unregister(this);
        }
        assertEquals(2, timeouts.size());
        assertEquals(Long.valueOf(300000L), timeouts.get(0));
        assertEquals(Long.valueOf(30000L), timeouts.get(1));
    }
}
