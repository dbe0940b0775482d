/*
 * Builds a new host through the host editor and fills each of its pickers: parent group, key,
 * identity and tags. Each picker replaces the editor with a list screen; a row tap or toolbar
 * action returns to the editor, whose state must survive the trip. The saved host is then read
 * back to check that the group, identity and tag were stored. A group, an identity and a key are
 * stored first, so each picker has exactly one row.
 */
package com.server.auditor.ssh.client.fragments.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.fragments.editor.host.CreateHostFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.widget.editors.TagsEditorLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The pickers of the host editor: the parent group, a keychain key, a keychain identity and tags
 * are chosen in their lists and saved with the host.
 */
@RunWith(RobolectricTestRunner.class)
public class HostEditorPickersTest {

    /**
     * getChildAt counts visible children, so position matches the adapter position only while the
     * list is scrolled to the top; idling then runs the screen change the click triggers.
     */
    private static void tapRow(SshNavigationDrawerActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        list.performItemClick(list.getChildAt(position), position, position);
        Launcher.idle();
    }

    @Test
    public void picksTheGroupAnIdentityAndTagsOfANewHost() {
        SshNavigationDrawerActivity activity = Launcher.start();
        // The records are stored after start but before the pickers open, so each picker finds one
        // row.
        long groupId = AppComponent.getInstance().getGroupDBAdapter().add(new GroupDBModel("Prod"));
        // The stored identity is the one whose title the saved host must show at the end.
        AppComponent.getInstance().getIdentityApiAdapter().postItem(new IdentityDBModel("ops", "secret", "operators", true));
        AppComponent.getInstance().getSshKeyApiAdapter().postItem(new SshKeyDBModel("laptop", "", "PRIVATE", "ssh-ed25519 AAAA"));

        Launcher.clickFabMenuButton(activity, R.string.new_host_menu_item);
        ((EditText) activity.findViewById(R.id.host_edit_text)).setText("api.example.org");

        activity.findViewById(R.id.group_chooser_image_button).performClick();
        assertTrue(Launcher.shown(activity) instanceof GroupSelectFragment);
        tapRow(activity, 0);
        // The toolbar add confirms the tapped group and returns to the editor.
        Launcher.clickToolbarItem(activity, R.id.add);

        assertTrue(Launcher.shown(activity) instanceof CreateHostFragment);
        // The key and identity buttons are looked up inside the SSH identity editor.
        View identityEditor = activity.findViewById(R.id.ssh_identity_editor_layout);
        identityEditor.findViewById(R.id.attach_key_button).performClick();
        assertTrue(Launcher.shown(activity) instanceof KeySelectFragment);
        tapRow(activity, 0);
        // After the pick, the editor shows the key's label.
        assertEquals("laptop", ((TextView) identityEditor.findViewById(R.id.key_text_view)).getText().toString());

        identityEditor.findViewById(R.id.attach_identity_button).performClick();
        assertTrue(Launcher.shown(activity) instanceof IdentitySelectFragment);
        // Picking the stored identity returns to the host editor.
        tapRow(activity, 0);

        assertTrue(Launcher.shown(activity) instanceof CreateHostFragment);
        activity.findViewById(R.id.tag_chooser_image_button).performClick();
        assertTrue(Launcher.shown(activity) instanceof TagSelectionFragment);
        // The floating button opens a dialog for naming a new tag.
        Launcher.clickFab(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialog)).setText("web");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the new tag reach the picker's list before it is confirmed.
        Launcher.idle();
        // A tag made here starts out selected.
        Launcher.clickToolbarItem(activity, R.id.add);

        assertTrue(Launcher.shown(activity) instanceof CreateHostFragment);
        // Saving stores the host with everything picked so far.
        Launcher.clickToolbarItem(activity, R.id.save);
        Host host = AppComponent.getInstance().getHostDBAdapter().getItemsForBaseAdapter().get(0);
        // The host's group is the one created first.
        assertEquals(groupId, host.getGroup().getIdInDatabase());
        assertEquals("operators", host.getSshProperties().getIdentity().getTitle());
        // The new tag is attached to the saved host.
        assertEquals("web", TagsEditorLayout.getTagsForConnection(host).get(0).getTitle());
    }
}
