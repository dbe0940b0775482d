/*
 * Generates an SSH key pair with JSch and writes both halves as text into StringBuffers supplied
 * by the caller. The constructor fixes the type and checks the size, and generateKeyPair then
 * creates, serialises and appends the keys. It returns true only if generation and writing
 * finished, while a JSchException is logged and yields false.
 */
package com.valmenex.terminal.transport.ssh.keys;

import android.text.TextUtils;

import com.valmenex.terminal.errors.ErrorReporter;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;

import java.io.ByteArrayOutputStream;

public class KeyPairGenerator2 {
    private int keySize;
    private final KeyType keyType;
    private String passphrase;

    public KeyPairGenerator2(int size, KeyType type, String phrase) throws Exception {
        keyType = type;
        setKeySize(size);
        passphrase = phrase;
    }

    private void setKeySize(int value) throws Exception {
        if (keyType == KeyType.RSA) {
            // The size is checked only for RSA. For example, 512 throws and 2048 passes, while
            // other types keep any value given.
            if (value < 768 || value > 4096) {
                throw new IllegalArgumentException("Invalid size of the key");
            }
        }

        keySize = value;
    }

    private int getKeySize() {
        return keySize;
    }

    private KeyType getKeyType() {
        return keyType;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public boolean generateKeyPair(StringBuffer publicKey, StringBuffer privateKey) {
        boolean result = false;

        ByteArrayOutputStream prvkey = new ByteArrayOutputStream();
        ByteArrayOutputStream pubkey = new ByteArrayOutputStream();

        KeyPair pair;

        try {
            // toCode converts the enum into the integer type JSch expects, and the size is passed
            // unchanged.
            pair = KeyPair.genKeyPair(new JSch(), KeyType.toCode(getKeyType()), getKeySize());

            // An empty or null passphrase writes the private key unencrypted. JSch writes Ed25519
            // private keys only in the OpenSSH format.
            if (getKeyType() == KeyType.ED25519) {
                pair.writeOpenSSHv1PrivateKey(prvkey, TextUtils.isEmpty(getPassphrase()) ? null : getPassphrase().getBytes());
            } else if (!TextUtils.isEmpty(getPassphrase())) {
                pair.writePrivateKey(prvkey, getPassphrase().getBytes());
            } else {
                pair.writePrivateKey(prvkey);
            }

            // An empty comment writes the public key line without a trailing comment.
            pair.writePublicKey(pubkey, "");
            // append(Object) adds the stream's toString(), which is the written bytes decoded with
            // the default charset.
            publicKey.append(pubkey);
            privateKey.append(prvkey);

            result = true;
        } catch (JSchException error) {
            ErrorReporter.getInstance().getListener().logException(error);
        }

        return result;
    }
}
