/*
 * Builds an SshKeyDBModel from a private key file on disk and, when one exists, the matching file
 * with ".pub" appended. JSch parses the private key first, so an invalid key throws JSchException
 * before the files are read. If the public key text is absent or empty, it is rebuilt from an
 * unencrypted private key. It stays empty for encrypted keys. The label defaults to the key path,
 * and the stored passphrase is always empty.
 */
package com.server.auditor.ssh.client.keymanager;

import android.text.TextUtils;
import android.util.Base64;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helper class that loads SshKeyDBModel from key
 */
public class SshKeyFileLoader {

    private String readFileAsString(File file) throws IOException {
        return new String(readFileBytes(file));
    }

    /**
     * Returns an empty string on any read failure, such as a missing .pub file. The caller then
     * treats that as "no public key" instead of failing.
     */
    private String readFileAsStringSafe(File file) {
        try {
            byte[] buffer = readFileBytes(file);
            return new String(buffer);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Copies the file in 1024-byte chunks until read returns -1, so files of any length are
     * returned whole.
     */
    private byte[] readFileBytes(File file) throws IOException {
        InputStream inputStream = new FileInputStream(file);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int bytesRead;
        byte[] buffer = new byte[1024];

        while ((bytesRead = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, bytesRead);
        }

        byteArrayOutputStream.flush();
        byteArrayOutputStream.close();
        inputStream.close();
        return byteArrayOutputStream.toByteArray();
    }

    public SshKeyDBModel loadKey(String keyPath) throws JSchException, IOException {
        return loadKey(keyPath, null);
    }

    SshKeyDBModel loadKey(String keyPath, String defaultLabel)
            throws JSchException, IOException {
        // A null or empty label falls back to the full key path, so "/keys/id_rsa" becomes its own
        // label.
        if (TextUtils.isEmpty(defaultLabel)) {
            defaultLabel = keyPath;
        }

        String pubKeyPath = keyPath + ".pub";
        File keyFile = new File(keyPath);
        File pubKeyFile = new File(pubKeyPath);

        JSch jsch = new JSch();

        // addIdentity makes JSch parse the key. When a .pub file exists, it is parsed alongside
        // the private key with an empty passphrase.
        if (!pubKeyFile.isFile()) {
            jsch.addIdentity(keyPath);
        } else {
            jsch.addIdentity(keyPath, pubKeyPath, new byte[0]);
        }

        String privateKey = readFileAsString(keyFile);
        String publicKey = readFileAsStringSafe(pubKeyFile);

        // For an unencrypted key, the public key is rebuilt in the one-line "type base64blob"
        // form, such as "ssh-rsa AAAA...". NO_WRAP plus removing CR and LF keeps it on a single
        // line.
        if (TextUtils.isEmpty(publicKey)) {
            KeyPair keyPair = KeyPair.load(new JSch(), privateKey.getBytes(), null);
            if (!keyPair.isEncrypted()) {
                publicKey = keyPair.getKeyTypeString() + " " + Base64.encodeToString(keyPair.getPublicKeyBlob(), Base64.NO_WRAP);
                if (!TextUtils.isEmpty(publicKey)) {
                    publicKey = publicKey.replace("\n", "").replace("\r", "");
                }
            }
        }

        if (TextUtils.isEmpty(publicKey)) {
            publicKey = "";
        }

        // The saved passphrase is always an empty string, whatever the key file needed.
        return new SshKeyDBModel(defaultLabel, "", privateKey, publicKey);
    }
}
