/*
 * Deletes SSH keys, asking first when hosts still use the key. `deleteKey` looks for remote hosts
 * whose identity holds the key. If any are found, a dialog lists them, and its positive button
 * goes through `SshKeyDeleteClickListener` to `deleteKeyById` with notification always on. With no
 * such hosts the key is deleted at once. `deleteKeyById` looks the key up by local id, deletes it
 * through the API adapter and, if asked, calls `listener`. `listener` must be set before any call
 * that notifies.
 */
package com.server.auditor.ssh.client.fragments.sshkeys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseArray;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.keymanager.SshKeyInfo;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.HostType;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshKeyApiAdapter;
import com.server.auditor.ssh.client.dialogs.ConfirmDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class SshKeyDeleter {
    private SshKeyApiAdapter sshKeyApiAdapter;
    private SshKeyDBAdapter sshKeyDbAdapter;
    private AlertDialog.Builder dialogBuilder;
    private KeyDeleteListener listener;


    public SshKeyDeleter(AlertDialog.Builder dialogBuilder) {
        AppComponent appComponent = AppComponent.getInstance();
        this.sshKeyDbAdapter = appComponent.getSshKeyDBAdapter();
        this.sshKeyApiAdapter = appComponent.getSshKeyApiAdapter();
        this.dialogBuilder = dialogBuilder;
    }

    /**
     * Groups every host by the local id of its identity's key, then returns only the group for
     * `keyId`. The result is null when no host uses that key. The local id is cast to int to serve
     * as the `SparseArray` key.
     */
    private List<Connection> findConnectionsUsingKey(int keyId) {
        SparseArray<List<Connection>> connections = new SparseArray<>();
        List<Host> items = AppComponent.getInstance().getHostDBAdapter().getItemsForBaseAdapter();
        for (Host host : items) {
            Identity identity = null;
            // Only remote hosts are checked; for other host types the identity stays null and the
            // host is skipped.
            if (host.getHostType() == HostType.remote) {
                identity = host.getSafeSshProperties().getIdentity();
            }
            if (identity != null && identity.getSshKey() != null) {
                int localKeyId = (int) identity.getSshKey().getIdInDatabase();

                List<Connection> conns = connections.get(localKeyId);
                if (conns == null) {
                    conns = new ArrayList<>();
                    connections.put(localKeyId, conns);
                }
                conns.add(host);
            }
        }
        return connections.get(keyId);
    }

    public KeyDeleteListener getListener() {
        return listener;
    }

    public void setListener(KeyDeleteListener listener) {
        this.listener = listener;
    }

    /**
     * With `notifyListener` true, `listener` must already be set, since it is called without a
     * check.
     */
    public void deleteKeyById(long id, boolean notifyListener) {
        sshKeyApiAdapter.deleteItem(sshKeyDbAdapter.getItemByLocalId(id));
        if (notifyListener) {
            listener.onKeyDeleted();
        }
    }

    public void deleteKey(SshKeyInfo keyInfo, boolean notifyListener) {
        // A null key is rejected with `IllegalArgumentException` before any lookup.
        if (keyInfo == null) {
            throw new IllegalArgumentException("I can not delete null ssh key");
        }

        List<Connection> connections = findConnectionsUsingKey(keyInfo.getId());
        // A null or empty result means no host uses the key, so deletion goes straight through
        // without a dialog.
        if (connections != null && !connections.isEmpty()) {
            ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialogBuilder(dialogBuilder);
            // One listener instance serves both buttons and tells them apart by the `which` value.
            DialogInterface.OnClickListener dialogOnClickListener = SshKeyDeleteClickListener.create(
                    this,
                    keyInfo
            );
            // The dialog text is built from the key's label and the hosts that use it.
            AlertDialog.Builder builder = confirmDialogBuilder.buildDialog(keyInfo.getLabel(), connections);
            builder.setPositiveButton(R.string.ok, dialogOnClickListener)
                    .setNegativeButton(R.string.cancel, dialogOnClickListener)
                    .create()
                    .show();
        } else {
            deleteKeyById(keyInfo.getId(), notifyListener);
        }
    }

    public interface KeyDeleteListener {
        void onKeyDeleted();
    }

}
