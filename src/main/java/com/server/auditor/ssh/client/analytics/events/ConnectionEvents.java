/*
 * Reports connection analytics through the AnalyticsTracker singleton: session lengths by
 * connection type, a one-time "first session" timing, retry counts before a successful connect,
 * which SSH settings a connection used, and port-forwarding session lengths. The first-session
 * timing needs two calls in order: storeFirstSessionId saves a session id into SharedPreferences
 * when the session starts, and trackFirstSessionLength later sends the first-session timing only
 * if the ending session's id matches the saved one. After that it sets an "is over" flag so the
 * timing is never sent again.
 */
package com.server.auditor.ssh.client.analytics.events;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.valmenex.terminal.session2.BackgroundSession;
import com.valmenex.terminal.session2.TerminalSession;
import com.valmenex.terminal.session2.types.SessionType;
import com.valmenex.terminal.transport.model.ConnectionType;
import com.valmenex.terminal.transport.ssh.PortForwardTransport;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.proxy.ProxyType;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.util.analytics.interval.CountScale;
import com.server.auditor.ssh.client.widget.editors.EnvironmentVariablesEditorLayout;

import java.util.ArrayList;
import java.util.List;

public final class ConnectionEvents {
    private static final String SETTINGS_CATEGORY = "Hosts";

    /**
     * Computes the session length as end time minus start time and passes it, with the preference
     * keys and event names for the session's connection type, to trackSessionLength. Connection
     * types other than the four handled cases send nothing.
     */
    public static void trackFirstSessionLength(SharedPreferences preferenceManager, long id, TerminalSession session) {
        long timeStop = session.getEndDate().getTime();
        long timeStart = session.getStartDate().getTime();
        long sessionSeconds = timeStop - timeStart;

        // MOSH reuses the SSH first-session keys, so an SSH and a MOSH session share one saved
        // first-session id and one "is over" flag.
        ConnectionType connectionType = session.getCharsetState();
        switch (connectionType) {
            case SSH:
                // Only SSH passes a non-zero count, the sum of the session's horizontal and
                // vertical scroll values. The other types pass 0, which skips the data-counter
                // event.
                trackSessionLength(preferenceManager, id, "first_ssh_session_is_over", "first_ssh_session_id",
                        "First Session Length Time SSH", "Session Length Time SSH", sessionSeconds,
                        session.getScrollX() + session.getScrollY());
                break;
            case MOSH:
                trackSessionLength(preferenceManager, id, "first_ssh_session_is_over", "first_ssh_session_id",
                        "First Session Length Time Mosh", "Session Length Time MOSH", sessionSeconds, 0);
                break;
            case Telnet:
                trackSessionLength(preferenceManager, id, "first_telnet_session_is_over", "first_telnet_session_id",
                        "First Session Length Time Telnet", "Session Length Time Telnet", sessionSeconds, 0);
                break;
            case Local:
                trackSessionLength(preferenceManager, id, "first_local_session_is_over", "first_local_session_id",
                        "First Session Length Time Local", "Session Length Time Local", sessionSeconds, 0);
                break;
        }
    }

    /**
     * Sends the first-session timing at most once per key set, then the general session-length
     * timing on every call. The flag is written with apply(), so it is saved asynchronously, but
     * the in-memory preferences see it at once.
     */
    private static void trackSessionLength(final SharedPreferences preferenceManager, long session_id,
                                           final String isOverCheckKey, final String currentSessionIdKey,
                                           final String firstHistoryItemKey, final String notFirstHistoryItemKey,
                                           long sessionSeconds, long lineCount) {
        // Both checks must pass: the flag is still unset, and the saved id equals this session's
        // id. A missing id reads as -1, so no real id matches until storeFirstSessionId has saved
        // one.
        if (!preferenceManager.getBoolean(isOverCheckKey, false)
                && preferenceManager.getLong(currentSessionIdKey, -1) == session_id) {
            AnalyticsTracker.getInstance().sendTiming(SETTINGS_CATEGORY, firstHistoryItemKey, sessionSeconds);
            preferenceManager.edit().putBoolean(isOverCheckKey, true).apply();
        }

        // Sent for every session of the type, including the first one, which is therefore reported
        // under both event names.
        AnalyticsTracker.getInstance().sendTiming(SETTINGS_CATEGORY, notFirstHistoryItemKey, sessionSeconds);
        // The check runs on the raw count and the count is divided by 1024 twice only when sent.
        // For example, 2,097,152 is sent as 2.
        if (lineCount > 0) {
            AnalyticsTracker
                    .getInstance()
                    .sendTimingScaled(SETTINGS_CATEGORY, "Session Data Counter SSH",
                            new CountScale(), lineCount / 1024 / 1024);
        }
    }

    /**
     * Saves the id only when all of these hold: the matching "should send" flag is true, the first
     * session is not yet marked over, and no id is saved yet (read as -1). The first qualifying
     * SSH, Telnet or Local session therefore claims the slot and later sessions leave it alone.
     * MOSH and other types are not handled here.
     */
    public static void storeFirstSessionId(SharedPreferences preferenceManager,
                                           TerminalSession session, int id) {
        if (session.getCharsetState().equals(ConnectionType.SSH)
                && preferenceManager.getBoolean("should_send_fist_ssh_session_event", false)
                && !preferenceManager.getBoolean("first_ssh_session_is_over", false)
                && preferenceManager.getLong("first_ssh_session_id", -1) == -1) {
            preferenceManager
                    .edit()
                    .putLong("first_ssh_session_id", id)
                    .apply();
        } else if (session.getCharsetState().equals(ConnectionType.Telnet)
                && preferenceManager.getBoolean("should_send_fist_telnet_session_event", false)
                && !preferenceManager.getBoolean("first_telnet_session_is_over", false)
                && preferenceManager.getLong("first_telnet_session_id", -1) == -1) {
            preferenceManager
                    .edit()
                    .putLong("first_telnet_session_id", id)
                    .apply();
        } else if (session.getCharsetState().equals(ConnectionType.Local)
                && preferenceManager.getBoolean("should_send_fist_local_session_event", false)
                && !preferenceManager.getBoolean("first_local_session_is_over", false)
                && preferenceManager.getLong("first_local_session_id", -1) == -1) {
            preferenceManager
                    .edit()
                    .putLong("first_local_session_id", id)
                    .apply();
        }
    }

    /**
     * Keeps a running count of failed attempts in preferences. A failure saves the increased
     * count. A success resets the count to 0 and reports the number of attempts, including the
     * successful one.
     */
    public static void trackConnectionFailures(SharedPreferences preferenceManager, boolean isConnected) {
        int failedTries = preferenceManager.getInt("connection_failed_counter", 0);
        // The count is increased before the branch, so the reported value includes the successful
        // attempt. After two stored failures, a success sends 3.
        failedTries++;
        if (!isConnected) {
            preferenceManager
                    .edit()
                    .putInt("connection_failed_counter", failedTries)
                    .apply();
        } else {
            preferenceManager
                    .edit()
                    .putInt("connection_failed_counter", 0)
                    .apply();

            // The bucket ranges passed to the tracker for the tries count are 1–2, 3–5, 6–10,
            // 11–15 and 16–25.
            CountScale retries = new CountScale() {

                @Override
                public List<android.support.v4.util.Pair<Integer, Integer>> getRanges() {
                    List<android.support.v4.util.Pair<Integer, Integer>> ranges = new ArrayList<>();
                    ranges.add(android.support.v4.util.Pair.create(1, 2));
                    ranges.add(android.support.v4.util.Pair.create(3, 5));
                    ranges.add(android.support.v4.util.Pair.create(6, 10));
                    ranges.add(android.support.v4.util.Pair.create(11, 15));
                    ranges.add(android.support.v4.util.Pair.create(16, 25));

                    return ranges;
                }
            };

            AnalyticsTracker
                    .getInstance()
                    .sendTimingScaled(SETTINGS_CATEGORY, "Tries Count Before Connect", retries, failedTries);
        }
    }

    /**
     * Sends one labelled event for each SSH feature the connection used: proxy, jump hosts,
     * environment variables and startup snippet. Proxy and jump host events carry the connect
     * result. A null connection or null SSH properties sends nothing.
     */
    public static void trackConnectionSettings(Connection connection, boolean isConnected) {
        if (connection == null || connection.getSshProperties() == null) {
            return;
        }

        if (connection.getSshProperties().getProxy() != null) {
            String connecttionResult = isConnected ? "Connect with Proxy Succeed" : "Connect with Proxy Failed";
            AnalyticsTracker.getInstance().sendTimingLabelled("Connection Settings", "Connect with Proxy", connecttionResult, 0L);

            // Any proxy type other than http is labelled as socks.
            String proxyType = connection.getSshProperties().getProxy().getType() == ProxyType.http ? "http Proxy" : "socks Proxy";
            AnalyticsTracker.getInstance().sendTimingLabelled("Connection Settings", "Proxy Type", proxyType, 0L);
        }


        // Jump hosts are looked up through the chain-hosts database adapter by the SSH config's
        // database id. An event is sent only when the chain exists and has at least one host, and
        // the host count is its value.
        final ChainingHost chain = AppComponent.getInstance().getChainHostsDBAdapter()
                .getChainHostAppModelByConfigId(connection.getSshProperties().getDbId());

        if (chain != null && !chain.getHostList().isEmpty()) {
            String connecttionResult = isConnected ? "Connect with Jump Host Succed" : "Connect with Jump Host Failed";
            AnalyticsTracker.getInstance().sendTimingLabelled("Connection Settings", "Connect with Jump Host", connecttionResult, chain.getHostList().size());
        }


        // The value sent is the number of variables that parseVariables returns, not the raw
        // string length. Empty or null strings are skipped.
        String variablesStr = connection.getSshProperties().getEnvironmentVariables();
        if (!TextUtils.isEmpty(variablesStr)) {
            final List<Pair<String, String>> list = EnvironmentVariablesEditorLayout.parseVariables(variablesStr);
            AnalyticsTracker.getInstance()
                    .sendTimingLabelled("Connection Settings", "Connect with Env Variable", "Connect with Env Variables", list.size());

        }


        // Only the presence of a startup snippet is reported, with value 0.
        if (connection.getSshProperties().getStartupSnippet() != null) {
            AnalyticsTracker
                    .getInstance()
                    .sendTimingLabelled("Connection Settings", "Connect with Snippet", "Snippet Item", 0L);
        }

    }

    /**
     * Only background sessions carried by a PortForwardTransport are timed. The length is end time
     * minus start time, sent under an event named for the rule type.
     */
    public static void trackPortForwardingSessionLength(BackgroundSession bgSession) {
        if (bgSession.getSessionType().equals(SessionType.Background)
                && bgSession.getTransport() instanceof PortForwardTransport) {
            long timeStop = bgSession.getEndDate().getTime();
            long timeStart = bgSession.getStartDate().getTime();
            long sessionSeconds = timeStop - timeStart;

            // The rule type is compared to three exact strings. Any other value sends nothing.
            String ruleType = ((PortForwardTransport) bgSession.getTransport()).getRule().getType();
            if ("Dynamic Rule".equals(ruleType)) {
                AnalyticsTracker.getInstance().sendTiming("Port Forwarding", "Session Length Time Dynamic", sessionSeconds);
            } else if ("Local Rule".equals(ruleType)) {
                AnalyticsTracker.getInstance().sendTiming("Port Forwarding", "Session Length Time Local", sessionSeconds);
            } else if ("Remote Rule".equals(ruleType)) {
                AnalyticsTracker.getInstance().sendTiming("Port Forwarding", "Session Length Time Remote", sessionSeconds);
            }
        }
    }
}
