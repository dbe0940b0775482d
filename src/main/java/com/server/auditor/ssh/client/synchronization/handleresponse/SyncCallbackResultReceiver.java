package com.server.auditor.ssh.client.synchronization.handleresponse;

import android.os.Bundle;

/**
 * Gets each result that SyncIntentService sends back: the HTTP or status code and a bundle whose
 * "bundle_action" names the request.
 */
public interface SyncCallbackResultReceiver {
    /**
     * Tell requests apart by the "bundle_action" entry in data, not by resultCode alone.
     */
    void onServiceCallback(int resultCode, Bundle data);
}
