/*
 * Lists PF rules under sticky headers that group them by whether each rule is active. Each row has
 * an icon and a close control that reflect the rule's background session in SessionManager.
 * setItems must run before anything reads items: it makes the given list the shown list and copies
 * it into allItems, which filtering draws from. A filter pass clears the shown list in beginFilter
 * and refills it in filterItems. getView binds the row text, then updateStatusViews uses the
 * active rule ids and the session state to decide whether the row is active and which icon it
 * gets.
 */
package com.server.auditor.ssh.client.adapters.grid2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmenex.terminal.session2.BackgroundSession;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.grid.CheckableGridAdapter;
import com.server.auditor.ssh.client.models.viewholders.BaseGridItemHolder;
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.util.AppUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PfRuleListAdapter extends CheckableGridAdapter {

    private List<PFRuleViewItem> items;
    private List<PFRuleViewItem> allItems = new ArrayList<>();

    /**
     * Icon resources keyed by rule type string. A rule type missing from these maps gets no icon
     * update.
     */
    private static final Map<String, Integer> ACTIVE_ICONS = new HashMap<>();
    private static final Map<String, Integer> INACTIVE_ICONS = new HashMap<>();

    static {
        ACTIVE_ICONS.put("Dynamic Rule", R.drawable.ic_pf_dynamic_active_circle);
        ACTIVE_ICONS.put("Local Rule", R.drawable.ic_pf_local_active_circle);
        ACTIVE_ICONS.put("Remote Rule", R.drawable.ic_pf_remote_active_circle);

        INACTIVE_ICONS.put("Dynamic Rule", R.drawable.ic_pf_dynamic_inactive_circle);
        INACTIVE_ICONS.put("Local Rule", R.drawable.ic_pf_local_inactive_circle);
        INACTIVE_ICONS.put("Remote Rule", R.drawable.ic_pf_remote_inactive_circle);
    }

    public PfRuleListAdapter(Context context) {
        super(context);
        allItems = new ArrayList<>();
    }

    /**
     * A rule is active only when its id is among SessionManager's active rules and its background
     * session reports connected. If it is in the list but not connected, the close view appears so
     * that session can be removed; if it is not in the list, the close view stays hidden.
     */
    private void updateStatusViews(BaseGridItemHolder holder) {
        Map<String, Integer> ICONS;

        holder.active = false;
        ICONS = INACTIVE_ICONS;

        holder.closeView.setVisibility(View.GONE);

        List<Integer> connections = SessionManager.getInstance().getActiveRules();
        // The id is narrowed to int to match the Integer list; a long would box to Long, and
        // contains would never find it.
        if (connections != null && connections.contains((int) holder.id)) {
            if (!SessionManager.getInstance().getBackgroundSession(holder.id).isConnected()) {
                holder.closeView.setVisibility(View.VISIBLE);
                holder.closeView.setOnClickListener(createCloseClickListener(holder.id));
            } else {
                holder.active = true;
            }
        } else {
            holder.closeView.setVisibility(View.GONE);
        }

        if (holder.active) {
            ICONS = ACTIVE_ICONS;
        } else {
            ICONS = INACTIVE_ICONS;
        }

        // For example, a connected "Local Rule" gets ic_pf_local_active_circle. An unknown type
        // leaves whatever icon the recycled view already had.
        Integer resId = ICONS.get(holder.item.getRuleType());
        if (resId != null) {
            holder.icon.setImageResource(resId);
        }
    }

    /**
     * The session is fetched before removal so its listener can still be cleared once
     * SessionManager no longer holds it.
     */
    private View.OnClickListener createCloseClickListener(final long connectionId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //close connection
                BackgroundSession background = SessionManager.getInstance().getBackgroundSession(connectionId);
                SessionManager.getInstance().removeBackgroundSession(connectionId);
                background.setListener(null);
            }
        };
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        PfHeaderHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.header, parent, false);
            holder = new PfHeaderHolder();
            holder.titleView = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (PfHeaderHolder) convertView.getTag();
        }
        PFRuleViewItem item = getRuleItem(position);
        // Starts with the inactive title and switches it only if the rule at this position is
        // active.
        holder.titleView.setText(R.string.inactive_pf_rules);

        if (item.isActive()) {
            holder.titleView.setText(R.string.active_pf_rules);
        }
        return convertView;
    }

    public PFRuleViewItem getRuleItem(int position) {
        return items.get(position);
    }

    @Override
    protected Collection filterItems(String query) {
        if (!TextUtils.isEmpty(query)) {
            // Adds a rule once if its lowercased URI, description or host contains the query. The
            // contains checks stop a rule that matches in several fields from being added twice.
            // Assumes beginFilter has emptied items.
            for (PFRuleViewItem item : allItems) {
                URI itemUri = item.getUri();
                if (itemUri != null) {
                    if (itemUri.toString().toLowerCase(Locale.getDefault()).contains(query) && !items.contains(item)) {
                        items.add(item);
                    }
                }

                String itemDescription = item.getDescription();
                if (itemDescription != null) {
                    if (itemDescription.toLowerCase(Locale.getDefault()).contains(query) && !items.contains(item)) {
                        items.add(item);
                    }
                }

                String itemHost = item.getHost();
                if (itemHost != null) {
                    if (itemHost.toLowerCase(Locale.getDefault()).contains(query) && !items.contains(item)) {
                        items.add(item);
                    }
                }
            }
        } else {
            items.addAll(allItems);
        }

        return items;
    }

    /**
     * The passed list itself becomes the shown list, and filtering clears and refills it, so the
     * caller's list changes too.
     */
    public void setItems(List<PFRuleViewItem> items) {
        if (items == null) {
            throw new IllegalArgumentException("Items is null");
        }
        this.items = items;
        allItems.clear();
        allItems.addAll(this.items);
    }

    @Override
    protected void beginFilter(@NonNull String[] filterWords) {
        items.clear();
    }

    @Override
    public long getHeaderId(int position) {
        PFRuleViewItem item = getRuleItem(position);

        // The id is the hash of the section string. All active rules therefore share one id and
        // all inactive rules another, and the sticky grid groups rows by that id.
        String header = context.getString(R.string.inactive_connection);
        if (item.isActive()) {
            header = context.getString(R.string.active_connection_header);
        }

        return header.hashCode();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getRuleItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null || convertView.getTag() == null) {
            convertView = createItemView(inflater, parent);
        }
        PFRuleViewItem item = items.get(position);
        BaseGridItemHolder holder = (BaseGridItemHolder) convertView.getTag();
        // The header line is the host with the user and port from the rule's SSH properties,
        // formatted by AppUtils.
        holder.headerText.setText(AppUtils.formatUserHost(item.getHost(), item.getSafeSshProperties().getUser(), item.getSafeSshProperties().getPort()));
        holder.id = item.getId();
        holder.inHost = item.isInHost();
        holder.footerText.setText(item.getDescription());

        holder.item = item;

        updateStatusViews(holder);

        convertView.setTag(holder);
        return convertView;
    }

    class PfHeaderHolder {
        public TextView titleView;
    }
}
