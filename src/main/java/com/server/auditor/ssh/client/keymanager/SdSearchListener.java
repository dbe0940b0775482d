package com.server.auditor.ssh.client.keymanager;

import java.util.List;

/**
 * Told the paths of the private keys found on the device storage.
 */
interface SdSearchListener {
    void onSearchFinished(List<String> result);
}
