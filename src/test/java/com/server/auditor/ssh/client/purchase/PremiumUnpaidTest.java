package com.server.auditor.ssh.client.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.settings.PreferencesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A premium setting of a user who has not paid opens the purchase dialog; the billing stand-ins
 * find nothing bought, so the dialog sends the user to the subscription page and the setting stays
 * off.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumUnpaidTest {

    @Test
    public void theLockPatternOfAnUnpaidUserLeadsToThePurchaseDialog() {
        SshNavigationDrawerActivity activity = Launcher.start();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.settings_nav_item, 0);
        PreferencesFragment settings = (PreferencesFragment) Launcher.shown(activity);
        ListView list = settings.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        String patternKey = activity.getString(R.string.settings_key_lockpattern);
        int dialogsBefore = ShadowDialog.getShownDialogs().size();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof CheckBoxPreference
                    && patternKey.equals(((CheckBoxPreference) adapter.getItem(i)).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
            }
        }
        Launcher.idle();
        assertFalse(((CheckBoxPreference) settings.a(patternKey)).isChecked());

        assertEquals(dialogsBefore + 1, ShadowDialog.getShownDialogs().size());
        Dialog purchaseDialog = ShadowDialog.getLatestDialog();
        assertTrue(purchaseDialog.isShowing());
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // Earlier starts are not part of this test.
        }
        purchaseDialog.findViewById(R.id.buttonYearly).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://app.example/subscription", page.getDataString());

        assertFalse(AppSession.getInstance().isProMode());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("sa_pro_purchase_tooken", ""));
    }
}
