/*
 * Lists known-host entries from the database and cross-checks each one against the saved hosts. A
 * match marks the entry as saved and lists the saved hosts' aliases in the row's footer. The
 * constructor loads only the saved hosts, so reload must run to fill the known-host lists and
 * refresh both. Filtering follows the same two-step protocol as the other grid adapters, with
 * beginFilter clearing shownHosts before filterItems refills it from allHosts. Headers are built
 * per row but their label is hidden.
 */
package com.server.auditor.ssh.client.adapters.grid2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.grid.CheckableGridAdapter;
import com.server.auditor.ssh.client.adapters.grid.FilterableAdapter;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.models.viewholders.ConnectionViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class KnownHostAdapter extends CheckableGridAdapter {
    /**
     * Displayed subset; getKnownHost, getCount and getView index it.
     */
    private List<KnownHost> shownHosts = new ArrayList<>();
    /**
     * Master copy that only reload replaces.
     */
    private List<KnownHost> allHosts = new ArrayList<>();
    /**
     * Saved hosts used in getView to find entries that are also saved hosts.
     */
    private List<Host> hosts = new ArrayList<>();
    private KnownHostsDBAdapter knownHostsDb = AppComponent.getInstance().getKnownHostsDBAdapter();
    private HostsDBAdapter hostsDb = AppComponent.getInstance().getHostDBAdapter();

    public KnownHostAdapter(Context context) {
        super(context);
        // Saved hosts are loaded now, but the known-host lists stay empty until reload.
        hosts.addAll(hostsDb.getItemsForBaseAdapter());
    }

    private CharSequence getHostName(int section) {
        return getKnownHost(section).getHost();
    }

    @Override
    public View getHeaderView(int position, View headerView, ViewGroup parent) {
        FilterableAdapter.HeaderHolder holder;
        if (headerView == null) {
            headerView = inflater.inflate(R.layout.header, parent, false);
            holder = new FilterableAdapter.HeaderHolder();
            holder.label = (TextView) headerView.findViewById(android.R.id.text1);
            headerView.setTag(holder);
        } else {
            holder = (FilterableAdapter.HeaderHolder) headerView.getTag();
        }
        holder.label.setText(getHostName(position));
        // The header text is set and then hidden, so headers take up space without showing the
        // host name.
        holder.label.setVisibility(View.GONE);
        return headerView;
    }

    public KnownHost getKnownHost(int position) {
        return shownHosts.get(position);
    }

    @Override
    protected Collection filterItems(String filterText) {
        if (TextUtils.isEmpty(filterText)) {
            // An empty or null filter restores all entries.
            shownHosts.addAll(allHosts);
        } else {
            for (KnownHost host : allHosts) {
                String hostName = host.getHost();
                // Matching lower-cases the stored host string but uses filterText as passed.
                if (hostName != null && hostName.toLowerCase(Locale.getDefault()).contains(filterText))
                    if (!shownHosts.contains(host))
                        shownHosts.add(host);
            }
        }
        return shownHosts;
    }

    /**
     * Reloads both lists from the database; callers must notify the adapter afterwards to redraw.
     */
    public void reload() {
        shownHosts.clear();
        shownHosts.addAll(knownHostsDb.getKnownHostsItems());

        allHosts.clear();
        allHosts.addAll(shownHosts);

        hosts.clear();
        hosts.addAll(hostsDb.getItemsForBaseAdapter());
    }

    @Override
    protected void beginFilter(@NonNull String[] filterParts) {
        shownHosts.clear();
    }

    @Override
    public int getCount() {
        return shownHosts.size();
    }

    @Override
    public Object getItem(int position) {
        return getKnownHost(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null || convertView.getTag() == null) {
            convertView = createItemView(inflater, parent);
        }
        KnownHost knownHost = shownHosts.get(position);
        ConnectionViewHolder tag = (ConnectionViewHolder) convertView.getTag();

        // The id is the row position, not a database id, so it changes when filtering reorders
        // rows.
        tag.id = position;
        String hostName = knownHost.getHost();
        // Square brackets are dropped for display only, e.g. "[example.com]:2222" shows as
        // "example.com:2222".
        hostName = hostName.replace("[", "").replace("]", "");
        tag.headerText.setText(hostName);

        tag.icon.setImageResource(R.drawable.ic_known_host_circle);
        tag.footerText.setText("");
        // The footer can grow into a long comma-separated alias list, so it is cut at the end.
        tag.footerText.setEllipsize(TextUtils.TruncateAt.END);
        String host = knownHost.getHost().split(":")[0];
        host = host.replace("[", "").replace("]", "");
        tag.inHosts = false;
        // Mark the known host as saved and list the aliases of saved hosts with the same address
        for (Host h : hosts) {
            // Exact, case-sensitive string match against each saved host's address.
            if (host.equals(h.getHost())) {
                tag.inHosts = true;
                // Also flags the model itself, so the saved-host state outlives this view.
                getKnownHost(position).setIsInHosts(true);
                // The first match's alias is written even if empty; later empty aliases are
                // skipped, so aliases "web" and "prod" give "web, prod".
                if (tag.footerText.getText().toString().isEmpty()) {
                    tag.footerText.setText(h.getAlias());
                } else {
                    if (!TextUtils.isEmpty(h.getAlias()))
                        tag.footerText.setText(tag.footerText.getText() + ", " + h.getAlias());
                }
            }
        }
        convertView.setTag(tag);

        return convertView;
    }
}
