/*
 * Derives AES keys on a background AsyncTask from a password and a Base64 salt, using PBKDF2 with
 * HMAC-SHA1, 10000 iterations and a 256-bit output. Each load method starts a KeyLoadTask with the
 * password and one of the session salts: the local salt for loadKey and loadKeyAsync, and the
 * remote encryption or HMAC salt for the other two. When the task finishes, the derived key, or
 * null on failure, goes to the registered KeyLoadListener on the main thread. loadKey also blocks
 * until the result is ready. keyFromHex rebuilds a key from stored hex without any derivation.
 */
package com.server.auditor.ssh.client.encryption;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.valmenex.terminal.errors.ErrorReporter;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.keystore.events.KeyLoadListener;

import java.security.GeneralSecurityException;
import java.security.spec.KeySpec;
import java.util.concurrent.ExecutionException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class KeyLoader {

    private KeyLoadListener listener;

    public void setListener(KeyLoadListener listener) {
        this.listener = listener;
    }

    private SecretKey deriveKey(String password, String salt) {
        SecretKey key = null;

        try {

            // Any failure, including a salt that is not valid Base64, is reported and yields a
            // null key.
            key = derivePbkdf2Key(password.toCharArray(), Base64.decode(salt, Base64.DEFAULT));

        } catch (Exception e) {
            ErrorReporter.getInstance().getListener().reportError(e,
                    "initEncryption");
            e.printStackTrace();
        }

        return key;
    }

    /**
     * Derive a secret key from the password with once-off derivation, using PBKDF2 and HMAC with SHA1.
     *
     * @param password password for deriving key
     * @param salt     salt for PBKDF2 derivation
     * @return cryptography key derived from password
     * @throws Exception
     */
    private SecretKey derivePbkdf2Key(char[] password, byte[] salt) throws Exception {

        SecretKey key;

        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            KeySpec keySpec = new PBEKeySpec(password, salt, 10000, 256);
            key = factory.generateSecret(keySpec);
            // The raw 32 derived bytes are rewrapped as an AES SecretKeySpec, because the
            // factory's key object carries the PBKDF2 algorithm name.
            key = new SecretKeySpec(key.getEncoded(), "AES");
        } catch (GeneralSecurityException ex) {
            ex.printStackTrace();
            // Fallback derivation when the platform lacks PBKDF2WithHmacSHA1
            org.bouncycastle.crypto.PBEParametersGenerator generator = new org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator();
            generator.init(org.bouncycastle.crypto.PBEParametersGenerator.PKCS5PasswordToUTF8Bytes(password), salt, 10000);
            // The length argument is in bits, so 256 yields a 32-byte key.
            key = new SecretKeySpec(((org.bouncycastle.crypto.params.KeyParameter) generator.generateDerivedParameters(256)).getKey(), "AES");
        }

        return key;
    }


    public void loadKeyAsync(String password) {
        new KeyLoadTask()
                .execute(password, Base64.encodeToString(AppSession.getInstance().getLocalSalt(), Base64.DEFAULT));
    }

    public SecretKey loadKey(String password) {
        KeyLoadTask loader = new KeyLoadTask();
        try {
            // get() blocks the caller until derivation is done. onPostExecute still runs
            // afterwards, so a registered listener is also handed the key.
            return loader.execute(password, Base64.encodeToString(AppSession.getInstance().getLocalSalt(), Base64.DEFAULT)).get();
        } catch (InterruptedException e) {
            ErrorReporter.getInstance().getListener().reportException(e);
            e.printStackTrace();
        } catch (ExecutionException e) {
            ErrorReporter.getInstance().getListener().reportException(e);
            e.printStackTrace();
        }

        // Null is returned when the wait is interrupted or the task threw.
        return null;
    }

    public void loadEncryptionKeyAsync(String password) {
        new KeyLoadTask().execute(password, AppSession.getInstance().getEncryptionSalt());
    }

    public void loadHmacKeyAsync(String password) {
        new KeyLoadTask().execute(password, AppSession.getInstance().getHmacSalt());
    }

    public SecretKey keyFromHex(String hex) {
        SecretKey key = null;
        if (!TextUtils.isEmpty(hex)) {
            try {
                // Expects the fixed-width hex written by bytesToHex without the old flag.
                // Odd-length input throws inside the try, so the result stays null.
                key = new SecretKeySpec(EncryptionUtils.hexToBytes(hex, false), "AES");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return key;
    }

    private final class KeyLoadTask extends AsyncTask<String, Void, SecretKey> {

        protected void deliverKey(SecretKey key) {
            // The listener is read when the task completes, so it must be set by then to receive
            // the key.
            if (KeyLoader.this.listener != null) {
                KeyLoader.this.listener.storeKey(key);
            }

            super.onPostExecute(key);
        }

        @Override
        protected SecretKey doInBackground(String... params) {
            return deriveKey(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(SecretKey result) {
            deliverKey(result);
        }

    }
}
