package com.server.auditor.ssh.client.fragments.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Identities of the keychain: made, renamed and deleted from the keychain list.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityEditFragmentTest {

    private static void type(SshNavigationDrawerActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void createsEditsAndDeletesAnIdentity() {
        SshNavigationDrawerActivity activity = Launcher.start();
        Launcher.openSection(activity, R.id.keychains_nav_item);
        Launcher.clickFabMenuButton(activity, R.string.new_ssh_identity_menu_item);
        assertTrue(Launcher.shown(activity) instanceof IdentityEditFragment);
        type(activity, R.id.title_edit_text, "ops");
        type(activity, R.id.username_edit_text, "root");
        type(activity, R.id.password_edit_text, "secret");
        Launcher.clickToolbarItem(activity, R.id.save);

        List<IdentityDBModel> identities = AppComponent.getInstance().getIdentityDBAdapter().getItemListWhichNotDeleted();
        assertEquals(1, identities.size());
        assertEquals("ops", identities.get(0).getTitle());
        assertEquals("root", identities.get(0).getUsername());
        assertEquals("secret", identities.get(0).getPassword());

        IdentityListFragment list = (IdentityListFragment) Launcher.shown(activity);
        assertEquals(1, list.getAdapter().getCount());
        Launcher.longPress(list, 0);
        Launcher.clickAction(list, R.id.edit);
        assertTrue(Launcher.shown(activity) instanceof IdentityEditFragment);
        type(activity, R.id.title_edit_text, "admins");
        Launcher.clickToolbarItem(activity, R.id.save);
        identities = AppComponent.getInstance().getIdentityDBAdapter().getItemListWhichNotDeleted();
        assertEquals(1, identities.size());
        assertEquals("admins", identities.get(0).getTitle());

        list = (IdentityListFragment) Launcher.shown(activity);
        Launcher.longPress(list, 0);
        Launcher.clickAction(list, R.id.delete);
        assertEquals(0, AppComponent.getInstance().getIdentityDBAdapter().getItemListWhichNotDeleted().size());
    }
}
