/*
 * Shows the connection history in a checkable grid, with one row per used host and sticky headers
 * built from each host's creation timestamp. Two lists share the state: allHosts is the master
 * copy that setHosts replaces, and shownHosts is what getCount, getView and getHost index.
 * Filtering is a two-step protocol. beginFilter empties shownHosts, then filterItems refills it
 * from allHosts, so the two must run in that order or stale rows stay. Each row is bound through
 * HostViewBinder, then given an OS icon and a localized date and time.
 */
package com.server.auditor.ssh.client.adapters.grid2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.grid.CheckableGridAdapter;
import com.server.auditor.ssh.client.adapters.grid.FilterableAdapter;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.viewholders.ConnectionViewHolder;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.util.DateTimeUtils;
import com.server.auditor.ssh.client.util.HostViewBinder;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends CheckableGridAdapter {

    /**
     * Rows currently displayed, in display order; every position-based method reads this list.
     */
    private final List<UsedHost> shownHosts = new ArrayList<>();
    /**
     * Unfiltered copy that filterItems draws from; it changes only in setHosts.
     */
    private final Collection<UsedHost> allHosts = new ArrayList<>();

    /**
     * A null list is rejected here because setHosts would otherwise throw later.
     */
    public HistoryAdapter(Context context, List<UsedHost> hosts) {
        super(context);
        if (hosts == null) {
            throw new IllegalArgumentException("Connection list is null");
        }
        setHosts(hosts);
    }

    private void hideProgressView(ConnectionViewHolder tag) {
        tag.progressView.setVisibility(View.GONE);
        tag.dateText.setVisibility(View.VISIBLE);
    }

    /**
     * The row position doubles as the section index, so each row's header text is its own host's
     * formatted creation time.
     */
    private CharSequence formatSection(int section) {
        return DateTimeUtils.formatTimestamp(DateTimeUtils.parseTimestamp(getHost(section)
                .getCreatedAt()));
    }

    @Override
    public View getHeaderView(int position, View headerView, ViewGroup parent) {
        FilterableAdapter.HeaderHolder holder;
        if (headerView == null) {
            // Inflating with the parent but without attaching gives the header the parent's layout
            // params; the holder in the tag lets recycled headers skip findViewById.
            headerView = inflater.inflate(R.layout.header, parent, false);
            holder = new FilterableAdapter.HeaderHolder();
            holder.label = (TextView) headerView.findViewById(android.R.id.text1);
            headerView.setTag(holder);
        } else {
            holder = (FilterableAdapter.HeaderHolder) headerView.getTag();
        }
        holder.label.setText(formatSection(position));
        return headerView;
    }

    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup parent) {
        // Inflated with no root, so the layout's root params are not applied here.
        View view = inflater.inflate(R.layout.history_item, null);
        ConnectionViewHolder tag = new ConnectionViewHolder();
        tag.headerText = (TextView) view.findViewById(R.id.header_text);
        tag.footerText = (TextView) view.findViewById(R.id.footer_text);
        // fillHostTag writes the alias or user@host into titleView, and user@host under an alias
        tag.titleView = tag.headerText;
        tag.subtitleView = tag.footerText;
        tag.iconImage = (ImageView) view.findViewById(R.id.icon_image);
        tag.dateText = (TextView) view.findViewById(R.id.text_date);
        tag.timeText = (TextView) view.findViewById(R.id.text_time);
        tag.progressView = (RelativeLayout) view.findViewById(R.id.gridProgressView);

        setupItemView(view, tag);

        // getView recreates any view lacking this tag, so the tag must be set before returning.
        view.setTag(tag);
        return view;
    }

    public UsedHost getHost(int position) {
        return shownHosts.get(position);
    }

    @Override
    protected Collection filterItems(String filterText) {
        // An empty or null filter restores every host in master order.
        if (TextUtils.isEmpty(filterText)) {
            shownHosts.addAll(allHosts);
        } else {
            for (UsedHost host : allHosts) {
                URI uri = host.getUri();
                // Only the URI is searched, and hosts without one never match. The URI is
                // lower-cased but filterText is used as passed, so a match relies on filterText
                // already being lower case.
                if (uri != null && uri.toString().toLowerCase(Locale.getDefault()).contains(filterText))
                    if (!shownHosts.contains(host))
                        shownHosts.add(host);
            }
        }
        return shownHosts;
    }

    /**
     * Both lists end up with the same elements in the same order, but as separate lists, so later
     * filtering of shownHosts leaves allHosts intact.
     */
    public void setHosts(List<UsedHost> items) {
        if (items == null) {
            throw new IllegalArgumentException("Items is null");
        }
        shownHosts.clear();
        shownHosts.addAll(items);

        allHosts.clear();
        allHosts.addAll(shownHosts);
    }

    @Override
    protected void beginFilter(@NonNull String[] filterParts) {
        shownHosts.clear();
    }

    @Override
    public long getHeaderId(int position) {
        // Rows whose formatted timestamp text is equal get the same id and so share one header.
        return formatSection(position).hashCode();
    }

    @Override
    public int getCount() {
        return shownHosts.size();
    }

    @Override
    public Object getItem(int position) {
        return getHost(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        // A recycled view without a holder tag cannot be bound, so a fresh view is built instead.
        if (itemView == null || itemView.getTag() == null) {
            itemView = createItemView(inflater, parent);
        }
        UsedHost host = shownHosts.get(position);
        // fillHostTag fills the title, subtitle and terminal settings from the URI and alias, and
        // returns the holder it bound.
        ConnectionViewHolder tag = HostViewBinder.fillHostTag(itemView, host.getUri(),
                host.getAlias(), host.getColorScheme(), host.getFontSize(), host.getCharset());
        tag.connection = host;
        tag.id = host.getId();

        // Remote hosts get an icon for their detected OS model; local sessions use the fixed local
        // icon.
        if (host.getType() != ConnectionType.local) {
            tag.iconImage.setImageDrawable(OsIconProvider
                    .fromOsModelType(host.getOsModelType()).getDrawable(context));
        } else {
            tag.iconImage.setImageDrawable(OsIconProvider.LOCAL
                    .getDrawable(context));
        }

        // The same parsed creation date feeds both the locale's date format and a time-only
        // string.
        Date date = DateTimeUtils.parseTimestamp(host.getCreatedAt());
        String dateString = DateFormat.getDateFormat(context).format(date);
        String parsedTime = DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_TIME);

        tag.dateText.setText(dateString);
        tag.timeText.setText(parsedTime);
        itemView.setTag(tag);
        // Clears any progress indicator left on a recycled view and makes the date visible again.
        hideProgressView(tag);
        return itemView;
    }
}
