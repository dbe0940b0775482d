/*
 * Renders snippets as list rows, using each snippet's id both as the row id and as the holder id.
 */
package com.server.auditor.ssh.client.adapters;

import android.content.Context;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.viewholders.IdentityViewHolder;

public class SnippetListAdapter extends ItemListAdapter<SnippetItem> {
    public SnippetListAdapter(Context context) {
        super(context);
    }

    protected long getItemKey(SnippetItem item) {
        return item.getId();
    }

    protected IdentityViewHolder getHolder(int position, View view) {
        // The label string is read through the row view's context, since this adapter keeps no
        // context of its own.
        SnippetItem snippet = this.getItem(position);
        IdentityViewHolder holder = super.getHolder(position, view);
        holder.id = snippet.getId();
        holder.headerText.setText(snippet.getTitle());
        holder.iconImage.setImageResource(R.drawable.ic_snippets_icon_circle);
        // The footer is the localized label, a colon and a space, then the whole script, so a
        // script uptime ends the footer with ": uptime".
        String footer = String.format("%s: %s", new Object[]{view.getContext().getString(R.string.snippet_list_footer_script), snippet.getScript()});
        holder.footerText.setText(footer);
        return holder;
    }
}
