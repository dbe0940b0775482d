/*
 * Loads account state from the app's shared preferences into AppSession and checks what counts as
 * logged in and when the session is locked. It also checks that the local salt is made once and
 * then kept.
 */
package com.server.auditor.ssh.client.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class AppSessionTest {

    private SharedPreferences preferences;
    private AppSession session;

    @Before
    public void setUp() {
        preferences = AppComponent.getInstance().getPreferences();
        session = AppSession.getInstance();
    }

    @Test
    public void accountNeedsUsernameAndKeyAndIsProOnlyWhenLoggedIn() {
        preferences.edit().putString("SA_USERNAME", "user@example.org")
                .putBoolean("is_widget_enabled", true).commit();
        // A username without SA_KEY does not count as logged in, so there is no pro mode and no
        // API key; the widget flag stored as true still reads as enabled.
        session.loadFromPreferences(preferences);
        assertFalse(session.isLoggedIn());
        assertFalse(session.isProMode());
        assertNull(session.getApiKey());
        assertTrue(session.isFeatureEnabled());

        preferences.edit().putString("SA_KEY", "token").putString("SA_SALT", "c2FsdA==").commit();
        // Once SA_KEY and a salt are added and loaded again, the session is logged in with sync
        // on, and the API key carries the stored username.
        session.loadFromPreferences(preferences);
        assertTrue(session.isLoggedIn());
        assertTrue(session.isSyncEnabled());
        assertEquals("user@example.org", session.getApiKey().getUsername());
        assertEquals("c2FsdA==", session.getEncryptionSalt());
    }

    @Test
    public void loggedInSessionIsLockedUntilBothKeysAreLoaded() {
        preferences.edit().putString("SA_USERNAME", "user@example.org").putString("SA_KEY", "token").commit();
        session.loadFromPreferences(preferences);
        session.setEncryptionKey(new SecretKeySpec(new byte[32], "AES"));
        // A logged-in session that has the encryption key but no HMAC key is locked; setting the
        // HMAC key unlocks it.
        session.setHmacKey(null);
        assertTrue(session.isLocked());
        session.setHmacKey(new SecretKeySpec(new byte[32], "AES"));
        assertFalse(session.isLocked());
    }

    @Test
    public void localSaltIsMadeOnceAndKept() {
        byte[] salt = session.getLocalSalt();
        // The salt is 8 bytes long, and a second call returns the same bytes.
        assertEquals(8, salt.length);
        assertArrayEquals(salt, session.getLocalSalt());
    }
}
