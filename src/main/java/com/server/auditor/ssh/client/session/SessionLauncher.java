/*
 * Serialises connection prompts so that only one session's dialogs are on screen at a time. The
 * head of the queue is the session whose dialogs are active. Requests from that session launch the
 * prompt activity at once, while requests from other sessions wait in the queue. When the active
 * session closes, onSessionClosed drops the head and launches the next waiting request. Each
 * launch packs the request into intent extras and also stores it in the activity's static
 * currentRequest.
 */
package com.server.auditor.ssh.client.session;

import android.content.Intent;
import android.os.Bundle;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SessionLauncher {
    /**
     * The head is a request of the session that owns the dialog. Entries behind it were added
     * while a different session was at the head.
     */
    private Queue<SessionRequest> pendingRequests = new ConcurrentLinkedQueue<>();

    public static class SessionRequest {
        private String action;
        private String message;
        private boolean isTerminalSession;
        private boolean isShowLogs;
        private SshUserInfo userInfo;

        public SessionRequest(String action, String message, boolean isTerminalSession, boolean isShowLogs, SshUserInfo userInfo) {
            this.action = action;
            this.message = message;
            this.userInfo = userInfo;
            this.isTerminalSession = isTerminalSession;
            this.isShowLogs = isShowLogs;
        }

    }

    /**
     * The flags allow starting from a non-activity context and bring a running instance forward
     * instead of stacking a new one. The static currentRequest is written before startActivity, so
     * the activity can fall back on it.
     */
    private void launch(SessionRequest sr) {
        Intent intent = new Intent(sr.userInfo.getContext(), SshUserInfoActivity.class);
        Bundle data = new Bundle();
        data.putString("message", sr.message);
        data.putBoolean("isTerminalSession", sr.isTerminalSession);
        data.putBoolean("isShowLogs", sr.isShowLogs);
        data.putParcelable("extra_host_id", sr.userInfo.getConnection());
        data.putInt("extra_session_id", sr.userInfo.getSessionId());
        data.putParcelable("handler", sr.userInfo.getInfoReceiver());
        data.putParcelable("chaining_host", sr.userInfo.getHostModel());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_FROM_BACKGROUND)
                .setAction(sr.action);
        intent.putExtras(data);

        DialogInfo currentRequest = new DialogInfo(sr.userInfo.getConnection(), sr.userInfo.getSessionId(), sr.userInfo.getHostModel(),
                sr.action, sr.message, sr.isTerminalSession, sr.isShowLogs, sr.userInfo.getInfoReceiver());
        SshUserInfoActivity.currentRequest = currentRequest;
        sr.userInfo.getContext().startActivity(intent);
    }

    /**
     * poll removes the finished head, and peek leaves the next request in place as the new head,
     * so further requests from its session launch directly. This block uses the same lock as
     * enqueue.
     */
    public void onSessionClosed() {
        synchronized (this) {
            pendingRequests.poll();
            SessionRequest nextRequest = pendingRequests.peek();
            if (nextRequest != null) {
                launch(nextRequest);
            }
        }
    }

    public synchronized boolean enqueue(SessionRequest sr) {
        // A success notice is accepted only when some queued request has the same session id.
        // Otherwise false is returned and nothing is queued, which lets the caller finish the
        // connection itself.
        if (sr.action.equals("action_success")) {
            boolean canLaunchNextDialog = false;
            for (SessionRequest request : pendingRequests) {
                if (request.userInfo.getSessionId() == sr.userInfo.getSessionId()) {
                    canLaunchNextDialog = true;
                    break;
                }
            }
            if (!canLaunchNextDialog) {
                return false;
            }
        }

        // For example, with an empty queue, session 5 asks for a password: the request becomes the
        // head and is launched. Session 7 then asks and is only queued. A further request from
        // session 5 launches at once without being queued.
        SessionRequest current = pendingRequests.peek();
        if (current == null) {
            pendingRequests.add(sr);
            current = sr;
        }
        if (current.userInfo.getSessionId() != sr.userInfo.getSessionId()) {
            pendingRequests.add(sr);
        } else {
            launch(sr);
        }
        return true;
    }
}
