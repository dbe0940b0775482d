/*
 * Editor for the chain of hosts placed before a final host, which is identified by hostKey.
 * onCreate copies the passed chain's hosts into hostList and the adapter. setupViews builds the
 * host picker, the expandable list and the clear-all button, and first inserts any host picked
 * since the last view build at the head of the chain. hostList, hostsAdapter and selectedHost are
 * package-visible so ClearAllClickListener and HostPickerCallback can change them. onSave writes
 * hostList back into a ChainingHost, hands it to the callback if one is set, and pops the back
 * stack.
 */
package com.server.auditor.ssh.client.fragments.chaining;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.chaining.ChainingHostsAdapter;
import com.server.auditor.ssh.client.fragments.editor.BaseEditorFragment;
import com.server.auditor.ssh.client.fragments.hostpicker.HostPicker;
import com.server.auditor.ssh.client.interfaces.Countable;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;
import java.util.List;

public class ChainingHostsEditFragment extends BaseEditorFragment implements Countable {

    private ChainingHostCallback callback;
    private String hostKey;
    private ChainingHost chainingHost;
    private TextView connectionToView;
    private Host editedHost;
    /**
     * Working copy of the chain, a separate ArrayList filled in onCreate, so edits reach
     * chainingHost only when onSave hands it over.
     */
    List<Host> hostList = new ArrayList<>();
    ChainingHostsAdapter hostsAdapter;
    /**
     * Set by HostPickerCallback when a host is picked, then consumed and cleared by the next
     * setupViews call.
     */
    Host selectedHost;

    /**
     * Packs the final host key, the optional existing chain and the optional host being edited
     * into arguments, which onCreate reads back.
     */
    public static ChainingHostsEditFragment newInstance(@NonNull final String hostKey,
                                                        @Nullable final ChainingHost chainingHost,
                                                        @Nullable final Host editedHost) {
        ChainingHostsEditFragment fragment = new ChainingHostsEditFragment();
        Bundle arguments = new Bundle();
        arguments.putString("bundle_host_key", hostKey);
        arguments.putParcelable("bundle_chaining_hosts_key", chainingHost);
        arguments.putParcelable("bundle_edited_host", editedHost);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Gives the picker the edited host, when set and not already in the chain, followed by every
     * chain host. It then updates the label to the first chain host or, for an empty chain, to
     * hostKey. Example: chain [A, B] with edited host E gives the picker [E, A, B] and labels A.
     */
    void fillHostPicker(HostPicker hostPicker) {
        List<Host> excludedHostOnCurrentEditing = new ArrayList<>();
        if (editedHost != null && !hostList.contains(editedHost)) {
            excludedHostOnCurrentEditing.add(editedHost);
        }
        excludedHostOnCurrentEditing.addAll(hostList);
        hostPicker.setHosts(excludedHostOnCurrentEditing);
        if (connectionToView != null) {
            connectionToView.setText(String.format(getString(R.string.chaining_connection_to),
                    hostList.isEmpty() ? hostKey : hostList.get(0).getReadableHostname()));
        }
    }

    private void setupViews(View view) {

        HostPicker hostPicker = new HostPicker(getActivity(), getFragmentManager(), R.id.content_frame,
                HostPickerCallback.create(this));
        hostPicker.attachTo((ViewGroup) view.findViewById(R.id.host_picker_root));

        ExpandableLinearLayout innerLayout = (ExpandableLinearLayout) view.findViewById(R.id.expandable_layout);
        innerLayout.setDuration(500);
        innerLayout.d();
        innerLayout.setClosePosition(innerLayout.getCurrentPosition());

        // A host picked in the picker is applied here, when the view is built again, at index 0 of
        // both the list and the adapter.
        if (selectedHost != null) {
            hostList.add(0, selectedHost);
            hostsAdapter.addHost(selectedHost);
            selectedHost = null;
        }

        connectionToView = (TextView) view.findViewById(R.id.connectionToTextView);
        // Default label; fillHostPicker below replaces it with the first chain host when the chain
        // is not empty.
        connectionToView.setText(String.format(getString(R.string.chaining_connection_to), hostKey));

        fillHostPicker(hostPicker);

        RecyclerView hostsRecycler = (RecyclerView) view.findViewById(R.id.hostsRecyclerView);

        hostsRecycler.setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());
        hostsRecycler.getItemAnimator().setAddDuration(500);
        hostsRecycler.getItemAnimator().setRemoveDuration(500);
        hostsRecycler.getItemAnimator().setMoveDuration(500);
        hostsRecycler.getItemAnimator().setChangeDuration(500);

        // Vertical scrolling of the recycler itself is turned off.
        hostsRecycler.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        hostsRecycler.setAdapter(hostsAdapter);

        ((TextView) view.findViewById(R.id.finalHostTextView)).setText(hostKey);

        Button clearAllButton = (Button) view.findViewById(R.id.clearAllButton);
        clearAllButton.setOnClickListener(ClearAllClickListener.create(this, hostPicker, innerLayout, clearAllButton));
    }

    @Override
    public int getTitleRes() {
        return R.string.edit_chain;
    }


    public void setCallback(ChainingHostCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onSave() {
        // Without a callback, the new list is written only into an existing chain. With a
        // callback, a missing chain is created from a null first argument and the current
        // hostList, and the chain is then reported.
        if (callback != null) {
            if (chainingHost != null) {
                chainingHost.setHostList(hostList);
            } else {
                chainingHost = new ChainingHost(null, hostList);
            }
            callback.onChainingHostChanged(chainingHost);
        }

        // Skipped when both callback and chainingHost are null, as there is no chain to update.
        if (chainingHost != null) {
            chainingHost.setHostList(hostList);
        }
        // Leaves the editor after saving, whether or not a callback was set.
        getFragmentManager().popBackStack();
    }

    @Override
    public void onCreate(@Nullable Bundle onSaveInstance) {
        super.onCreate(onSaveInstance);
        if (getArguments() != null) {
            if (getArguments().containsKey("bundle_host_key")) {
                hostKey = getArguments().getString("bundle_host_key");
            }

            if (getArguments().containsKey("bundle_chaining_hosts_key")) {
                chainingHost = getArguments().getParcelable("bundle_chaining_hosts_key");
            }

            if (getArguments().containsKey("bundle_edited_host")) {
                editedHost = getArguments().getParcelable("bundle_edited_host");
            }
        }

        // With no chain argument hostList stays empty, so the picker label starts with hostKey.
        if (chainingHost != null) {
            hostList.addAll(chainingHost.getHostList());
        }
        hostsAdapter = new ChainingHostsAdapter(getContext());
        hostsAdapter.setHosts(hostList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View chainingHostsView = inflater.inflate(R.layout.chaining_hosts_edit_fragment, container, false);
        setupViews(chainingHostsView);
        return prepareView(chainingHostsView);
    }

    public interface ChainingHostCallback {
        void onChainingHostChanged(ChainingHost hosts);
    }
}
