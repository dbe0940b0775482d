package com.server.auditor.ssh.client.session;

import android.os.ResultReceiver;

import com.server.auditor.ssh.client.models.connections.Connection;
import com.valmenex.terminal.transport.ssh.HostAppModel;

/**
 * One prompt request for SshUserInfoActivity: the target connection, its session id, the chained
 * host being authenticated (null for the target itself), the action and message, and the receiver
 * that gets the answer.
 */
public class DialogInfo {
    public final Connection target;
    public final int sessionId;
    /**
     * Null when the prompt concerns the target itself rather than a chained host.
     */
    public final HostAppModel identity;
    public final String action;
    public final String message;
    public final boolean isTerminalSession;
    public final boolean isShowLogs;
    public final ResultReceiver resultReceiver;

    public DialogInfo(Connection target, int sessionId, HostAppModel identity, String action, String message,
                      boolean isTerminalSession, boolean isShowLogs, ResultReceiver resultReceiver) {
        this.target = target;
        this.sessionId = sessionId;
        this.identity = identity;
        this.action = action;
        this.message = message;
        this.isTerminalSession = isTerminalSession;
        this.isShowLogs = isShowLogs;
        // The answer to the prompt goes back through this receiver.
        this.resultReceiver = resultReceiver;
    }

    @Override
    public String toString() {
        // Only the action, session id and target are printed. The message, identity, flags and
        // receiver are left out.
        return "DialogInfo{action=" + action + ", sessionId=" + sessionId + ", target=" + target + "}";
    }
}
