/*
 * Supplies BulkMergeBase with the Telnet config table, the "telnetconfig_set" deletion key and a
 * row builder that copies port, colour scheme, font size, charset and cursor blinking, with the
 * identity reference mapped to a local id.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigFullData;

/**
 * Takes the server's Telnet configs in. While identities stay off sync, each config keeps its own.
 */
public class BulkMergeTelnetConfigs extends BulkMergeBase<TelnetConfigFullData, TelnetRemoteConfigDBModel> {

    @Override
    protected DbAdapterAbstract<TelnetRemoteConfigDBModel> getDbAdapter() {
        return AppComponent.getInstance().getTelnetConfigDBAdapter();
    }

    @Override
    protected String getSetName() {
        return "telnetconfig_set";
    }

    @Override
    protected TelnetRemoteConfigDBModel createDbModel(TelnetConfigFullData item) {
        TelnetRemoteConfigDBModel model = new TelnetRemoteConfigDBModel();
        model.setPort(item.mPort);
        model.setColorScheme(item.mColorScheme);
        model.setFontSize(item.mFontSize);
        model.setCharset(item.mCharset);
        // The config is built whatever the identity lookup returns, so it is never skipped for a
        // missing identity.
        model.setIdentityId(BulkApiAdapter.localId(AppComponent.getInstance().getIdentityDBAdapter(), item.mIdentityId));
        model.setIsCursorBlink(item.mIsCursorBlink);
        return model;
    }

    @Override
    protected String[] getLocalColumns() {
        // This is checked on each call, so a change to the identity sync setting applies to the
        // next updated item. While sync is off, updates keep this device's TELNET_IDENTITY_ID.
        return SyncServiceHelper.isIdentitySynced() ? new String[0] : new String[]{Column.TELNET_IDENTITY_ID};
    }
}
