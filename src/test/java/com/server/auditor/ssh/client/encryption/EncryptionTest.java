package com.server.auditor.ssh.client.encryption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.keystore.handlers.LocalKeyHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import javax.crypto.SecretKey;

@RunWith(RobolectricTestRunner.class)
public class EncryptionTest {

    @Test
    public void keyIsDerivedFromThePassword() {
        SecretKey key = new KeyLoader().loadKey("correct horse");

        assertEquals("AES", key.getAlgorithm());
        assertEquals(32, key.getEncoded().length);
        assertArrayEquals(key.getEncoded(), new KeyLoader().loadKey("correct horse").getEncoded());
        assertFalse(Arrays.equals(key.getEncoded(), new KeyLoader().loadKey("correct horsE").getEncoded()));
    }

    @Test
    public void valueIsEncryptedAndDecryptedBack() {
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
        String encrypted = encryptor.encryptValue("s3cret password");

        AppSession.getInstance().setLocalKey(new KeyLoader().loadKey("another device"));

        assertNull(encryptor.decryptValue(encrypted));
    }

    @Test(expected = NullPointerException.class)
    public void encryptingWithoutAKeyIsRefused() {
        new ApplicationEncryptor().encrypt("s3cret password", null, null);
    }
}
