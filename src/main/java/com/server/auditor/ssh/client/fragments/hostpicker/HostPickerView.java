/*
 * Shows a host selector row (an icon and a label) that opens a host list of a chosen kind in a
 * fragment container and shows the picked host. The constructor sets up the list fragment and its
 * selection callback. attachTo inflates the row, finds its views and wires the open/close toggle,
 * so it must run before any selection, setIcon or setLabel, which use those views. A pick, whether
 * tapped or made through selectHost, closes the list, informs the caller's callback, stores the
 * host and then redraws icon and label with the current formatter. Listener, when set, hears opens
 * and closes caused by clicking the row.
 */
package com.server.auditor.ssh.client.fragments.hostpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.hosts.GroupHostsAdapter;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.Host;

public final class HostPickerView {

    private Context context;
    private FragmentManager fragmentManager;
    private @IdRes int containerId;

    /**
     * One fragment instance is reused for every open, so its loaded group and adapter state
     * survive between openings.
     */
    private HostListFragment hostList = new HostListFragment();
    private HostListFragment.HostSelectListener callback;

    /**
     * Indicates what kind of hosts should be shown in host picker.
     *
     */
    private GroupHostsAdapter.Kind mode;

    public HostPickerView(Context context, FragmentManager fragmentManager, @IdRes int containerId
            , GroupHostsAdapter.Kind mode, HostListFragment.HostSelectListener listener) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;

        this.mode = mode;
        callback = listener;

        GroupHostsAdapter adapter = new GroupHostsAdapter(context);
        adapter.setKind(mode);
        hostList.setAdapter(adapter);
        hostList.loadHostsForGroup((Long) null);
        hostList.setGridListener(new HostListFragment.HostSelectListener() {
            @Override
            public void onHostSelected(Host host) {
                // Order matters: the list is popped before the caller is told, and the row is
                // redrawn only after selectedHost is stored.
                hideHostList();
                callback.onHostSelected(host);
                selectedHost = host;
                // Uses icon and label, so a selection made before attachTo would dereference null
                // views.
                updateSelection();
            }
        });
    }

    /**
     * Does nothing while no host has been chosen.
     */
    private void updateSelection() {
        if (selectedHost != null) {
            // A non-zero id shows the host's OS icon and a formatted label. For id 0 only the icon
            // changes, to the fixed Android image, and the label keeps its previous text.
            if (selectedHost.getId() != 0) {
                icon.setVisibility(View.VISIBLE);
                OsIconProvider iconProvider = OsIconProvider.fromOsModelType(selectedHost.getOsModelType());
                icon.setImageDrawable(iconProvider.getDrawable(context));
                label.setText(formatter.toLabel(selectedHost));
            } else {
                icon.setImageResource(R.drawable.os_android_active);
            }
        }
    }

    private boolean isHostListShown() {
        return fragmentManager.findFragmentById(containerId) instanceof HostListFragment;
    }

    private void showHostList() {
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction
                .replace(containerId, hostList)
                .addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Public so a host activity can close the list, for example from its own back handling. The
     * boolean reports whether a list was actually open and popped.
     */
    public boolean hideHostList() {
        if (isHostListShown()) {
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }

    private ImageView icon;
    private TextView label;

    /**
     * Forces the icon visible, since the layout may start with it hidden.
     */
    public void setIcon(Drawable d) {
        icon.setVisibility(View.VISIBLE);
        icon.setImageDrawable(d);
    }

    /**
     * Defaults to alias-first labels. setFormatter may replace it, and the change takes effect at
     * the next selection redraw.
     */
    private LabelFormatter<Host> formatter = new AliasLabelFormatter();
    private Host selectedHost;

    /**
     * Inflates host_picker into group and keeps references to its image and text views. These
     * fields stay null until this runs.
     */
    public void attachTo(ViewGroup group) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.host_picker, group);
        icon = (ImageView) v.findViewById(R.id.hostImageView);
        label = (TextView) v.findViewById(R.id.hostTextView);

        // Clicking the row toggles the list. The optional Listener is notified only for clicks on
        // the row, not when a pick or hideHostList closes the list.
        group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHostListShown()) {
                    hideHostList();
                    if (listener != null)
                        listener.onClosed();
                } else {
                    showHostList();
                    if (listener != null)
                        listener.onOpened();
                }
            }
        });

        // Terminal mode shows the row but disables both the container and the label, so the list
        // cannot be opened from it.
        if (mode == GroupHostsAdapter.Kind.Terminal) {
            group.setEnabled(false);
            label.setEnabled(false);
        } else if (mode == GroupHostsAdapter.Kind.SFTP) {
            label.setTextColor(Color.BLACK);
        }
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onOpened();
        void onClosed();
    }

    public void setFormatter(@NonNull LabelFormatter<Host> formatter) {
        this.formatter = formatter;
    }

    /**
     * Routes through the list fragment's listener, so a programmatic pick hides the list, calls
     * back and updates the row exactly as a tap does.
     */
    public void selectHost(Host host) {
        hostList.notifyHostSelected(host);
    }

    /**
     * Overwrites the label directly. The next selection redraw replaces it with the formatter's
     * output for hosts with a non-zero id.
     */
    public void setLabel(String text) {
        label.setText(text);
    }

}
