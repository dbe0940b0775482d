/*
 * Reads connection tuning values from SharedPreferences once, in the constructor. Keep-alive
 * interval, keep-alive max count, connection timeout and compression level are stored as strings
 * and parsed to ints, and two permission flags are read as booleans. The getters return this
 * snapshot, so preference changes made later are not seen. TerminalSettings builds on this class
 * by calling this constructor through super.
 */
package com.server.auditor.ssh.client.ssh.settings;

import android.content.SharedPreferences;

public class ConnectionSettings {

    /**
     * These initial values match the preference defaults, so a value that fails to parse leaves
     * 60, 1, 60 or 0 in place.
     */
    private int keepAliveInterval = 60;
    private int keepAliveMaxCount = 1;
    private int connectionTimeout = 60;
    private int compressionLevel = 0;
    private boolean hostOsPermission;
    private boolean parseHistoryPermission;

    public ConnectionSettings(SharedPreferences prefs) {
        String keepAliveIntervalString = prefs.getString("keep_alive_interval", String.valueOf(60));
        String keepAliveMaxCountString = prefs.getString("keep_alive_max_count", String.valueOf(1));
        String connectionTimeoutString = prefs.getString("ssh_connection_timeout", String.valueOf(60));

        String compressionLevelString = prefs.getString("compression_level_new", String.valueOf(0));

        // Both permission flags default to true when their key is missing.
        setHostOsPermission(prefs.getBoolean("host_os_permission", true));

        setParseHistoryPermission(prefs.getBoolean("parse_history_permission", true));

        // Each parse has its own try block, so one malformed value, for example "abc" for
        // compression_level_new, falls back to its default without affecting the others.
        try {
            compressionLevel = Integer.parseInt(compressionLevelString);
        } catch (NumberFormatException e) {
        }

        try {
            keepAliveInterval = Integer.parseInt(keepAliveIntervalString);
        } catch (NumberFormatException e) {
        }

        try {
            keepAliveMaxCount = Integer.parseInt(keepAliveMaxCountString);
        } catch (NumberFormatException e) {
        }

        try {
            connectionTimeout = Integer.parseInt(connectionTimeoutString);
        } catch (NumberFormatException e) {
        }
    }

    public int getKeepAliveInterval() {
        return keepAliveInterval;
    }

    public void setHostOsPermission(boolean hostOsPermission) {
        this.hostOsPermission = hostOsPermission;
    }

    public int getKeepAliveMaxCount() {
        return keepAliveMaxCount;
    }

    public void setParseHistoryPermission(boolean parseHistoryPermission) {
        this.parseHistoryPermission = parseHistoryPermission;
    }

    public int getCompressionLevel() {
        return compressionLevel;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public boolean isHostOsPermission() {
        return hostOsPermission;
    }

    public boolean isParseHistoryPermission() {
        return parseHistoryPermission;
    }
}
