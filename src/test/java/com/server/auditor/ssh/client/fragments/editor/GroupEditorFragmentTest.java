/*
 * Walks a group's life on the hosts screen through Launcher: it creates the group from the FAB
 * menu with a port and a username, opens it, and creates a host inside it with only an address. It
 * checks that the host belongs to the group and that GroupSshConfigurator fills the host's port
 * and username from the group. It then renames the group and deletes it from the long-press
 * actions, checking that the delete also removes the host. Each step types into the EditTexts of
 * whichever editor is shown at that moment.
 */
package com.server.auditor.ssh.client.fragments.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.editor.group.CreateGroupFragment;
import com.server.auditor.ssh.client.fragments.editor.group.EditGroupFragment;
import com.server.auditor.ssh.client.fragments.hosts.HostsFragment;
import com.server.auditor.ssh.client.groupconfig.GroupSshConfigurator;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * A group made on the hosts screen passes its SSH settings to the hosts made in it; it is renamed
 * and deleted with them.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupEditorFragmentTest {

    /**
     * Looks the field up in the activity's current views, so the editor holding that id must
     * already be shown.
     */
    private static void type(SshNavigationDrawerActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void createsAGroupWhoseHostsInheritItsSettingsThenRenamesAndDeletesIt() {
        SshNavigationDrawerActivity activity = Launcher.start();
        Launcher.clickFabMenuButton(activity, R.string.new_group_menu_item);
        assertTrue(Launcher.shown(activity) instanceof CreateGroupFragment);
        type(activity, R.id.alias_edit_text, "Production");
        type(activity, R.id.ssh_port_edit_text, "2200");
        type(activity, R.id.ssh_username_edit_text, "deploy");
        Launcher.clickToolbarItem(activity, R.id.save);

        // Exactly one undeleted group shows that a single save stored it once.
        List<GroupDBModel> groups = AppComponent.getInstance().getGroupDBAdapter().getItemListWhichNotDeleted();
        assertEquals(1, groups.size());
        HostsFragment list = (HostsFragment) Launcher.shown(activity);
        // Row 0 is the new group; tapping it opens the group so the next new host is created
        // inside it.
        Launcher.tap(list, 0);
        Launcher.clickFabMenuButton(activity, R.string.new_host_menu_item);
        type(activity, R.id.host_edit_text, "app.example.org");
        Launcher.clickToolbarItem(activity, R.id.save);

        // The only host made so far, so get(0) is the one just saved.
        Host host = AppComponent.getInstance().getHostDBAdapter().getItemsForBaseAdapter().get(0);
        assertEquals(groups.get(0).getIdInDatabase(), host.getGroup().getIdInDatabase());
        // No port or username was typed for the host; patching copies the group's 2200 and
        // username into its SSH properties.
        GroupSshConfigurator.patchHostSshConfig(host);
        assertEquals(Integer.valueOf(2200), host.getSshProperties().getPort());
        assertEquals("deploy", host.getSshProperties().getIdentity().getUsername());

        list = (HostsFragment) Launcher.shown(activity);
        // Group id -1 reloads the list whose row 0 is the group, so the long press below acts on
        // it.
        list.loadHostsForGroup(-1L);
        Launcher.longPress(list, 0);
        Launcher.clickAction(list, R.id.edit);
        assertTrue(Launcher.shown(activity) instanceof EditGroupFragment);
        type(activity, R.id.alias_edit_text, "Staging");
        Launcher.clickToolbarItem(activity, R.id.save);
        assertEquals("Staging", AppComponent.getInstance().getGroupDBAdapter()
                .getItemByLocalId(groups.get(0).getIdInDatabase()).getTitle());

        list = (HostsFragment) Launcher.shown(activity);
        Launcher.longPress(list, 0);
        Launcher.clickAction(list, R.id.delete);
        // The positive button confirms the delete, and idling lets the deletion finish before the
        // counts are read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle();
        // The host made inside the group is gone along with it, so both counts drop to zero.
        assertEquals(0, AppComponent.getInstance().getGroupDBAdapter().getItemListWhichNotDeleted().size());
        assertEquals(0, AppComponent.getInstance().getHostDBAdapter().getItemsForBaseAdapter().size());
    }
}
