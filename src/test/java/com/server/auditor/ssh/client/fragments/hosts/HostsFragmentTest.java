/*
 * Drives the hosts screen through the Launcher helpers over the app's own database. Each test
 * first stores groups and hosts through the AppComponent adapters and a HostPersister, then starts
 * the drawer activity and reads rows back from the list adapter by position. The first test runs
 * sort, search, opening a group, and the action-mode edit, duplicate and delete in one sequence.
 * Each of those steps relies on the rows and sort order that the step before it left. The second
 * test checks that the path bar still holds its items when a group is left and entered again
 * straight away.
 */
package com.server.auditor.ssh.client.fragments.hosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SearchView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.editor.host.EditHostFragment;
import com.server.auditor.ssh.client.fragments.editor.host.ReplicateHostFragment;
import com.server.auditor.ssh.client.hostconfig.HostPersister;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.Launcher;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * The hosts list: groups open in place, search and sort act on the shown items, and the action
 * mode edits, duplicates and deletes hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class HostsFragmentTest {

    /**
     * Gives the text that identifies a row: the alias for a Host, otherwise the title, because any
     * other row is cast to GroupDBModel; an item of another type would throw ClassCastException.
     */
    private static String header(HostsFragment list, int position) {
        Object item = list.getAdapter().getItem(position);
        return item instanceof Host ? ((Host) item).getAlias() : ((GroupDBModel) item).getTitle();
    }

    @Test
    public void opensGroupsSearchesSortsAndEditsDuplicatesAndDeletesHosts() {
        // The group is added before the hosts so that the third host can be saved inside it, and
        // its id is compared later with the list's current group.
        long groupId = AppComponent.getInstance().getGroupDBAdapter().add(new GroupDBModel("Servers"));
        GroupDBModel group = AppComponent.getInstance().getGroupDBAdapter().getItemByLocalId(groupId);
        HostPersister persister = AppComponent.getInstance().createHostPersister(
                AppComponent.getInstance().getSyncServiceHelper());
        persister.saveHost(new Host("b.example.org", "bravo", new SshProperties()));
        persister.saveHost(new Host("a.example.org", "alpha", new SshProperties()));
        // This constructor puts the host in the group, so it is not a top-level row: the list
        // shows only the group, alpha and bravo.
        persister.saveHost(new Host("db.example.org", "db", new SshProperties(), null, null, group, null));

        SshNavigationDrawerActivity activity = Launcher.start();
        HostsFragment list = (HostsFragment) Launcher.shown(activity);
        // Three rows: the group and the two top-level hosts. The group comes first, then the hosts
        // in name order, so alpha is ahead of bravo.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Servers", header(list, 0));
        assertEquals("alpha", header(list, 1));

        // By date, bravo, which was saved before alpha, moves to the first host row while the
        // group stays on top.
        Launcher.clickToolbarItem(activity, R.id.sort_type_by_date);
        assertEquals("Servers", header(list, 0));
        assertEquals("bravo", header(list, 1));
        // Name order is restored, because the later steps expect alpha at row 1.
        Launcher.clickToolbarItem(activity, R.id.sort_type_by_name);

        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.search).getActionView();
        // Submitting "bra" leaves one row; the group row is filtered out as well.
        search.setQuery("bra", true);
        // Idling lets the filter result reach the adapter before the rows are counted.
        Launcher.idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("bravo", header(list, 0));
        // The empty query brings back the full list, so that row 0 is the group again for the tap
        // that follows.
        search.setQuery("", true);
        Launcher.idle();

        // Tapping the group opens it in the same fragment: only its host is listed and getGroupId
        // reports the group.
        Launcher.tap(list, 0);
        assertEquals(Long.valueOf(groupId), list.getGroupId());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("db", header(list, 0));
        // Passing -1 goes back up to the top level, which has the three rows again.
        list.loadHostsForGroup(-1L);

        // In name order, row 1 is alpha; the long press starts the action mode whose edit item is
        // clicked next.
        Launcher.longPress(list, 1);
        Launcher.clickAction(list, R.id.edit);
        assertTrue(Launcher.shown(activity) instanceof EditHostFragment);
        ((EditText) activity.findViewById(R.id.alias_edit_text)).setText("alpha2");
        Launcher.clickToolbarItem(activity, R.id.save);
        // After saving, the activity shows a hosts list again, and the reference is fetched anew
        // rather than reusing the old fragment.
        list = (HostsFragment) Launcher.shown(activity);

        // Row 1 now holds alpha2, which is duplicated and saved under the alias alpha3.
        Launcher.longPress(list, 1);
        Launcher.clickAction(list, R.id.replicate);
        assertTrue(Launcher.shown(activity) instanceof ReplicateHostFragment);
        ((EditText) activity.findViewById(R.id.alias_edit_text)).setText("alpha3");
        Launcher.clickToolbarItem(activity, R.id.save);
        list = (HostsFragment) Launcher.shown(activity);

        List<Host> hosts = AppComponent.getInstance().getHostDBAdapter().getItemsForBaseAdapter();
        // The database holds bravo, alpha2, the grouped host and the copy, which makes 4. The list
        // also has 4 rows: the group, alpha2, alpha3 and bravo.
        assertEquals(4, hosts.size());
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("alpha2", header(list, 1));
        assertEquals("alpha3", header(list, 2));

        // Row 2 is the copy; deleting it brings both the stored hosts and the rows down to 3.
        Launcher.longPress(list, 2);
        Launcher.clickAction(list, R.id.delete);
        assertEquals(3, AppComponent.getInstance().getHostDBAdapter().getItemsForBaseAdapter().size());
        assertEquals(3, list.getAdapter().getCount());
    }

    /**
     * Runs on Robolectric's native graphics mode, so views are measured and drawn by the real
     * graphics code.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void goingBackIntoAGroupWhileThePathBarFadesKeepsThePath() {
        // Only a group is stored, so row 0 is that group.
        long groupId = AppComponent.getInstance().getGroupDBAdapter().add(new GroupDBModel("Servers"));
        SshNavigationDrawerActivity activity = Launcher.start();
        HostsFragment list = (HostsFragment) Launcher.shown(activity);
        // Opening the group fills the path bar.
        Launcher.tap(list, 0);

        // up to all hosts, which fades the bar out, and straight back into the group
        list.loadHostsForGroup(-1L);
        // Going back in happens before the fade started by leaving has run to its end.
        list.loadHostsForGroup(groupId);
        // Idling lets the pending fade finish before the bar is inspected.
        Launcher.idle();
        ViewGroup path = activity.findViewById(R.id.path_items_lin_lay);
        assertNotNull(path);
        // Three children remain in the path bar after the fade has finished, so finishing the fade
        // did not clear the path that the second entry built.
        assertEquals(3, path.getChildCount());
    }
}
