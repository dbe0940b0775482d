package com.server.auditor.ssh.client.fragments.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.fragments.editor.host.ReplicateHostFragment;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The connection history: an entry opens its details, is added to the hosts, and the history is
 * cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    @Test
    public void showsDetailsAddsAnEntryToTheHostsAndClearsTheHistory() {
        SshProperties ssh = new SshProperties();
        ssh.setPort(2022);
        AppComponent.getInstance().getLastConnectionDBAdapter().add(
                new LastConnectionDbModel(new ActiveConnection(new Host("gw.example.org", "gw", ssh))));

        SshNavigationDrawerActivity activity = Launcher.start();
        Launcher.openSection(activity, R.id.histories_nav_item);
        HistoryFragment list = (HistoryFragment) Launcher.shown(activity);
        assertEquals(1, list.getAdapter().getCount());

        Launcher.longPress(list, 0);
        Launcher.clickAction(list, R.id.add_to_host);
        assertTrue(Launcher.shown(activity) instanceof ReplicateHostFragment);
        Launcher.clickToolbarItem(activity, R.id.save);
        Host host = AppComponent.getInstance().getHostDBAdapter().getItemsForBaseAdapter().get(0);
        assertEquals("gw.example.org", host.getHost());
        assertEquals(Integer.valueOf(2022), host.getSshProperties().getPort());

        list = (HistoryFragment) Launcher.shown(activity);
        Launcher.tap(list, 0);
        assertTrue(Launcher.shown(activity) instanceof HistoryDetailsFragment);

        Launcher.openSection(activity, R.id.histories_nav_item);
        Launcher.clickToolbarItem(activity, R.id.clear_all_connections);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle();
        assertEquals(0, AppComponent.getInstance().getLastConnectionDBAdapter().getItemListWhichNotDeleted().size());
    }
}
