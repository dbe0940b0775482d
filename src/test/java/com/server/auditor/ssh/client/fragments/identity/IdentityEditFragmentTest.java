/*
 * Drives the keychain section to create an identity with a key attached, then checks the stored
 * record and changes it from the keychain list. The new identity is filled in through the editor's
 * text fields and the key picker, and is then read back through the identity adapter. A rename and
 * a delete follow through the list's action mode. Because the list holds both the key and the
 * identity, the identity's row is looked up rather than assumed.
 */
package com.server.auditor.ssh.client.fragments.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Identities of the keychain: made with a key from the keychain, renamed and deleted from the
 * keychain list.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityEditFragmentTest {

    /**
     * Sets the text directly, without key events; the field must be in the activity's current view
     * tree, or findViewById returns null and the cast call fails.
     */
    private static void type(SshNavigationDrawerActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The list shows identities and keys; this is the identity's row. */
    private static int identityRow(IdentityListFragment list) {
        // The scan has no upper bound, so it relies on the list holding at least one Identity row.
        int row = 0;
        while (!(list.getAdapter().getItem(row) instanceof Identity)) {
            row++;
        }
        return row;
    }

    @Test
    public void createsEditsAndDeletesAnIdentity() {
        SshNavigationDrawerActivity activity = Launcher.start();
        // The key is stored before the keychain section is opened so it is in the picker, and the
        // local id returned here is what the saved identity must point to.
        long keyId = AppComponent.getInstance().getSshKeyApiAdapter().postItem(new SshKeyDBModel("laptop", "", "PRIVATE", "ssh-ed25519 AAAA"));
        Launcher.openSection(activity, R.id.keychains_nav_item);
        Launcher.clickFabMenuButton(activity, R.string.new_ssh_identity_menu_item);
        assertTrue(Launcher.shown(activity) instanceof IdentityEditFragment);
        type(activity, R.id.title_edit_text, "ops");
        type(activity, R.id.username_edit_text, "root");
        type(activity, R.id.password_edit_text, "secret");
        // The attach button opens the key picker; idling runs the fragment change before the
        // picker's list is looked up.
        activity.findViewById(R.id.attach_key_button).performClick();
        Launcher.idle();
        ListView keys = (ListView) activity.findViewById(R.id.list_view);
        // Row 0 is the only stored key.
        keys.performItemClick(keys.getChildAt(0), 0, 0);
        Launcher.idle();
        // After the pick, the editor shows the key's label.
        assertEquals("laptop", ((TextView) activity.findViewById(R.id.key_text_view)).getText().toString());
        Launcher.clickToolbarItem(activity, R.id.save);

        // Only rows in the not-deleted list count, which is also the list the delete at the end is
        // checked against.
        List<IdentityDBModel> identities = AppComponent.getInstance().getIdentityDBAdapter().getItemListWhichNotDeleted();
        assertEquals(1, identities.size());
        assertEquals("ops", identities.get(0).getTitle());
        assertEquals("root", identities.get(0).getUsername());
        assertEquals("secret", identities.get(0).getPassword());
        assertEquals(Long.valueOf(keyId), identities.get(0).getSshKeyId());

        IdentityListFragment list = (IdentityListFragment) Launcher.shown(activity);
        // Two rows: the attached key and the new identity.
        assertEquals(2, list.getAdapter().getCount());
        Launcher.longPress(list, identityRow(list));
        Launcher.clickAction(list, R.id.edit);
        assertTrue(Launcher.shown(activity) instanceof IdentityEditFragment);
        type(activity, R.id.title_edit_text, "admins");
        Launcher.clickToolbarItem(activity, R.id.save);
        identities = AppComponent.getInstance().getIdentityDBAdapter().getItemListWhichNotDeleted();
        // Still one identity, so saving the edit changed the existing record rather than adding
        // another.
        assertEquals(1, identities.size());
        assertEquals("admins", identities.get(0).getTitle());

        list = (IdentityListFragment) Launcher.shown(activity);
        Launcher.longPress(list, identityRow(list));
        Launcher.clickAction(list, R.id.delete);
        // After the delete, no identity is left in the not-deleted list.
        assertEquals(0, AppComponent.getInstance().getIdentityDBAdapter().getItemListWhichNotDeleted().size());
    }
}
