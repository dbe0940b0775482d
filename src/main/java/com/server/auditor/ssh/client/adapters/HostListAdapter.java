/*
 * Binds each connection entry to a list row: the base adapter supplies the row's holder, and this
 * class fills its header, its footer and a fixed host icon. Item ids fall back to the base default
 * of 0.
 */
package com.server.auditor.ssh.client.adapters;

import android.content.Context;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.suggestions.hosts.items.ConnectionSelectFragment;
import com.server.auditor.ssh.client.models.viewholders.IdentityViewHolder;

public class HostListAdapter extends ItemListAdapter<ConnectionSelectFragment> {
    public HostListAdapter(Context context) {
        super(context);
    }

    protected IdentityViewHolder getHolder(int position, View view) {
        ConnectionSelectFragment fragmentHost = getItem(position);
        IdentityViewHolder holder = super.getHolder(position, view);
        // The cast on null selects the getTitle overload that takes a String array.
        holder.headerText.setText(fragmentHost.getTitle((String[]) null));
        holder.footerText.setText(fragmentHost.getSubtitle());
        holder.iconImage.setImageResource(R.drawable.ic_host_active);
        return holder;
    }
}
