/*
 * Builds a single fixed URI once, when the class loads, and hands the same instance to every
 * caller; if parsing had failed, getLocalUri would return null.
 */
package com.server.auditor.ssh.client.util;

import java.net.URI;
import java.net.URISyntaxException;

public final class LocalUriHolder {
    private static URI localUri;

    static {
        try {
            localUri = new URI("local://user@local");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public static URI getLocalUri() {
        return localUri;
    }
}
