package com.server.auditor.ssh.client.fragments.portforwarding;

import android.content.Context;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.groupconfig.GroupSshConfigurator;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.session.SessionManager;

/**
 * Actions on the port forwarding rules list: a tap starts a stopped rule over SSH to its host and
 * stops a running one; edit and delete act on stored rules.
 */
public abstract class AbstractPortForwardingController implements ConnectionListener {

    private final Context context;
    private final PortForwardingCallback callback;
    private final PFRulesDBAdapter rulesDbAdapter;

    public interface PortForwardingCallback {
        void onRulesChanged();

        void showError(String message);
    }

    public AbstractPortForwardingController(Context context, PortForwardingCallback callback,
                                            PFRulesDBAdapter rulesDbAdapter) {
        this.context = context;
        this.callback = callback;
        this.rulesDbAdapter = rulesDbAdapter;
    }

    public abstract void editRule(long ruleId, RuleDBModel rule);

    public void reloadRules() {
        callback.onRulesChanged();
    }

    /**
     * The rule runs on its host with the host's group settings merged in; the session id is the
     * rule id.
     */
    private void startRule(RuleDBModel rule) {
        Host host = AppComponent.getInstance().getHostDBAdapter().getApplicationModel(rule.getHostId());
        if (host == null) {
            callback.showError(context.getString(R.string.pf_rule_host_not_found));
            return;
        }
        GroupSshConfigurator.patchHostSshConfig(host);
        SessionManager.getInstance().addPortForwardingRule(host, rule, rule.getIdInDatabase());
    }

    /**
     * Active rules are held as ints, so the id is narrowed; a match holds only for ids within int
     * range.
     */
    @Override
    public void onConnectionMoved(Connection connection, long ruleId) {
        if (SessionManager.getInstance().getActiveRules().contains((int) ruleId)) {
            SessionManager.getInstance().removeBackgroundSession(ruleId);
        } else {
            // If no rule has that id, nothing starts, but the list is still refreshed.
            RuleDBModel rule = rulesDbAdapter.getItemByLocalId(ruleId);
            if (rule != null) {
                startRule(rule);
            }
        }
        callback.onRulesChanged();
    }

    @Override
    public void onItemRemoved(long ruleId) {
        // Hands the stored rule to editRule, or null when no row has that id.
        editRule(ruleId, rulesDbAdapter.getItemByLocalId(ruleId));
    }

    /**
     * A running rule is stopped first. A rule the server never had is removed at once; the others
     * are marked deleted for the next sync.
     */
    @Override
    public void onItemsRemoved(long[] ruleIds) {
        for (long ruleId : ruleIds) {
            RuleDBModel rule = rulesDbAdapter.getItemByLocalId(ruleId);
            if (rule == null) {
                continue;
            }
            if (SessionManager.getInstance().getActiveRules().contains((int) ruleId)) {
                SessionManager.getInstance().removeBackgroundSession(ruleId);
            }
            // -1 means the server never had the rule. Status 2 is the deleted mark the next sync
            // reads.
            if (rule.getIdOnServer() != -1L) {
                rule.setStatus(2);
                rulesDbAdapter.editByLocalId(ruleId, rule);
            } else {
                rulesDbAdapter.removeItemByLocalId(ruleId);
            }
        }
        callback.onRulesChanged();
        // A full sync starts after every removal call, even when every id was skipped.
        AppComponent.getInstance().getSyncServiceHelper().startFullSync();
    }

    @Override
    public void onConnectionAdded(Connection connection) {
    }

    @Override
    public void onConnectionEdited(Connection connection) {
    }

    @Override
    public void onConnectionDeleted(Connection connection) {
    }
}
