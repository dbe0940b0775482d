/*
 * Shows identities and SSH keys together in one checkable grid, with a header naming each row's
 * kind. allItems is the master list from setItems and shownItems is the displayed subset.
 * beginFilter clears shownItems and filterItems refills it, so they must run in that order. Every
 * notifyDataSetChanged first re-sorts shownItems by date or name, as chosen by the
 * "identity_sort_type" preference, then lets the base class refresh the views.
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
import com.server.auditor.ssh.client.keymanager.SshKeyInfo;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.viewholders.IdentityViewHolder;
import com.server.auditor.ssh.client.sortmenu.SortMenuController;
import com.server.auditor.ssh.client.sortmenu.SortType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class IdentityAdapter extends CheckableGridAdapter {

    /**
     * Displayed rows in display order; notifyDataSetChanged sorts this list in place.
     */
    protected List<Object> shownItems = new ArrayList<>();
    /**
     * Master list in the order given to setItems; sorting never touches it.
     */
    protected List<Object> allItems = new ArrayList<>();
    private String identityFooter;
    private String keyFooter;

    public IdentityAdapter(Context context) {
        super(context);
        // Both footers are format strings filled per row in bindItem.
        identityFooter = context.getResources().getString(R.string.identity_footer);
        keyFooter = context.getResources().getString(R.string.key_footer);
    }

    /**
     * Read on every notifyDataSetChanged, so a changed preference applies at the next refresh.
     * Enum valueOf throws IllegalArgumentException if the stored name matches no SortType
     * constant.
     */
    private SortType getSortType() {
        String name = AppComponent.getInstance().getPreferences().getString("identity_sort_type",
                SortMenuController.defaultSortType.name());
        return SortType.valueOf(name);
    }

    /**
     * Binds into the holder already stored as the view's tag; items that are neither identities
     * nor keys leave the holder's text and icon as they were.
     */
    private IdentityViewHolder bindItem(int position, View itemView) {
        Object item = shownItems.get(position);
        IdentityViewHolder tag = (IdentityViewHolder) itemView.getTag();
        if (item instanceof Identity) {
            tag.id = ((Identity) item).getId();
            String title = ((Identity) item).getTitle();
            String username = ((Identity) item).getUsername();
            // Identities without a title show their username as the header instead.
            if (TextUtils.isEmpty(title))
                tag.headerText.setText(username);
            else
                tag.headerText.setText(title);
            // The footer gets the username and the lower-cased identity type as its two format
            // arguments.
            tag.footerText.setText(String.format(identityFooter, username, ((Identity) item).getType().toString().toLowerCase(Locale.getDefault())));

            tag.icon.setImageResource(R.drawable.ic_identity_circle);
        } else if (item instanceof SshKeyInfo) {
            tag.id = ((SshKeyInfo) item).getId();
            String label = ((SshKeyInfo) item).getLabel();
            tag.headerText.setText(label);
            tag.footerText.setText(String.format(keyFooter, ((SshKeyInfo) item).getKeyType()));
            tag.icon.setImageResource(R.drawable.ic_key_circle);
        }
        return tag;
    }

    /**
     * Any item that is not an SSH key, identities included, gets the identity header title.
     */
    private CharSequence getSectionTitle(int section) {
        Object o = getItem(section);
        if (o instanceof SshKeyInfo) {
            return context.getString(R.string.shh_keys_header_title);
        } else {
            return context.getString(R.string.identity_header_title);
        }
    }

    @Override
    public View getHeaderView(int position, View headerView, ViewGroup parent) {
        FilterableAdapter.HeaderHolder holder;
        if (headerView == null) {
            // Same holder pattern as the row views: the header TextView is looked up once and kept
            // in the tag.
            headerView = inflater.inflate(R.layout.header, parent, false);
            holder = new FilterableAdapter.HeaderHolder();
            holder.label = (TextView) headerView.findViewById(android.R.id.text1);
            headerView.setTag(holder);
        } else {
            holder = (FilterableAdapter.HeaderHolder) headerView.getTag();
        }
        holder.label.setText(getSectionTitle(position));
        return headerView;
    }

    @Override
    protected Collection filterItems(String filterText) {
        // An empty or null filter restores every item in master order.
        if (TextUtils.isEmpty(filterText)) {
            shownItems.addAll(allItems);
        } else {
            for (Object item : allItems) {
                if (item instanceof Identity) {
                    Identity identity = (Identity) item;
                    String title = identity.getTitle();
                    String username = identity.getUsername();
                    // Title and username are each null-checked and lower-cased, so either one
                    // matching is enough.
                    boolean titleMatches = title != null && title.toLowerCase(Locale.getDefault()).contains(filterText);
                    boolean usernameMatches = username != null && username.toLowerCase(Locale.getDefault()).contains(filterText);
                    // contains() uses equals, so an item already shown is not added twice.
                    if (titleMatches || usernameMatches)
                        if (!shownItems.contains(item))
                            shownItems.add(item);
                } else if (item instanceof SshKeyInfo) {
                    // Keys match on label only.
                    String label = ((SshKeyInfo) item).getLabel();
                    if (label != null && label.toLowerCase(Locale.getDefault()).contains(filterText)) {
                        if (!shownItems.contains(item))
                            shownItems.add(item);
                    }
                }
            }
        }
        return shownItems;
    }

    /**
     * A null list makes addAll throw; shownItems is cleared first, so it is left empty in that
     * case.
     */
    public void setItems(List<Object> items) {
        shownItems.clear();
        shownItems.addAll(items);

        allItems.clear();
        allItems.addAll(shownItems);
    }

    @Override
    protected void beginFilter(@NonNull String[] filterParts) {
        shownItems.clear();
    }

    @Override
    public long getHeaderId(int position) {
        // Only two distinct titles exist, so adjacent rows of the same kind share a header.
        return getSectionTitle(position).hashCode();
    }

    @Override
    public int getCount() {
        return shownItems.size();
    }

    @Override
    public Object getItem(int position) {
        return shownItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views without a holder tag are rebuilt before binding.
        if (convertView == null || convertView.getTag() == null) {
            convertView = createItemView(inflater, parent);
        }
        IdentityViewHolder holder = bindItem(position, convertView);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorting happens before the base refresh so redrawn rows see the new order. A SortType
        // other than ByDate or ByName leaves the current order unchanged.
        switch (getSortType()) {
            case ByDate: {
                Collections.sort(shownItems, ByDateComparator.getInstance());
                break;
            }
            case ByName: {
                Collections.sort(shownItems, ByNameComparator.getInstance());
                break;
            }
        }
        super.notifyDataSetChanged();
    }

}
