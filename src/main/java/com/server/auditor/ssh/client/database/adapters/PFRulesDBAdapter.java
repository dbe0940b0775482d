/*
 * Maps the port forwarding table to RuleDBModel rows. Joins each rule not marked deleted with its
 * host to build view items, and formats a rule's one-line description. The host lookup goes
 * through the HostsDBAdapter from AppComponent, one lookup per rule.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.Table;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the port forwarding rules.
 */
public class PFRulesDBAdapter extends DbAdapterAbstract<RuleDBModel> {

    public PFRulesDBAdapter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    @Override
    protected String getTable() {
        return Table.PORT_FORWARDING;
    }

    @Override
    public RuleDBModel createItemFromCursor(Cursor cursor) {
        return new RuleDBModel(cursor);
    }

    /**
     * The rules that are not deleted, each with its host and whether it is among the running
     * rule ids.
     */
    public List<PFRuleViewItem> getItemsForBaseAdapter(List<Integer> activeRuleIds) {
        HostsDBAdapter hostsDBAdapter = AppComponent.getInstance().getHostDBAdapter();
        List<PFRuleViewItem> items = new ArrayList<>();
        for (RuleDBModel rule : getItemListWhichNotDeleted()) {
            // The long rule id is cast to int to compare it with the Integer list of running ids.
            // The host comes from the rule's host id, looked up separately for every rule.
            items.add(new PFRuleViewItem(rule, hostsDBAdapter.getApplicationModel(rule.getHostId()),
                    activeRuleIds.contains((int) rule.getId())));
        }
        return items;
    }

    /**
     * For example "127.0.0.1:8080 → db.local:5432"; a dynamic rule shows only where it listens.
     */
    public static String makeDescriptionString(String type, String boundAddress, int localPort,
                                               String host, int remotePort) {
        String bound = TextUtils.isEmpty(boundAddress) ? String.valueOf(localPort)
                : boundAddress + ":" + localPort;
        // Only the exact string "Dynamic Rule" counts. Any other type, including null, gets the
        // arrow and the destination.
        if ("Dynamic Rule".equals(type)) {
            return bound;
        }
        return bound + " \u2192 " + host + ":" + remotePort;
    }
}
