/*
 * Supplies BulkMergeBase with the SSH config table, the "sshconfig_set" deletion key and a row
 * builder that copies each terminal and connection setting across. Three references, to identity,
 * startup snippet and proxy, are mapped from server ids to local ids, each against its own table.
 * Because the builder always returns a model, a config is never skipped, even when one of those
 * lookups finds nothing.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigFullData;

/**
 * Takes the server's SSH configs in. While identities stay off sync, each config keeps its own.
 */
public class BulkMergeSshConfigs extends BulkMergeBase<SshConfigFullData, SshRemoteConfigDBModel> {

    @Override
    protected DbAdapterAbstract<SshRemoteConfigDBModel> getDbAdapter() {
        return AppComponent.getInstance().getSshConfigDBAdapter();
    }

    @Override
    protected String getSetName() {
        return "sshconfig_set";
    }

    @Override
    protected SshRemoteConfigDBModel createDbModel(SshConfigFullData item) {
        AppComponent component = AppComponent.getInstance();
        SshRemoteConfigDBModel model = new SshRemoteConfigDBModel();
        model.setPort(item.mPort);
        model.setColorScheme(item.mColorScheme);
        model.setFontSize(item.mFontSize);
        model.setCharset(item.mCharset);
        // Each of these three lookups searches a different table by server id, and the result is
        // stored as returned, whatever it is.
        model.setIdentityId(BulkApiAdapter.localId(component.getIdentityDBAdapter(), item.mIdentityId));
        model.setStartupSnippetId(BulkApiAdapter.localId(component.getSnippetDBAdapter(), item.mStartupSnippetId));
        model.setProxyId(BulkApiAdapter.localId(component.getProxyDBAdapter(), item.mProxyId));
        model.setIsCursorBlink(item.mIsCursorBlink);
        model.setIsPortForwarding(item.mIsPortForwarding);
        model.setKeepAlivePackages(item.mKeepAlivePackages);
        model.setStrictCheckHostKey(item.mStrictCheckHostKey);
        model.setTimeout(item.mTimeout);
        model.setUseSshKey(item.mUseSshKey);
        model.setUseMosh(item.mUseMosh);
        model.setUseAgentForwarding(item.mUseAgentForwarding);
        model.setEnvironmentVariables(item.mEnvironmentVariables);
        model.setMoshServerCommand(item.mMoshServerCommand);
        return model;
    }

    @Override
    protected String[] getLocalColumns() {
        // With identity sync off, SSH_IDENTITY_ID is dropped from the update values, so an
        // existing config keeps the identity chosen on this device. A config inserted for the
        // first time still takes the looked-up id.
        return SyncServiceHelper.isIdentitySynced() ? new String[0] : new String[]{Column.SSH_IDENTITY_ID};
    }
}
