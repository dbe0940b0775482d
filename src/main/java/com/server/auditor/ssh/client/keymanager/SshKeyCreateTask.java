/*
 * Generates an SSH key pair on a background thread and, when generation succeeds, stores it as a
 * new key record and starts a full sync. The constructor only captures the user's choices, and all
 * the work happens in doInBackground, which returns null in every case. KeyPairGenerator2 fills
 * two StringBuffers with the public and private key text, and those buffers are then wrapped in an
 * SshKeyDBModel with a creation timestamp. If generation fails or throws, the task cancels itself,
 * so AsyncTask treats the run as cancelled rather than completed.
 */
package com.server.auditor.ssh.client.keymanager;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.valmenex.terminal.errors.ErrorReporter;
import com.valmenex.terminal.transport.ssh.keys.KeyPairGenerator2;
import com.valmenex.terminal.transport.ssh.keys.KeyType;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Task to create new SSH key in background
 */
public class SshKeyCreateTask extends AsyncTask<Void, Void, Void> {

    private String keyName;
    private String passphrase;
    private Integer bits;
    private KeyType transport;
    private boolean savePassphrase;

    SshKeyCreateTask(String keyName, String passphrase, Integer bits,
                     KeyType transport, boolean savePassphrase) {
        this.keyName = keyName;
        this.passphrase = passphrase;
        this.bits = bits;
        this.transport = transport;
        this.savePassphrase = savePassphrase;
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    protected Void doInBackground(Void... args) {

        // Records whether generation succeeded. It also decides whether anything is saved, because
        // a thrown exception forces it to false.
        boolean threadStatus;
        StringBuffer private_key = new StringBuffer();
        StringBuffer public_key = new StringBuffer();

        try {
            KeyPairGenerator2 generator =
                    new KeyPairGenerator2(bits, transport, passphrase);
            // The generator writes the key text into the two buffers, and its boolean result
            // controls the save branch below.
            threadStatus = generator.generateKeyPair(public_key, private_key);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().getListener().report(e);
            this.cancel(true);
            threadStatus = false;
        }

        if (threadStatus) {
            String resultLabel = keyName;
            String resultPrivate = private_key.toString();
            String resultPublic = public_key.toString();
            // Local time is formatted as year-month-day and 24-hour time to seconds, and the
            // record stores that string as its creation stamp.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateStr = fmt.format(new Date());
            // The passphrase goes into the record only when savePassphrase is set; otherwise the
            // record stores null.
            SshKeyDBModel sshKeyDBModel = new SshKeyDBModel(resultLabel,
                    savePassphrase ? passphrase : null, resultPrivate,
                    resultPublic, dateStr);
            // The record is posted before the full sync starts, so the sync can include the new
            // key.
            AppComponent.getInstance().getSshKeyApiAdapter().postItem(sshKeyDBModel);
            AppComponent.getInstance().getSyncServiceHelper().startFullSync();
        } else {
            this.cancel(true);
        }

        return null;
    }

}
