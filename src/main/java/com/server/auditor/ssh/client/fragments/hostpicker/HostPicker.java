/*
 * Shows a port-forwarding host list in a container managed by a FragmentManager and reports the
 * host the user picks. The constructor builds the adapter and list fragment once and reuses them
 * for every open. Clicking the view that attachTo inflates toggles the list through
 * PickerClickListener. A pick goes through HostSelectForwarder, which closes the list before it
 * calls listener. Opening pushes a back stack entry, and closing pops it.
 */
package com.server.auditor.ssh.client.fragments.hostpicker;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.hosts.GroupHostsAdapter;
import com.server.auditor.ssh.client.adapters.hosts.HostsAdapter;
import com.server.auditor.ssh.client.models.Host;

import java.util.List;

public final class HostPicker {

    private Context context;

    private FragmentManager fragmentManager;
    private @IdRes int containerId;

    /**
     * Created once per picker and re-added on each open, so its adapter and loaded group persist
     * between openings.
     */
    private HostListFragment hostList = new HostListFragment();
    private HostsAdapter hostsAdapter;

    /**
     * Package-private because HostSelectForwarder reads it directly when a host is picked.
     */
    HostListFragment.HostSelectListener listener;

    public HostPicker(Context context, FragmentManager fragmentManager, @IdRes int containerId
            , HostListFragment.HostSelectListener listener) {
        this.context = context;

        this.fragmentManager = fragmentManager;
        this.containerId = containerId;

        this.listener = listener;

        hostsAdapter = new HostsAdapter(context);
        // Kind.PortForwarding sets which hosts the adapter presents for this picker.
        hostsAdapter.setKind(GroupHostsAdapter.Kind.PortForwarding);

        hostList.setAdapter(hostsAdapter);
        // A null group id loads the top level rather than any particular group.
        hostList.loadHostsForGroup((Long) null);
        hostList.setGridListener(HostSelectForwarder.create(this));
    }

    final boolean isHostListShown() {
        // Checks only the fragment currently in the container, so any HostListFragment there
        // counts as shown, not just this picker's own instance.
        return fragmentManager.findFragmentById(containerId) instanceof HostListFragment;
    }

    final void showHostList() {
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction
                .replace(containerId, hostList)
                .addToBackStack(null);
        fragmentTransaction.commit();
    }

    final boolean hideHostList() {
        if (isHostListShown()) {
            // Pops only the top back stack entry, which is assumed to be the one showHostList
            // pushed. Returns true to tell callers the list was open and has now closed.
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }

    /**
     *
     * Creates view inside group
     *
     * @param group destination layout
     */
    public void attachTo(ViewGroup group) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.chaining_host_picker, group);
        // The click listener is set on the caller's group, not on the inflated picker layout, so
        // the whole container toggles the list.
        group.setOnClickListener(PickerClickListener.create(this));
    }

    /**
     * Replaces the list contents with hosts the caller supplies. This is separate from the group
     * loading started in the constructor.
     */
    public void setHosts(List<Host> input) {
        hostsAdapter.setHosts(input);
    }

}
