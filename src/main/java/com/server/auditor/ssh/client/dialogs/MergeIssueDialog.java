/*
 * Presents a sync merge conflict, given as a BulkBadRequest, and lets the user resolve it by
 * deleting the offending record locally and starting a full sync. showMergeIssue validates the
 * request and builds the message from the object type's base name and a display title from
 * getItemTitle. It then shows an alert with a merge button and a cancel button. getItemTitle also
 * stores the database adapter matching the object type in currentAdapter, and removeAndResync
 * later deletes through it, so a title lookup must come before any removal. Both buttons send an
 * analytics timing event labelled with the chosen merge mode.
 */
package com.server.auditor.ssh.client.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkBadRequest;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.hostconfig.HostPersister;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class MergeIssueDialog {

    private AlertDialog dialog;
    private SyncServiceHelper syncServiceHelper;
    /**
     * Set as a side effect of getItemTitle and read by removeAndResync. An object type that
     * matches no known set leaves it unchanged.
     */
    private DbAdapterAbstract<?> currentAdapter;
    private Context context;

    public MergeIssueDialog(Context context) {
        this.context = context;
    }

    /**
     * Keeps the text before the first underscore, e.g. "sshkeycrypt_set" gives "sshkeycrypt". A
     * type without an underscore is returned as is.
     */
    private String extractBaseName(String objectType) {
        String result = objectType;
        if (objectType.contains("_")) {
            result = objectType.split("_")[0];
        }
        return result;
    }

    /**
     * The set string is compared with each MergeIssueSetType constant's name. The local id is used
     * when present, otherwise the remote id, and an unmatched set yields an empty title.
     */
    private String getItemTitle(String set, Long localId, Long remoteId) {
        String title = "";
        if (set.equals(MergeIssueSetType.group_set.toString())) {
            currentAdapter = AppComponent.getInstance().getGroupDBAdapter();
            GroupDBModel group = localId != null
                    ? ((GroupDBAdapter) currentAdapter).getItemByLocalId(localId)
                    : ((GroupDBAdapter) currentAdapter).getItemByRemoteId(remoteId);
            title = group.getTitle();
        } else if (set.equals(MergeIssueSetType.host_set.toString())) {
            currentAdapter = AppComponent.getInstance().getHostDBAdapter();
            // With a local id, the title is the display name built from the full application
            // model. A remote-only host uses its stored title, and a missing host leaves the title
            // empty.
            if (localId != null) {
                Host host = ((HostsDBAdapter) currentAdapter).getApplicationModel(localId);
                if (host != null) {
                    title = HostPersister.getDisplayName(host);
                }
            } else {
                HostDBModel hostDBModel = ((HostsDBAdapter) currentAdapter).getItemByRemoteId(remoteId);
                if (hostDBModel != null) {
                    title = hostDBModel.getTitle();
                }
            }
        } else if (set.equals(MergeIssueSetType.sshconfig_set.toString())) {
            // The adapter used for removal is the SSH config one, but the title comes from the
            // first host whose ssh_config_id column equals the local id.
            currentAdapter = AppComponent.getInstance().getSshConfigDBAdapter();
            HostsDBAdapter hostAdapter = AppComponent.getInstance().getHostDBAdapter();
            List<HostDBModel> hosts = new ArrayList<>();
            if (localId != null) {
                // Locale.US keeps the number in ASCII digits, so localId 5 gives the condition
                // "ssh_config_id = 5".
                hosts = hostAdapter.getItemList(String.format(Locale.US, "%s = %d", "ssh_config_id", localId));
            }
            // With no local id the list stays empty and the "not related" text is used, the same
            // as when no host points at this config.
            title = hosts.isEmpty()
                    ? context.getString(R.string.dialog_merge_issue_ssh_config_not_related)
                    : String.format(context.getString(R.string.dialog_merge_issue_ssh_config), hosts.get(0).getAddress());
        } else if (set.equals(MergeIssueSetType.telnetconfig_set.toString())) {
            // Mirrors the SSH config case, matched on the telnet_config_id column instead.
            currentAdapter = AppComponent.getInstance().getTelnetConfigDBAdapter();
            HostsDBAdapter hostAdapter = AppComponent.getInstance().getHostDBAdapter();
            List<HostDBModel> hosts = new ArrayList<>();
            if (localId != null) {
                hosts = hostAdapter.getItemList(String.format(Locale.US, "%s = %d", "telnet_config_id", localId));
            }
            title = hosts.isEmpty()
                    ? context.getString(R.string.dialog_merge_issue_telnet_config_not_related)
                    : String.format(context.getString(R.string.dialog_merge_issue_telnet_config), hosts.get(0).getAddress());
        } else if (set.equals(MergeIssueSetType.proxycommand_set.toString())) {
            currentAdapter = AppComponent.getInstance().getProxyDBAdapter();
            ProxyDBModel proxy = localId != null
                    ? ((ProxyDBAdapter) currentAdapter).getItemByLocalId(localId)
                    : ((ProxyDBAdapter) currentAdapter).getItemByRemoteId(remoteId);
            title = proxy.getHost();
            if (proxy.getPort() > 0) {
                title = title.concat(":").concat(String.valueOf(proxy.getPort()));
            }
        } else if (set.equals(MergeIssueSetType.sshidentity_set.toString())) {
            currentAdapter = AppComponent.getInstance().getIdentityDBAdapter();
            IdentityDBModel identity = localId != null
                    ? ((IdentityDBAdapter) currentAdapter).getItemByLocalId(localId)
                    : ((IdentityDBAdapter) currentAdapter).getItemByRemoteId(remoteId);
            // Falls back to the username when the identity has no title.
            title = TextUtils.isEmpty(identity.getTitle())
                    ? identity.getUsername()
                    : identity.getTitle();
        } else if (set.equals(MergeIssueSetType.sshkeycrypt_set.toString())) {
            currentAdapter = AppComponent.getInstance().getSshKeyDBAdapter();
            SshKeyDBModel sshKeyDBModel = localId != null
                    ? ((SshKeyDBAdapter) currentAdapter).getItemByLocalId(localId)
                    : ((SshKeyDBAdapter) currentAdapter).getItemByRemoteId(remoteId);
            title = sshKeyDBModel.getLabel();
        } else if (set.equals(MergeIssueSetType.tag_set.toString())) {
            currentAdapter = AppComponent.getInstance().getTagDBAdapter();
            TagDBModel tagDBModel = localId != null
                    ? ((TagDBAdapter) currentAdapter).getItemByLocalId(localId)
                    : ((TagDBAdapter) currentAdapter).getItemByRemoteId(remoteId);
            title = tagDBModel.getTitle();
        } else if (set.equals(MergeIssueSetType.taghost_set.toString())) {
            currentAdapter = AppComponent.getInstance().getTagHostDBAdapter();
            TagHostDBModel tagHostDBModel = localId != null
                    ? ((TagHostDBAdapter) currentAdapter).getItemByLocalId(localId)
                    : ((TagHostDBAdapter) currentAdapter).getItemByRemoteId(remoteId);
            // The tag-host link has no title of its own, so the linked tag and host are looked up
            // by their local ids. If either is missing, the title is empty.
            TagDBModel tagDBModel = AppComponent.getInstance().getTagDBAdapter().getItemByLocalId(tagHostDBModel.getTagId());
            HostDBModel hostDBModel = AppComponent.getInstance().getHostDBAdapter().getItemByLocalId(tagHostDBModel.getHostId());
            title = hostDBModel != null && tagDBModel != null
                    ? String.format(context.getResources().getString(R.string.dialog_merge_issue_tag_host), hostDBModel.getAddress(), tagDBModel.getTitle())
                    : "";
        } else if (set.equals(MergeIssueSetType.pfrule_set.toString())) {
            currentAdapter = AppComponent.getInstance().getPFRulesDBAdapter();
            RuleDBModel ruleDBModel = localId != null
                    ? ((PFRulesDBAdapter) currentAdapter).getItemByLocalId(localId)
                    : ((PFRulesDBAdapter) currentAdapter).getItemByRemoteId(remoteId);
            // The format string receives host, local port and remote port in that order.
            title = String.format(context.getResources().getString(R.string.dialog_merge_issue_pfrule),
                    ruleDBModel.getHost(),
                    ruleDBModel.getLocalPort(),
                    ruleDBModel.getRemotePort());
        } else if (set.equals(MergeIssueSetType.snippet_set.toString())) {
            currentAdapter = AppComponent.getInstance().getSnippetDBAdapter();
            SnippetDBModel snippetDBModel = localId != null
                    ? ((SnippetDBAdapter) currentAdapter).getItemByLocalId(localId)
                    : ((SnippetDBAdapter) currentAdapter).getItemByRemoteId(remoteId);
            title = snippetDBModel.getTitle();
        }
        return title;
    }

    /**
     * Removal prefers the local id over the remote id, matching the lookup order in getItemTitle.
     * The full sync starts even when nothing was removed.
     */
    private void removeAndResync(BulkBadRequest badRequest) {
        if (badRequest != null) {
            //remove bad items
            if (badRequest.getLocalId() != null) {
                currentAdapter.removeItemByLocalId(badRequest.getLocalId());
            } else if (badRequest.getRemoteId() != null) {
                currentAdapter.removeItemByRemoteId(badRequest.getRemoteId());
            }
        }
        // re-sync
        syncServiceHelper.startFullSync();
    }

    public void showMergeIssue(final BulkBadRequest badRequest, SyncServiceHelper syncServiceHelper) {
        // While a merge dialog is on screen, further calls are ignored, so only one conflict is
        // shown at a time and the others are dropped.
        if (dialog == null || !dialog.isShowing()) {
            // A request is shown only if it names at least one id and carries an error message,
            // though the message text itself isn't displayed.
            if (badRequest == null
                    || (badRequest.getLocalId() == null && badRequest.getRemoteId() == null)
                    || badRequest.getErrorMessage() == null) {
                return;
            }
            // Stored for removeAndResync, which runs from the button handler after this method has
            // returned.
            this.syncServiceHelper = syncServiceHelper;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            // getItemTitle runs while the message is built, so currentAdapter is set before either
            // button can be pressed.
            alertDialogBuilder.setTitle(R.string.dialog_title_merge_issue)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(Html.fromHtml(String.format(context.getString(R.string.dialog_message_merge_issue),
                            extractBaseName(badRequest.getObjectType()),
                            getItemTitle(badRequest.getObjectType(), badRequest.getLocalId(), badRequest.getRemoteId()))))
                    .setPositiveButton(R.string.dialog_positive_merge_issue, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            // The event is labelled with the signed-in user's name and sent with a
                            // fixed timing of 0.
                            AnalyticsTracker.getInstance().sendTimingLabelled("Merge Issue",
                                    AppSession.getInstance().getApiKey().getUsername(),
                                    String.format("Set: %s; mode merge: %s", badRequest.getObjectType(), "Auto merge"), 0L);
                            // The dialog is cancelled before the local delete and resync begin.
                            dialog.cancel();
                            removeAndResync(badRequest);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            AnalyticsTracker.getInstance().sendTimingLabelled("Merge Issue",
                                    AppSession.getInstance().getApiKey().getUsername(),
                                    String.format("Set: %s; mode merge: %s", badRequest.getObjectType(), "Manually merge"), 0L);
                            // Cancel only records the choice. The conflicting record stays and no
                            // sync is started.
                            dialog.cancel();
                        }
                    });
            dialog = alertDialogBuilder.create();
            dialog.show();
        }
    }

    /**
     * Constant names must equal the object type strings carried by BulkBadRequest, since
     * getItemTitle compares against toString().
     */
    enum MergeIssueSetType {
        group_set,
        host_set,
        sshconfig_set,
        telnetconfig_set,
        proxycommand_set,
        sshidentity_set,
        sshkeycrypt_set,
        tag_set,
        taghost_set,
        pfrule_set,
        snippet_set
    }
}
