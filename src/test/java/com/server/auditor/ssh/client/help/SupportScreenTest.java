/*
 * Opens the support entry of the navigation drawer and checks it from the user's side. It checks
 * that row 3 of the list is the changelog, that tapping it shows a dialog with that title, and
 * that the list has five rows. It then checks that the share button under the entries starts a
 * VIEW intent for a tweet URL.
 */
package com.server.auditor.ssh.client.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The support screen of the drawer lists the help entries, shows the changelog and shares the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportScreenTest {

    @Test
    public void showsTheChangelogAndSharesTheApp() {
        SshNavigationDrawerActivity activity = Launcher.start();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.feedback_nav_item, 0);
        Fragment shown = Launcher.shown(activity);
        assertTrue(String.valueOf(shown), shown instanceof SupportFragment);
        ListView list = shown.getView().findViewById(R.id.listViewSupportItems);
        assertEquals(activity.getString(R.string.changelog), list.getAdapter().getItem(3));

        // A null view is enough here because only the position and id are passed to the list's
        // click handling.
        list.performItemClick(null, 3, 3);
        AlertDialog changelog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(changelog.isShowing());
        assertEquals(activity.getString(R.string.changelog), shadowOf(changelog).getTitle().toString());

        // the row of share buttons below the entries is the list's last row and opens nothing
        int footer = list.getCount() - 1;
        // Five rows in total: entries at positions 0 to 3, plus the footer at position 4.
        assertEquals(4, footer);
        list.performItemClick(null, footer, list.getAdapter().getItemId(footer));

        // Every queued started intent is drained, so the next one read can only come from the
        // share button.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // Earlier starts are not part of this test.
        }
        shown.getView().findViewById(R.id.ImageButtonTwitter).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        // The data string is passed as the failure message so a wrong URL is visible in the
        // report.
        assertTrue(share.getDataString(), share.getDataString().startsWith("https://twitter.com/intent/tweet?"));
    }
}
