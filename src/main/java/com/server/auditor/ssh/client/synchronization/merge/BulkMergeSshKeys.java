/*
 * Supplies BulkMergeBase with the SSH key table, the "sshkeycrypt_set" deletion key and a row
 * builder from label, passphrase, private key and public key, which merge decrypts before
 * createDbModel runs.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyFullData;

/**
 * Takes the server's SSH keys in; the creation time stays this device's own.
 */
public class BulkMergeSshKeys extends BulkMergeBase<SshKeyFullData, SshKeyDBModel> {

    @Override
    protected DbAdapterAbstract<SshKeyDBModel> getDbAdapter() {
        return AppComponent.getInstance().getSshKeyDBAdapter();
    }

    @Override
    protected String getSetName() {
        return "sshkeycrypt_set";
    }

    @Override
    protected SshKeyDBModel createDbModel(SshKeyFullData item) {
        return new SshKeyDBModel(item.mLabel, item.mPassphrase, item.mPrivateKey, item.mPublicKey);
    }

    @Override
    protected String[] getLocalColumns() {
        // Only updates drop CREATED_AT. A key inserted from the server still stores whatever
        // creation value the model puts in its values.
        return new String[]{Column.CREATED_AT};
    }
}
