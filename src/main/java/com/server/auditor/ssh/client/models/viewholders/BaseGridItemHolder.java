package com.server.auditor.ssh.client.models.viewholders;

import android.view.View;
import android.widget.Button;

import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;

/**
 * Row tag of a checkable grid item; defaultConnection stands in when no connection is set.
 */
public class BaseGridItemHolder extends IdentityViewHolder {
    /**
     * Through its superclasses this holder also has all the fields of IdentityViewHolder,
     * ConnectionViewHolder and GridItem.
     */
    public Connection defaultConnection;
    public PFRuleViewItem item;
    public boolean active;
    public boolean inHost;
    public View closeView;
    public Button additionalClickableInfo;
}
