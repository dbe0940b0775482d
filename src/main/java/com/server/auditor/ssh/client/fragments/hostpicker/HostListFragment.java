/*
 * Turns the shared hosts screen into a picker: tapping a group opens that group's hosts in place,
 * and tapping a host passes it to a single HostSelectListener. Multi-select actions, long clicks
 * and deletion are switched off. Owners such as HostPicker and HostPickerView set the adapter,
 * load the root group and register the listener before the fragment is shown. notifyHostSelected
 * lets an owner push a host through the same listener path as a tap.
 */
package com.server.auditor.ssh.client.fragments.hostpicker;

import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.hosts.HostsFragment;
import com.server.auditor.ssh.client.interfaces.Countable;
import com.server.auditor.ssh.client.models.Host;

public class HostListFragment extends HostsFragment implements Countable {

    /**
     * Receives every picked host. It is never null-checked, so setGridListener must run before any
     * item is tapped or notifyHostSelected is called.
     */
    private HostSelectListener listener;

    @Override
    public int getTitleResId() {
        return R.string.choose_host;
    }

    public void setGridListener(HostSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Runs the same listener a tap would, so programmatic and user selections take one path.
     */
    public void notifyHostSelected(Host host) {
        listener.onHostSelected(host);
    }

    @Override
    public void initFabViews() {
        super.initFabViews();
        // getActionBar() can be null under AppCompat themes, so the home button is only disabled
        // when a framework action bar exists.
        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().setHomeButtonEnabled(false);
        }
    }

    @Override
    public void deleteSelected() {
        // Intentionally empty.
    }

    /**
     * Returning false here and in onPrepareActionMode leaves the contextual action mode with no
     * handled items or menu changes.
     */
    @Override
    public boolean onActionItemClicked(android.support.v7.view.ActionMode mode,
                                       MenuItem item) {
        return false;
    }

    @Override
    public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode,
                                       Menu menu) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Object item = adapter.getItem(position);
        // Groups and hosts share one adapter, so the item type decides between drilling down and
        // selecting. A group with no model loads the root level, because the id passed is null.
        if (item instanceof GroupDBModel) {
            final GroupDBModel group = (GroupDBModel) adapter.getItem(position);
            loadHostsForGroup(group != null ? group.getIdInDatabase() : null);
        }
        else {
            // Clear the group id set by a previous loadHostsForGroup call
            groupId = null;
            listener.onHostSelected((Host) adapter.getItem(position));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false declines the long click, so no selection mode begins in the picker.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The empty state is turned on as soon as the view is created, before any hosts are
        // loaded.
        setEmptyState(true);
        return view;
    }

    public interface HostSelectListener {
        void onHostSelected(Host host);
    }

}
