package com.server.auditor.ssh.client.models.viewholders;

import android.widget.TextView;

/**
 * Row tag of a keychain, snippet or instance item.
 */
public class IdentityViewHolder extends ConnectionViewHolder {
    public int position;
    /**
     * Separate from titleView and subtitleView of GridItem.
     */
    public TextView title;
    public TextView subtitle;
}
