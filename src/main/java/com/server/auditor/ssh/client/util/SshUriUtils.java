/*
 * Builds ssh, mosh and telnet URIs from a user, host and port, and checks user and host parts by
 * trying to build an SSH URI from them. All builders share makeUri. It fills a missing or zero
 * port with the scheme default (22, or 23 for telnet), URL-encodes the user part, and returns null
 * when the host is empty or the URI cannot be built.
 */
package com.server.auditor.ssh.client.util;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.server.auditor.ssh.client.logging.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

public class SshUriUtils {

    private static final int SSH_DEFAULT_PORT = 22;

    public static boolean isValidUserInfo(String userInfo) {
        // The host is fixed to localhost, so the result depends only on whether a URI can be built
        // with this user part.
        URI uri = makeSshUri(userInfo, "localhost", SSH_DEFAULT_PORT);
        return uri != null && !TextUtils.isEmpty(uri.getHost());
    }

    public static boolean isValidHost(String host) {
        URI uri = makeSshUri("root", host, SSH_DEFAULT_PORT);
        return uri != null && !TextUtils.isEmpty(uri.getHost());
    }

    public static boolean isValidUri(URI uri) {
        // Null user info passes, since makeUri skips encoding for it and builds a URI without a
        // user part.
        return isValidHost(uri.getHost()) && isValidUserInfo(uri.getUserInfo());
    }

    /**
     * @param username is user part of SSH uri
     * @param host     is the host part
     * @param port     is port part
     * @return SSH URI
     */
    @Nullable
    public static URI makeSshUri(String username, String host, Integer port) {
        return makeUri("ssh", host, username, port, SSH_DEFAULT_PORT);
    }

    @Nullable
    public static URI makeMoshUri(String host, String username, Integer port) {
        return makeUri("mosh", host, username, port, SSH_DEFAULT_PORT);
    }

    private static URI makeUri(String scheme, String host, String username, Integer port, int defaultPort) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        if (port == null || port == 0) {
            port = defaultPort;
        }
        URI uri;
        try {

            /* Escape the user part; on failure it is used as is */
            if (!TextUtils.isEmpty(username)) {
                try {
                    // For example, "me@corp" becomes "me%40corp", so an @ in the name cannot end
                    // the user part early.
                    username = URLEncoder.encode(username, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Crashlytics.logException(e);
                }
            }

            uri = new URI(
                    scheme, username, host, port, null, null, null);

            if (TextUtils.isEmpty(uri.getHost())) {
                DebugLog.logDebug("SshUtils", "makeUri() called with: host = [" + host
                        + "], port = [" + port + "]");
                DebugLog.logError("SshUtils", "uri.getHost() is empty!");
                return null;
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
            uri = null;
        }
        return uri;
    }

    @Nullable
    public static URI makeTelnetUri(String host, String username, Integer port) {
        return makeUri("telnet", host, username, port, 23);
    }
}
