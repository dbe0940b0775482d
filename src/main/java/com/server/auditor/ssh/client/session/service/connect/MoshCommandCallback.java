/*
 * Turns the text printed by a remote mosh server start command into the next connection step. The
 * static factory captures everything that step needs, and onOutput trims the output and splits it
 * on whitespace. When exactly four tokens appear, it posts a ConnectRunnable on the helper's
 * handler with the third and fourth tokens. Any other output, including none, closes the session
 * without a notification and reports a mosh server error through userInfo.
 */
package com.server.auditor.ssh.client.session.service.connect;

import android.text.TextUtils;

import com.valmenex.terminal.transport.ssh.exec.CommandTask;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.session.SessionCallback;
import com.server.auditor.ssh.client.session.SshUserInfo;
import com.server.auditor.ssh.client.ssh.settings.TerminalSettings;
import com.server.auditor.ssh.client.logging.DebugLog;

/**
 * Holds the connection state from TerminalSessionHelper.startMoshSession unchanged, so the posted
 * ConnectRunnable resumes with the same session id, settings, flags, prompts and callback.
 */
final class MoshCommandCallback implements CommandTask.OutputListener {

    private final TerminalSessionHelper terminalHelper;
    private final Connection connection;
    private final Integer sessionId;
    private final TerminalSettings settings;
    private final boolean updateOsModel;
    private final SshUserInfo userInfo;
    private final SessionCallback callback;
    private final boolean startImmediately;

    private MoshCommandCallback(TerminalSessionHelper terminalHelper,
                                Connection connection,
                                Integer sessionId,
                                TerminalSettings settings,
                                boolean atomicUpdateOsModel, SshUserInfo userInfo,
                                SessionCallback callback,
                                boolean atomicStartImmediately) {
        this.terminalHelper = terminalHelper;
        this.connection = connection;
        this.sessionId = sessionId;
        this.settings = settings;
        updateOsModel = atomicUpdateOsModel;
        this.userInfo = userInfo;
        this.callback = callback;
        startImmediately = atomicStartImmediately;

    }

    /**
     * Hides the private constructor behind a factory typed as the interface, so callers only ever
     * hold an OutputListener.
     */
    public static CommandTask.OutputListener create(TerminalSessionHelper terminalHelper,
                                                    Connection connection,
                                                    Integer sessionId,
                                                    TerminalSettings settings,
                                                    boolean atomicUpdateOsModel, SshUserInfo userInfo,
                                                    SessionCallback callback,
                                                    boolean atomicStartImmediately) {
        return new MoshCommandCallback(terminalHelper, connection, sessionId, settings,
                atomicUpdateOsModel, userInfo, callback, atomicStartImmediately);
    }


    @Override
    public void onOutput(final String buffer) {
        DebugLog.logDebug("TerminalSessionHelper", buffer);
        // Starts as a failure so that null, empty or wrongly shaped output all reach the error
        // branch below.
        boolean error = true;
        if (!TextUtils.isEmpty(buffer)) {
            // Trimming first stops leading or trailing whitespace from making empty tokens, and
            // "\\s+" collapses runs of spaces, tabs and newlines; for output "a b c d", split[2]
            // is "c" and split[3] is "d", and exactly these two go on to ConnectRunnable.
            String[] split = buffer.trim().split("\\s+");
            if (split.length == 4) {
                error = false;
                // Posting moves the connect step onto the helper's handler thread instead of
                // running it inside this output callback.
                terminalHelper.handler.post(ConnectRunnable.create(terminalHelper, connection,
                        split[2], split[3], sessionId, settings, updateOsModel,
                        userInfo, callback, startImmediately));
            }
        }
        if (error) {
            // Passing false skips the connection-closed notification, because the failure is shown
            // through userInfo on the next line.
            terminalHelper.closeTerminalSession(sessionId, false);
            userInfo.reportFailure(AppComponent.getInstance().getContext()
                    .getString(R.string.mosh_server_error));
        }
    }
}
