/*
 * Checks that AppUtils.isNetworkAvailable follows the ConnectivityManager's active network, set
 * through Robolectric's shadow: a connected Wi-Fi network gives true, and no active network gives
 * false.
 */
package com.server.auditor.ssh.client.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void networkIsAvailableOnlyWhileConnected() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network, marked as available.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        assertTrue(AppUtils.isNetworkAvailable(context));

        // With no active network at all, the check reports unavailable rather than failing.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(AppUtils.isNetworkAvailable(context));
    }
}
