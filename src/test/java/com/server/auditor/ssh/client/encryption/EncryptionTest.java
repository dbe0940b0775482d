/*
 * Checks KeyLoader's password-derived AES keys and ApplicationEncryptor's round trip under the
 * stored local key. It also checks that decryption yields null once the session holds a different
 * key, that a launch reads a local key saved in the older hex preference form with its leading
 * zero byte intact, and that encrypting without a key throws. The tests share the AppSession
 * singleton, so each one stores or sets the key it relies on before using it.
 */
package com.server.auditor.ssh.client.encryption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.preference.PreferenceManager;

import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.keystore.handlers.LocalKeyHandler;
import com.server.auditor.ssh.client.navigation.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import javax.crypto.SecretKey;

@RunWith(RobolectricTestRunner.class)
public class EncryptionTest {

    @Test
    public void keyIsDerivedFromThePassword() {
        // Derivation is deterministic, so the same phrase gives the same 32 bytes. It is also case
        // sensitive: changing one letter's case gives different bytes.
        SecretKey key = new KeyLoader().loadKey("correct horse");

        assertEquals("AES", key.getAlgorithm());
        assertEquals(32, key.getEncoded().length);
        assertArrayEquals(key.getEncoded(), new KeyLoader().loadKey("correct horse").getEncoded());
        assertFalse(Arrays.equals(key.getEncoded(), new KeyLoader().loadKey("correct horsE").getEncoded()));
    }

    @Test
    public void valueIsEncryptedAndDecryptedBack() {
        // The key stored here is the local key that the encryptor's value methods work under.
        new LocalKeyHandler().storeKey(new KeyLoader().loadKey("device id"));
        ApplicationEncryptor encryptor = new ApplicationEncryptor();

        String encrypted = encryptor.encryptValue("s3cret password");

        assertNotEquals("s3cret password", encrypted);
        assertFalse(encrypted.contains("s3cret"));
        assertEquals("s3cret password", encryptor.decryptValue(encrypted));
    }

    @Test
    public void valueDoesNotDecryptUnderAnotherKey() {
        new LocalKeyHandler().storeKey(new KeyLoader().loadKey("device id"));
        ApplicationEncryptor encryptor = new ApplicationEncryptor();
        // The value is encrypted under the stored key before the session key is replaced.
        String encrypted = encryptor.encryptValue("s3cret password");

        // The same encryptor now decrypts under the other key, and the failure shows as a null
        // result rather than an exception.
        AppSession.getInstance().setLocalKey(new KeyLoader().loadKey("another device"));

        assertNull(encryptor.decryptValue(encrypted));
    }

    @Test
    public void keyStoredTheOldWayKeepsItsLeadingZeroByteAtStart() {
        // Index 0 stays zero and indexes 1 to 31 hold 3, 6, up to 93, so the key begins with a
        // zero byte that the read-back must keep.
        byte[] key = new byte[32];
        for (int i = 1; i < key.length; i++) {
            key[i] = (byte) (i * 3);
        }
        Application app = RuntimeEnvironment.getApplication();
        // an install from before the new algorithm wrote its local key in the old hex form
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("local_secret_key", EncryptionUtils.bytesToHex(key, true)).commit();

        // Starting the app is what reads the saved preference into the session's local key.
        Launcher.start();

        assertArrayEquals(key, AppSession.getInstance().getLocalKey(app).getEncoded());
    }

    @Test(expected = NullPointerException.class)
    public void encryptingWithoutAKeyIsRefused() {
        // Both the key argument and the third argument are null; the test expects a
        // NullPointerException rather than a result.
        new ApplicationEncryptor().encrypt("s3cret password", null, null);
    }
}
