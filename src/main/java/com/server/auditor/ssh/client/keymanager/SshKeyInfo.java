/*
 * Reduces a stored key record to its database id, label and key type string. The type is found by
 * having JSch parse the record's private key, plus its public key when one is present.
 */
package com.server.auditor.ssh.client.keymanager;

import android.text.TextUtils;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

public class SshKeyInfo {

    private int id;

    private String label;

    /**
     * Starts empty so the getter returns "" when parsing the key fails.
     */
    private String keyType = "";


    public SshKeyInfo(SshKeyDBModel sshKeyDBModel) {
        // The database id is narrowed to int, so only ids within int range keep their value.
        this.id = (int) sshKeyDBModel.getIdInDatabase();
        this.label = sshKeyDBModel.getLabel();

        try {
            // Without a public key JSch reads the type from the private key; a parse failure leaves
            // keyType as "".
            KeyPair keyPair = KeyPair.load(new JSch(), sshKeyDBModel.getPrivateKey().getBytes(),
                    TextUtils.isEmpty(sshKeyDBModel.getPublicKey()) ?
                            null : sshKeyDBModel.getPublicKey().getBytes());
            keyType = keyPair.getKeyTypeString();
        } catch (JSchException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getKeyType() {
        return keyType;
    }
}
