/*
 * Checks which tracker class AnalyticsTracker.getInstance returns for each mix of pro mode and the
 * analytics-sending setting; only pro mode with sending off gives a different class.
 */
package com.server.auditor.ssh.client.util.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    @Test
    public void onlyProUsersWhoTurnedSendingOffGetTheSilentTracker() {
        String key = RuntimeEnvironment.getApplication().getString(R.string.settings_key_enable_sending_ga);
        // Sending is turned off first, so the next case shows that this alone is not enough.
        AppComponent.getInstance().getPreferences().edit().putBoolean(key, false).commit();
        AppSession.getInstance().setProMode(false);
        assertEquals(AnalyticsTracker.class, AnalyticsTracker.getInstance().getClass());

        AppSession.getInstance().setProMode(true);
        // Pro mode with sending off gives some class other than AnalyticsTracker itself.
        assertNotEquals(AnalyticsTracker.class, AnalyticsTracker.getInstance().getClass());

        // Turning sending back on brings back the plain tracker, even in pro mode.
        AppComponent.getInstance().getPreferences().edit().putBoolean(key, true).commit();
        assertEquals(AnalyticsTracker.class, AnalyticsTracker.getInstance().getClass());
    }
}
