/*
 * Copies a stored key's public key into authorized_keys on a host picked from a list. onCreate
 * reads the key from the intent and shows a host list. Picking a host stores it in selectedHost
 * and asks for confirmation, and confirming runs exportKey. exportKey derives the public key text,
 * builds a shell command and runs it over an SSH session; success is read from the command output
 * containing EXPORTED_MARK. onExportFinished reports the result once per attempt and closes the
 * screen only on success.
 */
package com.server.auditor.ssh.client.keymanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.adapters.hosts.GroupHostsAdapter;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.dialogs.ProgressDialogHelper;
import com.server.auditor.ssh.client.fragments.hostpicker.HostListFragment;
import com.server.auditor.ssh.client.groupconfig.GroupSshConfigurator;
import com.server.auditor.ssh.client.keymanager.cache.SshKeyExporter;
import com.server.auditor.ssh.client.models.Host;
import com.valmenex.terminal.session2.base.SessionBase;
import com.server.auditor.ssh.client.session.SessionCallback;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.ssh.settings.ConnectionSettings;

/**
 * Adds the public key of a stored key to ~/.ssh/authorized_keys on an SSH host picked from the
 * hosts list, running the command over an SSH exec session.
 */
public class SshKeyExpActivity extends SshBaseFragmentActivity {

    /**
     * Printed by the remote command only after every earlier step succeeded; its presence in the
     * output is the success signal.
     */
    static final String EXPORTED_MARK = "ssh-key-exported";

    private SshKeyDBModel key;
    private Host selectedHost;
    private ProgressDialogHelper progressDialog;
    /**
     * Guards onExportFinished so that, per attempt, only the first of the output and
     * session-stopped callbacks is reported.
     */
    private boolean exportFinished;

    /**
     * The stored public key, or the one taken from the private key when none is stored; null when
     * an encrypted private key cannot be opened.
     */
    static String getPublicKeyText(SshKeyDBModel key) {
        if (!TextUtils.isEmpty(key.getPublicKey())) {
            return key.getPublicKey().trim();
        }
        try {
            // Only the private key is given; JSch derives the public part from it.
            KeyPair keyPair = KeyPair.load(new JSch(), key.getPrivateKey().getBytes(), null);
            // An encrypted key with no saved passphrase, or with one that fails to decrypt it,
            // yields null.
            if (keyPair.isEncrypted() && (TextUtils.isEmpty(key.getPassphrase())
                    || !keyPair.decrypt(key.getPassphrase().getBytes()))) {
                return null;
            }
            // The result is in authorized_keys line form: the key type string, a space, then the
            // base64 of the public key blob without line breaks.
            return keyPair.getKeyTypeString() + " "
                    + Base64.encodeToString(keyPair.getPublicKeyBlob(), Base64.NO_WRAP);
        } catch (JSchException e) {
            return null;
        }
    }

    /**
     * The shell command that appends the key and prints the mark once it is written.
     */
    static String buildExportCommand(String publicKey) {
        // Wraps the key in single quotes and turns each embedded quote into quote, backslash,
        // quote, quote: a'b becomes 'a'\''b', so the shell sees one literal word.
        String quoted = "'" + publicKey.replace("'", "'\\''") + "'";
        // Steps are joined by &&, so a failure at mkdir, chmod or the append stops the chain
        // before the mark is echoed.
        return "mkdir -p ~/.ssh && chmod 700 ~/.ssh && echo " + quoted
                + " >> ~/.ssh/authorized_keys && chmod 600 ~/.ssh/authorized_keys && echo "
                + EXPORTED_MARK;
    }

    static void handleHostSelected(SshKeyExpActivity activity, Host host) {
        // Kept until the dialog is answered; a negative click or a cancel clears it.
        activity.selectedHost = host;
        DialogInterface.OnClickListener listener = SshKeyExpDialogClickListener.create(activity);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.export_key_to_host_title)
                .setMessage(activity.getString(R.string.export_key_to_host_message,
                        activity.key.getLabel(), host.getHeaderText()))
                .setPositiveButton(R.string.ok, listener)
                .setNegativeButton(R.string.cancel, listener)
                .setOnCancelListener(SshKeyExpCancelListener.create(activity))
                .show();
    }

    static void handleDialogClick(SshKeyExpActivity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.exportKey();
        } else {
            activity.selectedHost = null;
        }
    }

    static void handleDialogCancel(SshKeyExpActivity activity, DialogInterface dialog) {
        activity.selectedHost = null;
    }

    /**
     * Back from the hosts list leaves the screen.
     */
    static void handleBackStackChanged(SshKeyExpActivity activity) {
        if (activity.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            activity.finish();
        }
    }

    private void exportKey() {
        String publicKey = getPublicKeyText(key);
        // Reported as a failure right away, without showing the progress dialog or opening a
        // session.
        if (publicKey == null) {
            onExportFinished(false);
            return;
        }
        // Cleared before each attempt so that this attempt's first callback is reported even after
        // an earlier attempt finished.
        exportFinished = false;
        progressDialog.show();
        Host host = GroupSshConfigurator.patchHostSshConfig(selectedHost);
        SessionManager.getInstance().connectSshSession(host, buildExportCommand(publicKey),
                new SessionCallback() {
                    @Override
                    public void onSessionStarted(SessionBase session) {
                    }

                    @Override
                    public void onSessionStopped(int result) {
                        // A stop reports failure; if the output callback already reported, the
                        // guard in onExportFinished ignores this call.
                        runOnUiThread(() -> onExportFinished(false));
                    }

                    @Override
                    public void onSessionDisconnected(SessionBase session) {
                    }
                }, new ConnectionSettings(preferences),
                output -> runOnUiThread(() -> onExportFinished(output != null && output.contains(EXPORTED_MARK))),
                false);
    }

    private void onExportFinished(boolean exported) {
        if (exportFinished) {
            return;
        }
        exportFinished = true;
        progressDialog.dismiss();
        SshKeyExporter.logExportResult(exported);
        Toast.makeText(this, exported ? R.string.key_exported : R.string.key_export_failed,
                Toast.LENGTH_LONG).show();
        // On failure the screen stays open so another host can be picked.
        if (exported) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssh_key_exp_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.choose_host));
        }
        key = getIntent().getParcelableExtra("ssh_key_extra");
        progressDialog = new ProgressDialogHelper(this, getString(R.string.exporting_key));

        GroupHostsAdapter adapter = new GroupHostsAdapter(this);
        adapter.setKind(GroupHostsAdapter.Kind.SFTP);
        HostListFragment hostList = new HostListFragment();
        hostList.setAdapter(adapter);
        hostList.setGridListener(SshKeyExpHostSelectListener.create(this));
        // Added to the back stack so back first pops the list; handleBackStackChanged then sees an
        // empty stack and finishes.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, hostList)
                .addToBackStack(null)
                .commit();
        getSupportFragmentManager().addOnBackStackChangedListener(SshKeyExpBackStackListener.create(this));
    }
}
