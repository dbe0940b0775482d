/*
 * Lists known hosts in a swipeable grid with a contextual action menu. Selected entries are
 * deleted through the shared item click handler. A single entry not yet among the saved hosts can
 * be turned into a new Host and handed to the same handler for editing. The adapter is reloaded on
 * every resume so the grid shows current data.
 */
package com.server.auditor.ssh.client.fragments.knownhosts;

import android.content.res.Configuration;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.containers.EmptyViewStrings;
import com.server.auditor.ssh.client.fragments.containers.SwipeGridFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.adapters.grid2.KnownHostAdapter;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * The list fragment with known hosts
 */
public class KnownHostsListFragment extends
        SwipeGridFragment {
    @Override
    public int getTitleResId() {
        return R.string.known_hosts_identities;
    }

    @Override
    protected void configureEmptyStrings(EmptyViewStrings strings) {
        strings.setImageResPair(R.drawable.empty_knownhosts, R.drawable.empty_knownhosts);
        strings.setTitleResPair(R.string.no_saved_known_hosts, R.string.empty_text_search);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public int getActionMenuRes() {
        return R.menu.known_hosts_contextual_menu;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The base class gets the first chance at shared menu items; only when it returns false is
        // this class's own add_to_host action checked.
        if (super.onActionItemClicked(mode, item)) {
            return true;
        } else {
            switch (item.getItemId()) {
                case R.id.add_to_host:
                    // Only the first selected id is used, because onPrepareActionMode shows this
                    // action only when exactly one item is selected. The id is used as the adapter
                    // position.
                    long knownHostId = getSelectedIds()[0];
                    KnownHost selectedKnownHost = (KnownHost) getAdapter().getItem((int) knownHostId);

                    String knownHost = selectedKnownHost.getHost();
                    // Splits host from port at the colon and strips brackets. "[myhost]:2222"
                    // gives host "myhost" with port 2222, while plain "myhost" gives a Host built
                    // without SSH properties. Text after the first colon must parse as an integer,
                    // or parseInt throws NumberFormatException.
                    String[] knownHostIP = knownHost.split(":");
                    knownHostIP[0] = knownHostIP[0].replace("[", "").replace("]", "");
                    Host host;
                    if (knownHostIP.length > 1) {
                        SshProperties properties = new SshProperties(Integer.parseInt(knownHostIP[1]), null, null, null, null, null, null);
                        host = new Host(knownHostIP[0], null, properties);

                    } else {
                        host = new Host(knownHostIP[0]);
                    }

                    // The new Host reaches the handler as an edited connection; afterwards the
                    // selection is cleared and the action mode is closed.
                    itemClickHandler.onConnectionEdited(host);
                    clearSelection();
                    mode.finish();
                    return true;
                default:
            }
        }

        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        super.onPrepareActionMode(mode, menu);
        long[] selectedItems = getSelectedIds();
        // add_to_host is visible only for a single selection whose known host is not already among
        // the hosts.
        if (selectedItems.length == 1 && !((KnownHost) getAdapter().getItem((int) selectedItems[0])).getIsInHosts()) {
            menu.findItem(R.id.add_to_host).setVisible(true);
        } else {
            menu.findItem(R.id.add_to_host).setVisible(false);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((KnownHostAdapter) getAdapter()).reload();
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void editSelected() {

    }

    @Override
    public void deleteSelected() {
        List<Long> identitiesForDeleteList = new ArrayList<>();
        // The ids are read before the selection is cleared. Each selected position is then mapped
        // to the known host's own id and passed on as a primitive array.
        long[] idsForDelete = getSelectedIds();
        clearSelection();
        if (idsForDelete != null) {
            for (long id : idsForDelete) {
                KnownHost knownHost = (KnownHost) getAdapter().getItem((int) id);
                identitiesForDeleteList.add(knownHost.getId());
            }
            Long[] identityForDeleteArray = new Long[identitiesForDeleteList.size()];
            identitiesForDeleteList.toArray(identityForDeleteArray);
            itemClickHandler.onItemsRemoved(org.apache.commons.lang3.ArrayUtils.toPrimitive(identityForDeleteArray));
        }
        getAdapter().notifyDataSetChanged();
        // The timing value is a fixed zero; the call records that a delete happened on this
        // screen.
        AnalyticsTracker.getInstance().sendTimingLabelled(getString(getTitleResId()), "Item Action", "Deleted", 0L);
    }
}
