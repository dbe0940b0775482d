/*
 * Saves a loaded key as the session's local key, after sending an analytics event when its encoded
 * length is off.
 */
package com.server.auditor.ssh.client.keystore.handlers;

import javax.crypto.SecretKey;

import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.keystore.events.KeyLoadListener;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;

public class LocalKeyHandler implements KeyLoadListener {

    @Override
    public void storeKey(SecretKey key) {
        // Report local keys that are not 32 bytes long
        if (key != null && key.getEncoded().length != 32) {
            // A 16-byte key, for example, is labelled Secret Key Length = 16.
            AnalyticsTracker.getInstance().sendTimingLabelled("BUG_SEARCH", "On Finish Local Key Generating",
                    String.format("Secret Key Length = %d", key.getEncoded().length), 0L);
        }
        // A null key skips the report but is still stored.
        AppSession.getInstance().setLocalKey(key);
    }
}
