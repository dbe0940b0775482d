/*
 * Starts terminal sessions for saved connections and opens the terminal screen for them. Every
 * public connect variant goes through connectInternal. That method applies group configuration,
 * fills in default ports and wraps the connection in an ActiveConnection. It then registers that
 * connection with the SessionManager singleton and opens a session with a TerminalCallback. When
 * the session starts, the callback updates the host's usage fields in the database and may send a
 * startup snippet or enable autocomplete. It then opens TerminalActivity for that session id.
 * connectOrFocus reuses a running session for the same host instead of starting another.
 */
package com.server.auditor.ssh.client.ssh;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.valmenex.terminal.events.AutocompleteEnabledEvent;
import com.valmenex.terminal.session2.TerminalSession;
import com.valmenex.terminal.session2.base.SessionBase;
import org.greenrobot.eventbus.EventBus;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.fragments.history.HistoryRefreshEvent;
import com.server.auditor.ssh.client.groupconfig.GroupConnectionResolver;
import com.server.auditor.ssh.client.groupconfig.GroupSshConfigurator;
import com.server.auditor.ssh.client.groupconfig.GroupTelnetConfigurator;
import com.server.auditor.ssh.client.util.DateTimeUtils;
import com.server.auditor.ssh.client.util.EventBusHolder;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;
import com.server.auditor.ssh.client.session.SessionCallback;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.ssh.settings.TerminalSettings;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;

import java.util.Date;

public final class TerminalLauncher {

    /**
     * Registers the connection first, because the returned id both looks up the stored
     * ActiveConnection and becomes the history id the callback later opens. The same id is
     * returned to the caller.
     */
    private static int startSession(Context context, Connection connection, boolean passwordThroughSocket) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // The settings and callback are built from the stored ActiveConnection, not the argument,
        // so both refer to the instance SessionManager now tracks.
        int outputId = SessionManager.getInstance().addActiveConnection(connection);
        ActiveConnection outputConnection = SessionManager.getInstance().getActiveConnection(outputId);

        TerminalSettings settings = new TerminalSettings(PreferenceManager
                .getDefaultSharedPreferences(context), context.getResources().getAssets(),
                outputConnection, metrics.scaledDensity);

        // The callback holds the id, so it can open this exact session in TerminalActivity once
        // the session starts.
        SessionCallback callback = new TerminalCallback(context, outputConnection, outputId);
        SessionManager.getInstance().openSession(outputConnection, settings, outputId, callback, true, passwordThroughSocket);
        return outputId;
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing TerminalActivity forward and hands it the id,
     * instead of stacking a new copy.
     */
    public static void openHistorySession(Context context, int id) {
        Intent intent = new Intent(context, TerminalActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Bundle b = new Bundle();
        intent.putExtra("parameter_history", id)
                .putExtras(b);
        context.startActivity(intent);
    }

    /**
     * Scans the active connections and focuses the first one whose host id matches this
     * connection's id. Connections without a host id never match. When none matches, a new session
     * starts without a callback.
     */
    public static void connectOrFocus(Context context, Connection connection) {
        for (ActiveConnection conn : SessionManager.getInstance().getActiveConnections()) {
            if (conn.getHostId() != null && conn.getHostId().equals(connection.getId())) {
                openHistorySession(context, (int) conn.getId());
                return;
            }
        }

        connectWithoutCallback(context, connection);
    }

    /**
     * Only this variant passes true for the password-through-socket flag; connectWithoutCallback
     * and connectWithCallback pass false.
     */
    public static void connect(Context context, Connection connection) {
        connectInternal(context, connection, true, null);
    }

    public static void connectWithoutCallback(Context context, Connection connection) {
        connectInternal(context, connection, false, null);
    }

    public static void connectWithCallback(Context context, Connection connection, ConnectCallback callback) {
        connectInternal(context, connection, false, callback);
    }

    /**
     * The connection object is changed in place by group patching and port defaulting before it is
     * wrapped, so the caller's object sees those changes too.
     */
    private static void connectInternal(Context context, Connection connection, boolean passwordThroughSocket, ConnectCallback callback) {
        // Group patching runs first, so any port it fills in is kept; the defaults below only
        // replace a port that is still null or zero.
        applyGroupSettings(connection);
        // Missing or zero ports fall back to the protocol defaults
        if (connection.getSshProperties() != null &&
                (connection.getSshProperties().getPort() == null || connection.getSshProperties()
                        .getPort() == 0)) {
            // For example, a null or 0 SSH port becomes 22, while 2222 is left as it is.
            connection.getSshProperties().setPort(22);
        }

        if (connection.getTelnetProperties() != null &&
                (connection.getTelnetProperties().getPort() == null ||
                        connection.getTelnetProperties().getPort() == 0)) {
            connection.getTelnetProperties().setPort(23);
        }

        startConnection(context, new ActiveConnection(connection), passwordThroughSocket, callback);
    }

    // Applies the host group's SSH/Telnet configuration to the host
    private static void applyGroupSettings(Connection connection) {
        // Only Host objects with a group are patched; other connections are left untouched.
        if (connection instanceof Host && ((Host)connection).getGroup() != null) {
            long groupId = ((Host) connection).getGroup().getIdInDatabase();

            ConnectionType connectionType = GroupConnectionResolver.getConnectionTypeByGroupId(groupId);

            // The group's resolved type decides which property sets are patched; both_ssh_telnet
            // patches both, and any other type patches nothing.
            switch (connectionType) {
                case ssh:
                    GroupSshConfigurator.patchHostSshConfig((Host) connection);
                    break;
                case telnet:
                    GroupTelnetConfigurator.patchHostTelnetConfig((Host) connection);
                    break;
                case both_ssh_telnet:
                    GroupSshConfigurator.patchHostSshConfig((Host) connection);
                    GroupTelnetConfigurator.patchHostTelnetConfig((Host) connection);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The callback fires right after the session is requested, not when it actually connects, and
     * gets the id returned by startSession.
     */
    private static void startConnection(Context context, Connection connection, boolean interactive, ConnectCallback connectCallback) {
        int id = startSession(context, connection, interactive);
        if (connectCallback != null) {
            connectCallback.onConnected(id);
        }
    }

    /**
     * Reacts to session lifecycle events for one started connection, using the id it was given to
     * reopen the terminal screen.
     */
    private final static class TerminalCallback implements SessionCallback {
        private final Connection connection;
        private final Context context;
        private final int historyId;

        private TerminalCallback(final Context context,
                                 final Connection connection,
                                 final int historyId) {
            this.connection = connection;
            this.context = context;
            this.historyId = historyId;
        }

        @Override
        public void onSessionStopped(int result) {
            HostsDBAdapter dba = AppComponent.getInstance().getHostDBAdapter();

            // On stop, only the interaction date is refreshed; connections without a host id write
            // nothing.
            if(this.connection.getHostId() != null) {
                HostDBModel host = dba.getItemByLocalId(connection.getHostId());
                if (host != null) {
                    host.setInteractionDate(DateTimeUtils.formatTimestamp(new Date()));
                    dba.editByLocalId(host.getIdInDatabase(), host.toContentValues());
                }
            }
        }

        @Override
        public void onSessionDisconnected(SessionBase session) {

        }

        /**
         * Sends the configured startup snippet only when the user is logged in and in pro mode,
         * the properties exist, and the script is non-empty.
         */
        private void sendStartupSnippet(TerminalSession session, ConnectionProperties config) {
            if (AppSession.getInstance().isLoggedIn()) {
                if (AppSession.getInstance().isProMode()) {
                    if (config != null) {
                        SnippetItem snippetItem = config.getStartupSnippet();
                        if (snippetItem != null && !TextUtils.isEmpty(snippetItem.getScript())) {
                            // Appending a newline submits the script as if Enter were pressed;
                            // without execute, the text is only typed into the prompt.
                            if (snippetItem.isExecute()) {
                                session.write(snippetItem.getScript() + '\n');
                            } else {
                                session.write(snippetItem.getScript());
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onSessionStarted(SessionBase session) {
            HostsDBAdapter dba = AppComponent.getInstance().getHostDBAdapter();

            if (this.connection.getHostId() != null) {
                HostDBModel host = dba.getItemByLocalId(connection.getHostId());
                if (host != null) {
                    host.setRecentConnectionDate(DateTimeUtils.formatTimestamp(new Date()));
                    host.setUseCounter(host.getUseCounter() + 1);
                    host.setInteractionDate(DateTimeUtils.formatTimestamp(new Date()));
                    // Opening a session bumps the use counter and sets both the recent-connection
                    // and interaction dates to the same moment, then posts an event so history
                    // views reload.
                    dba.editByLocalId(host.getIdInDatabase(), host.toContentValues());
                    EventBus.getDefault().post(new HistoryRefreshEvent());
                }
            }

            ConnectionType connectionType = this.connection.getType();

            // Only local and SSH sessions get a startup snippet; for these two types the session
            // is cast to TerminalSession to write into it.
            switch (connectionType) {
                case local:
                    sendStartupSnippet((TerminalSession) session, connection.getLocalProperties());
                    break;
                case ssh:
                    sendStartupSnippet((TerminalSession) session, connection.getSshProperties());
                    break;
                default:
                    break;
            }

            // In pro mode, when the new-connection autocomplete setting is on (default true), the
            // stored autocomplete key state is set to pressed and subscribers are told
            // autocomplete is enabled.
            if (AppSession.getInstance().isProMode()) {
                SharedPreferences preferences = AppComponent.getInstance().getPreferences();

                boolean isAutocompleteEnabledForAllNewConnections = preferences.getBoolean(context.getString(R.string.settings_key_enable_ac_for_new_connection), true);
                if (isAutocompleteEnabledForAllNewConnections) {
                    preferences.edit().putInt("key_autocomplete_state", KeyTextView.KeyState.Pressed.ordinal()).apply();
                    EventBusHolder.getEventBus().post(new AutocompleteEnabledEvent());
                }
            }

            final Bundle args = new Bundle();

            // The activity is opened last, after the database update and snippet, with the same
            // history id the session was registered under.
            final Intent intent = new Intent(context, TerminalActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("parameter_history", historyId).putExtras(args);
            context.startActivity(intent);
        }
    }
}
