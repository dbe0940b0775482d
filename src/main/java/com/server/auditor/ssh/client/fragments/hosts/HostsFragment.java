/*
 * Runs the hosts screen: a grid of hosts and groups, a breadcrumb bar above it, a floating menu
 * for new items and a contextual action mode for selections. Host actions go to the inherited
 * itemClickHandler and group actions to hostActionListener, which must be set through
 * setGroupSelectionListener. onCreateView builds the GroupPathView and loads the stored group.
 * onStart registers with the event bus and reapplies the adapter's group, and onStop unregisters.
 * Breadcrumb clicks reload the grid through loadHostsForGroup, which keeps groupId, the adapter
 * and the path bar in step.
 */
package com.server.auditor.ssh.client.fragments.hosts;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.grid.CheckableGridAdapter;
import com.server.auditor.ssh.client.adapters.hosts.GroupHostsAdapter;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.containers.EmptyViewStrings;
import com.server.auditor.ssh.client.fragments.containers.FloatingActionFragment;
import com.server.auditor.ssh.client.fragments.containers.ScreenGridFragment;
import com.server.auditor.ssh.client.fragments.editor.group.CreateGroupFragment;
import com.server.auditor.ssh.client.fragments.editor.host.CreateHostFragment;
import com.server.auditor.ssh.client.fragments.editor.local.NewLocalFragment;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.viewholders.ConnectionViewHolder;
import com.server.auditor.ssh.client.navigation.NavigationEvents;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.ssh.TerminalLauncher;
import com.server.auditor.ssh.client.util.EventBusHolder;
import com.server.auditor.ssh.client.analytics.events.ConnectionFlowEvents;
import com.server.auditor.ssh.client.analytics.events.HostEvents;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

@SuppressLint("NewApi")
public class HostsFragment extends ScreenGridFragment {
    /**
     * Current group, null for the top level; read from outside through getGroupId.
     */
    protected Long groupId;
    private ConnectionListener hostActionListener;
    private GroupPathView pathView;

    /**
     * Replaces the content frame with the given fragment and adds the change to the back stack, so
     * Back returns to this screen.
     */
    private void openFragment(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    /**
     * Updates the path bar. When asked, it also clears the grid selection and ends action mode,
     * after first setting the adapter's animation duration to zero.
     */
    private void applyGroup(Long groupId, boolean removeSelection) {
        if (pathView != null) {
            pathView.setCurrentGroup(groupId);
        }

        if (removeSelection) {
            if (adapter instanceof CheckableGridAdapter)
                ((CheckableGridAdapter) adapter).setAnimationDuration(0);
            clearSelection();
            finishActionMode();
        }
    }

    private void openNewHostScreen() {
        openFragment(CreateHostFragment.newInstance(((GroupHostsAdapter) getAdapter()).getCurrentGroupId()));
    }

    /**
     * If no first host id is stored, writes the current time under the first-host creation key;
     * this repeats on every start until some id is stored. It then reapplies the adapter's current
     * group, or null when the adapter is not a GroupHostsAdapter, and clears any selection.
     */
    private void applyInitialGroup() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int hostId = prefs.getInt("first_ssh_host_id", -1);

        if (hostId == -1) {
            prefs.edit()
                    .putLong("first_ssh_host_created_time", System.currentTimeMillis())
                    .apply();
        }

        if (getAdapter() instanceof GroupHostsAdapter) {
            applyGroup(((GroupHostsAdapter) getAdapter()).getCurrentGroupId(), true);
        } else {
            applyGroup(null, true);
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.hosts_fragment;
    }

    @Override
    public void onPageSelected(int i) {
        // Sends a host to the host handler and any other item, taken as a group, to the group
        // listener, both through onItemRemoved, which the listeners use to show the item. The host
        // id is narrowed to int before it is passed on.
        if (getAdapter().getItem(i) instanceof Host) {
            itemClickHandler.onItemRemoved((int) ((Host) getAdapter().getItem(i)).getId());
        } else
            hostActionListener.onItemRemoved(((GroupDBModel) getAdapter().getItem(i)).getIdInDatabase());
    }

    @Override
    protected void configureEmptyStrings(EmptyViewStrings emptyStrings) {
        emptyStrings.setTitleResPair(R.string.empty_text_hosts, R.string.empty_text_search);
        emptyStrings.setHintResPair(R.string.empty_hint_hosts, R.string.empty_hint_hosts);
        emptyStrings.setImageResPair(R.drawable.empty_hosts, R.drawable.empty_hosts);
    }

    /**
     * Reloads the grid for a group. The id -1 resets both the argument and the stored groupId to
     * null. Any other non-null id becomes the stored group, and null keeps the stored one. If the
     * stored group is no longer in the database, the fragment falls back to the top level.
     */
    public void loadHostsForGroup(Long groupId) {
        HostsDBAdapter hostAdapter = AppComponent.getInstance().getHostDBAdapter();
        // Taken before the -1 reset, so a reset still counts as a click and clears the selection
        // in applyGroup.
        boolean isClick = groupId != null;
        List<Host> list = new ArrayList<>();

        if (groupId != null && groupId == -1)
            groupId = this.groupId = null;

        if (groupId == null && this.groupId == null) {
            list.addAll(hostAdapter.getItemsForBaseAdapter());
        } else if (groupId == null) {
            list.addAll(hostAdapter.getItemsForBaseAdapter());
        } else {
            this.groupId = groupId;
            list.addAll(hostAdapter.getItemsForBaseAdapter());
        }

        if (this.groupId != null) {
            GroupDBModel group = AppComponent.getInstance().getGroupDBAdapter().getItemByLocalId(this.groupId);

            if (group == null) {
                this.groupId = null;
            }
        }

        // The adapter receives the full item list from the hosts table together with the group id.
        if (adapter instanceof GroupHostsAdapter) {
            ((GroupHostsAdapter) adapter).setItems(list, this.groupId);
        }
        adapter.notifyDataSetChanged();

        applyGroup(this.groupId, isClick);
    }

    public void setGroupSelectionListener(ConnectionListener hostActionListener) {
        this.hostActionListener = hostActionListener;
    }

    @Override
    protected String getScreenName() {
        return "hosts_sort_type";
    }

    @Override
    protected void initFabViews() {
        super.initFabViews();

        // Adds three floating buttons, for a new local session, a new host and a new group. Each
        // passes the adapter's current group, the host one through openNewHostScreen, so the new
        // item is created inside the open group.
        addMenuButton(R.string.new_local_menu_item, R.drawable.ic_floating_android_accent, new FloatingActionFragment.FabClickListener() {
            @Override
            public void onFabClick() {
                Long groupId = ((GroupHostsAdapter) getAdapter()).getCurrentGroupId();
                openFragment(NewLocalFragment.newInstance(groupId));
            }
        });
        addMenuButton(R.string.new_host_menu_item, R.drawable.ic_floating_host_accent, new FloatingActionFragment.FabClickListener() {
            @Override
            public void onFabClick() {
                openNewHostScreen();
            }
        });
        addMenuButton(R.string.new_group_menu_item, R.drawable.ic_floating_group_accent, new FloatingActionFragment.FabClickListener() {
            @Override
            public void onFabClick() {
                Long groupId = ((GroupHostsAdapter) getAdapter()).getCurrentGroupId();
                openFragment(CreateGroupFragment.newInstance(groupId));
            }
        });

        showMenu();
    }

    @Override
    public int getActionMenuRes() {
        return R.menu.hosts_contextual_menu;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The base class handles the item first. Each action here uses only the first selected
        // position and casts that item to Host. After any of them the selection is cleared and
        // action mode is finished, while an unknown id returns false. Connect goes through the
        // host handler's onConnectionAdded and replicate through its onConnectionDeleted. Close
        // ends every session of the host, and connect logs launches a terminal directly and
        // records the menu title.
        boolean handled = super.onActionItemClicked(mode, item);
        if (!handled) {
            switch (item.getItemId()) {
                case R.id.connect:
                    long[] selectedIds = getSelectedIds();
                    final Host host = (Host) getAdapter().getItem((int) selectedIds[0]);
                    itemClickHandler.onConnectionAdded(host);
                    break;
                case R.id.close_host:
                    selectedIds = getSelectedIds();
                    final Host host2 = (Host) getAdapter().getItem((int) selectedIds[0]);
                    SessionManager.getInstance().closeSessions(host2);
                    HostEvents.trackSessionClosedFromToolbar();
                    break;
                case R.id.replicate:
                    selectedIds = getSelectedIds();
                    final Host host3 = (Host) getAdapter().getItem((int) selectedIds[0]);
                    itemClickHandler.onConnectionDeleted(host3);
                    break;
                case R.id.connect_logs:
                    selectedIds = getSelectedIds();
                    final Host host4 = (Host) getAdapter().getItem((int) selectedIds[0]);
                    TerminalLauncher.connect(getActivity(), host4);
                    ConnectionFlowEvents.trackItemActionClicked(item.getTitle().toString());
                    break;
                default:
                    return handled;
            }

            clearSelection();
            mode.finish();
            return true;
        }

        return handled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View onCreateView = super.onCreateView(inflater, container, savedInstanceState);
        assert onCreateView != null;

        pathView = new GroupPathView(getActivity(), (LinearLayout) onCreateView.findViewById(R.id.gird_path_layout_parent),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the ConnectionViewHolder tag that GroupPathView set on the clicked
                        // entry and reloads the grid for that id.
                        ConnectionViewHolder holder = (ConnectionViewHolder) v.getTag();
                        loadHostsForGroup(holder.id);
                    }
                });

        loadHostsForGroup(groupId);
        setEmptyViewHolder(emptyViewHolder);

        return onCreateView;
    }

    /**
     * New-host hotkey: opens the host editor and posts the hotkey toast text as a title holder. It
     * arrives only between onStart and onStop, while the fragment is registered.
     */
    @Subscribe
    public void onNewItemEvent(NavigationEvents.HotkeyEvent event) {
        openNewHostScreen();
        EventBusHolder.getEventBus().post(new SshNavigationDrawerActivity.TitleHolder(getString(R.string.hotkey_new_host_toast)));
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // With exactly one in-range selection, the per-item menu group shows only for hosts and
        // edit is shown. Close host shows only if an active connection has this host's id. With
        // zero or several selected, edit is hidden, and a single out-of-range position changes
        // nothing.
        super.onPrepareActionMode(mode, menu);
        long[] selectedIds = getSelectedIds();

        if (selectedIds.length == 1) {
            if (selectedIds[0] >= 0 && selectedIds[0] < adapter.getCount()) {
                Object item = getAdapter().getItem((int) selectedIds[0]);
                boolean isHost = item instanceof Host;

                menu.setGroupVisible(R.id.menu_group_individual, isHost);
                menu.findItem(R.id.edit).setVisible(true);

                menu.findItem(R.id.close_host).setVisible(false);
                if (isHost) {
                    for (ActiveConnection connection : SessionManager.getInstance().getActiveConnections()) {
                        if (connection.getHostId() != null && connection.getHostId().equals(((Host) item).getId())) {
                            menu.findItem(R.id.close_host).setVisible(true);
                            break;
                        }
                    }
                }
            }
        } else {
            menu.findItem(R.id.edit).setVisible(false);
        }

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered before applyInitialGroup, so hotkey events reach the fragment from here on.
        EventBusHolder.getEventBus().register(this);
        applyInitialGroup();
    }

    @Override
    public void onStop() {
        EventBusHolder.getEventBus().unregister(this);
        super.onStop();
    }

    @Override
    public void editSelected() {
        // Acts only on exactly one selection. The item goes to onItemRemoved of the host handler
        // or of the group listener, which shows it; the group id is narrowed to int and widened
        // back.
        long[] selectedIds = getSelectedIds();

        if (selectedIds == null || selectedIds.length != 1)
            return;

        Object item = getAdapter().getItem((int) selectedIds[0]);
        if (item instanceof Host) {
            itemClickHandler.onItemRemoved((int) ((Host) item).getId());
        } else
            hostActionListener.onItemRemoved((int) ((GroupDBModel) item).getIdInDatabase());
    }

    @Override
    public void deleteSelected() {
        // The ids are read before the selection is cleared. Both arrays have one slot per selected
        // position and start at -1, and each slot is filled only in the array that matches the
        // item's type. For positions [0, 2] holding host 5 and group 9, hostIds is [5, -1] and
        // groupIds is [-1, 9], and each listener skips the placeholders.
        long[] selectedIds = getSelectedIds();
        clearSelection();

        if (selectedIds != null) {
            if (adapter instanceof CheckableGridAdapter)
                ((CheckableGridAdapter) adapter).setAnimationDuration(0);
            long[] hostIds = new long[selectedIds.length];
            long[] groupIds = new long[selectedIds.length];
            for (int i = 0; i < selectedIds.length; i++) {
                hostIds[i] = -1;
                groupIds[i] = -1;
                int position = (int) selectedIds[i];
                if (getAdapter().getItem(position) instanceof Host) {
                    hostIds[i] = ((Host) getAdapter().getItem(position)).getId();
                } else
                    groupIds[i] = ((GroupDBModel) getAdapter().getItem(position)).getIdInDatabase();
            }
            itemClickHandler.onItemsRemoved(hostIds);
            hostActionListener.onItemsRemoved(groupIds);
        }
    }

    /**
     * True when the path bar had no parent entry to go to; false after it moved one level up, in
     * which case the screen stays.
     */
    public boolean canLeave() {
        return pathView.navigateUp();
    }

    public Long getGroupId() {
        return groupId;
    }
}
