/*
 * Builds the grid rows for one level of the group tree. setItems collects the non-deleted
 * subgroups whose parent is the given group, plus those given hosts that sit in it and suit the
 * picker kind, and keeps them in allItems as the unfiltered set. items holds what the grid shows:
 * filtering rebuilds it from allItems, and every notifyDataSetChanged re-sorts it into groups
 * followed by hosts. getView then fills each row from either a host or a group.
 */
package com.server.auditor.ssh.client.adapters.hosts;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.grid.CheckableGridAdapter;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.hostconfig.ConnectionTagFormatter;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.viewholders.BaseGridItemHolder;
import com.server.auditor.ssh.client.sortmenu.SortMenuController;
import com.server.auditor.ssh.client.sortmenu.SortType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The groups and hosts of one group level: subgroups first, then hosts, each sorted by the hosts
 * screen's sort choice. A picker's kind leaves out the hosts it cannot open.
 */
public class GroupHostsAdapter extends CheckableGridAdapter<Object> {

    /**
     * Which picker the list serves; with no kind set, every host is kept.
     */
    public enum Kind {
        Terminal, SFTP, PortForwarding
    }

    /**
     * The rows the grid shows, in display order; filtering and sorting rewrite it in place.
     */
    protected final List<Object> items = new ArrayList<>();
    /**
     * The whole level as setItems built it. filterItems always searches this list rather than
     * items, so a narrower search can widen again.
     */
    private final List<Object> allItems = new ArrayList<>();
    private final ConnectionTagFormatter formatter;
    private Kind kind;
    private Long currentGroupId;
    /**
     * Words of the last filter, kept so getView can highlight them in host labels; empty until a
     * filter begins.
     */
    private String[] filterTokens = {};

    public GroupHostsAdapter(Context context) {
        super(context);
        formatter = new ConnectionTagFormatter(context);
    }

    /**
     * Must come before setItems, because the kind is checked only while setItems picks hosts.
     */
    public void setKind(Kind kind) {
        this.kind = kind;
    }

    public Long getCurrentGroupId() {
        return currentGroupId;
    }

    /**
     * Keeps the subgroups of the group (the top level for null) and the given hosts that are in
     * it.
     */
    public void setItems(List<Host> hosts, Long groupId) {
        currentGroupId = groupId;
        allItems.clear();
        // Groups come from the database, not from the argument, so only non-deleted children of
        // this level appear.
        for (GroupDBModel group : AppComponent.getInstance().getGroupDBAdapter().getItemListWhichNotDeleted()) {
            if (equalIds(group.getParentGroupId(), groupId)) {
                allItems.add(group);
            }
        }
        for (Host host : hosts) {
            // A host with no group counts as top level, so it matches only when groupId is null
            // too.
            Long hostGroupId = host.getGroup() == null ? null : host.getGroup().getIdInDatabase();
            if (equalIds(hostGroupId, groupId) && isShown(host)) {
                allItems.add(host);
            }
        }
        // items starts as an unsorted copy; the groups-then-hosts order appears only once
        // notifyDataSetChanged runs.
        items.clear();
        items.addAll(allItems);
        formatter.reloadTagHosts();
    }

    /**
     * Two nulls are equal (both top level), null and a value are not, and values compare by equals
     * rather than by Long identity.
     */
    private static boolean equalIds(Long first, Long second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * SFTP and port forwarding need an ssh host.
     */
    private boolean isShown(Host host) {
        if (kind == Kind.SFTP || kind == Kind.PortForwarding) {
            return host.getType() == ConnectionType.ssh;
        }
        return true;
    }

    /**
     * Runs once per token after beginFilter emptied items, so the result is the union of the
     * matches: tokens web and db give every row whose text holds web or db, each added once thanks
     * to the contains check. Host text joins alias, address and labels; a group with a null title
     * never matches. The text is lowered in the default locale, but the token is used as given.
     */
    @Override
    protected Collection<?> filterItems(String filterToken) {
        for (Object item : allItems) {
            String text = item instanceof Host
                    ? ((Host) item).getAlias() + " " + ((Host) item).getHost() + " "
                    + formatter.buildLabels((Host) item)
                    : ((GroupDBModel) item).getTitle();
            if (text != null && text.toLowerCase(Locale.getDefault()).contains(filterToken)
                    && !items.contains(item)) {
                items.add(item);
            }
        }
        return items;
    }

    @Override
    protected void beginFilter(@NonNull String... filterTokens) {
        this.filterTokens = filterTokens;
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view without a holder tag is not reused, since the cast below needs one.
        if (convertView == null || convertView.getTag() == null) {
            convertView = createItemView(inflater, parent);
        }
        BaseGridItemHolder holder = (BaseGridItemHolder) convertView.getTag();
        Object item = getItem(position);
        if (item instanceof Host) {
            Host host = (Host) item;
            // Hosts put themselves in connection, while groups set it to null, which tells the two
            // kinds of row apart.
            holder.id = host.getId();
            holder.connection = host;
            holder.headerText.setText(host.getHeaderText());
            holder.footerText.setText(formatter.highlightLabels(host, filterTokens));
            holder.icon.setImageDrawable(host.getType() == ConnectionType.local
                    ? OsIconProvider.LOCAL.getDrawable(context)
                    : OsIconProvider.fromOsModelType(host.getOsModelType()).getDrawable(context));
        } else {
            GroupDBModel group = (GroupDBModel) item;
            holder.id = group.getIdInDatabase();
            holder.connection = null;
            holder.headerText.setText(group.getTitle());
            // Queries the database on each bind; a group with 3 non-deleted hosts shows 3 followed
            // by the hosts_fragment string.
            int count = AppComponent.getInstance().getHostDBAdapter()
                    .getItemsCountWhichNotDeleted(group.getIdInDatabase());
            holder.footerText.setText(String.format("%d %s", count,
                    context.getString(R.string.hosts_fragment)));
            holder.icon.setImageResource(R.drawable.ic_floating_group_accent);
        }
        return convertView;
    }

    /**
     * Falls back to the sort menu's default. A stored name that is not a SortType constant makes
     * valueOf throw IllegalArgumentException.
     */
    private SortType getSortType() {
        return SortType.valueOf(AppComponent.getInstance().getPreferences().getString(
                "hosts_sort_type", SortMenuController.defaultSortType.name()));
    }

    /**
     * Sorts on every refresh, so a new sort choice shows at once.
     */
    @Override
    public void notifyDataSetChanged() {
        List<GroupDBModel> groups = new ArrayList<>();
        List<Host> hosts = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof Host) {
                hosts.add((Host) item);
            } else {
                groups.add((GroupDBModel) item);
            }
        }
        // ByName sorts groups by title and hosts by alias; any other sort type sorts groups by id
        // and hosts by interaction.
        if (getSortType() == SortType.ByName) {
            Collections.sort(groups, new GroupTitleComparator());
            Collections.sort(hosts, new HostAliasComparator());
        } else {
            Collections.sort(groups, new GroupIdComparator());
            Collections.sort(hosts, new HostInteractionComparator());
        }
        // Rebuilt so that groups always come before hosts, whatever the sort.
        items.clear();
        items.addAll(groups);
        items.addAll(hosts);
        super.notifyDataSetChanged();
    }
}
