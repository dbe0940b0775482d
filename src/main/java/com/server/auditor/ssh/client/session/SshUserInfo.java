/*
 * Bridges a session's authentication prompts to the UI. Each prompt callback stores the acceptor
 * to resume and then posts a SessionRequest through the shared SessionLauncher, which opens
 * SshUserInfoActivity. The activity answers through InfoReceiver, a ResultReceiver running on the
 * main looper, which turns numeric result codes into the parent's password, passphrase and
 * keyboard-answer setters, accept or cancel on the acceptor, and ResultListener calls. Codes 7 and
 * 9, and onSessionFinished, advance the launcher queue. onConnect runs only if setTransport has
 * supplied a listener.
 */
package com.server.auditor.ssh.client.session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.valmenex.terminal.transport.ssh.client.callbacks.SessionCallbacks;
import com.valmenex.terminal.transport.ssh.session.UserPromptHandler;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;

/**
 * SSH authentication handler, obtains host password or private key
 * passphrase through Android UI system.
 *
 */
public class SshUserInfo
        extends UserPromptHandler
{
    private int sessionId;
    private final Context context;
    private SessionLauncher sessionQueue;
    private Connection connection;
    private InfoReceiver infoReceiver;
    private boolean isTerminalSession;
    private boolean isShowLogs;
    private ConnectListener connectListener;

    /**
     * Short form with both the terminal-session flag and the show-logs flag set to false.
     */
    public SshUserInfo(Context context, Connection connection, SessionLauncher launcher, ResultListener resultListener, int sessionId)
    {
        this(context, connection, launcher, resultListener, sessionId, false, false);
    }

    public SshUserInfo(Context context, Connection connection, SessionLauncher launcher, ResultListener resultListener, int sessionId, boolean isTerminalSession, boolean isShowLogs)
    {
        this.context = context;
        this.connection = connection;
        this.sessionId = sessionId;
        // The receiver gets this object as its parent, so every answer it receives is written into
        // this handler.
        this.infoReceiver = new InfoReceiver(this, resultListener);
        this.sessionQueue = launcher;
        this.isTerminalSession = isTerminalSession;
        this.isShowLogs = isShowLogs;
    }

    /**
     * Returns the launcher's verdict; only a success request can be refused.
     */
    private boolean sendRequest(String action, String message) {
        final SessionLauncher.SessionRequest request = new SessionLauncher.SessionRequest(action, message, isTerminalSession, isShowLogs, this);
        return sessionQueue.enqueue(request);
    }

    public void setTransport(ConnectListener connectListener){
        this.connectListener = connectListener;
        infoReceiver.setConnectListener(connectListener);
    }

    @Override
    public void onPasswordRequest(String message, SessionCallbacks acceptor) {
        // Each prompt calls setPending(false) and records its acceptor before the dialog is
        // requested, so a later code 1 or 2 resumes or cancels this prompt. A newer prompt
        // replaces the stored acceptor.
        super.setPending(false);
        infoReceiver.addAcceptor(acceptor);
        sendRequest("action_prompt_password", message);
    }

    @Override
    public void onPassphraseRequest(String message, SessionCallbacks callbacks) {
        super.setPending(false);
        infoReceiver.addAcceptor(callbacks);
        sendRequest("action_prompt_passphrase", message);
    }

    @Override
    protected void onKeyboardRequest(String message, SessionCallbacks acceptor) {
        super.setPending(false);
        infoReceiver.addAcceptor(acceptor);
        sendRequest("action_prompt_keyboard_interactive", message);
    }

    @Override
    public void onYesNoRequest(String message, SessionCallbacks acceptor) {
        super.setPending(false);
        infoReceiver.addAcceptor(acceptor);
        sendRequest("action_prompt_yes_no", message);
    }

    public Context getContext() {
        return context;
    }

    public Connection getConnection() {
        return connection;
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public InfoReceiver getInfoReceiver() {
        return infoReceiver;
    }

    /**
     * Skipped once isClosing() reports true; codes 2 and 9 in the receiver call setClosing(true).
     */
    public void reportFailure(@Nullable String message) {
        if (!isClosing()) {
            sendRequest("action_failed", message);
        }
    }

    public int getSessionId() {
        return sessionId;
    }

    public void showConnectionLogs() {
        sendRequest("show_connection_logs", null);
    }

    public void promptConnectionType() {
        sendRequest("action_prompt_connection_type", null);
    }

    public void promptUsername() {
        // The prompt is labelled with the alias, or with the host when the alias is null or empty.
        final String alias = connection.getAlias();
        String name = TextUtils.isEmpty(alias) ? connection.getHost() : alias;
        sendRequest("action_prompt_username", name);
    }

    /**
     * If the launcher refuses the request because no queued request belongs to this session, the
     * listener is told directly. Otherwise the activity shows the connected state and later sends
     * code 7, which reaches the listener through the receiver.
     */
    public void finishSuccessfully() {
        if (!sendRequest("action_success", "")) {
            if (connectListener != null) {
                connectListener.onConnect();
            }
        }
    }

    public void onSessionFinished() {
        sessionQueue.onSessionClosed();
    }

    @SuppressLint("ParcelCreator")
    final class InfoReceiver extends ResultReceiver {
        private UserPromptHandler mParent;
        private SessionCallbacks mAcceptor;
        private ConnectListener mConnectListener;
        private ResultListener mResultListener;

        public InfoReceiver(UserPromptHandler parent, ResultListener resultListener) {
            // Results are delivered on the main thread.
            super(new Handler(Looper.getMainLooper()));
            this.mParent = parent;
            this.mResultListener = resultListener;
        }

        public void addAcceptor(SessionCallbacks acceptor) {
            this.mAcceptor = acceptor;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // These codes match what SshUserInfoActivity sends: 1 accept, 2 cancel the prompt, 3
            // password, 4 passphrase, 5 identity, 6 retry, 7 success, 8 keyboard-interactive
            // answer, 9 dismissed, 10 connection type. Any other code is ignored.
            switch (resultCode) {
                case 1: {
                    mAcceptor.accept();
                    break;
                }
                // All three answers are cleared and closing is marked before the acceptor is
                // cancelled.
                case 2: {
                    mParent.setKeyboardAnswer(null);
                    mParent.setPassphrase((String) null);
                    mParent.setPassword((String) null);
                    mParent.setClosing(true);
                    mAcceptor.cancel();
                    break;
                }
                // The activity sends code 3, 4 or 8 carrying the answer first, then code 1, so the
                // value is already stored when accept resumes the session.
                case 3: {
                    mParent.setPassword(resultData.getString("password"));
                    break;
                }
                case 4: {
                    mParent.setPassphrase(resultData.getString("passphrase"));
                    break;
                }
                case 5: {
                    Identity identity = resultData.getParcelable("identity");
                    mResultListener.onIdentitySelected(identity);
                    break;
                }
                case 6: {
                    mResultListener.onRetry();
                    break;
                }
                // Advances the launcher queue first, then notifies the connect listener if one is
                // set.
                case 7: {
                    onSessionFinished();
                    if (mConnectListener != null) {
                        mConnectListener.onConnect();
                    }
                    break;
                }
                case 8: {
                    mParent.setKeyboardAnswer(resultData.getString("password"));
                    break;
                }
                case 9: {
                    // Unlike code 2, no acceptor is cancelled here. The listener is told about the
                    // dismissal before the queue advances.
                    mParent.setClosing(true);
                    mParent.setKeyboardAnswer(null);
                    mParent.setPassphrase((String) null);
                    mParent.setPassword((String) null);
                    mResultListener.onDismissed();
                    onSessionFinished();
                    break;
                }
                case 10: {
                    // Any name other than telnet's, including null, selects ssh.
                    String connectionTypeName = resultData.getString("connection_type");
                    ConnectionType selectedType = ConnectionType.ssh;
                    if (ConnectionType.telnet.name().equals(connectionTypeName)) {
                        selectedType = ConnectionType.telnet;
                    }
                    mResultListener.onConnectionTypeSelected(selectedType);
                    break;
                }
            }
        }

        public void setConnectListener(ConnectListener connectListener) {
            this.mConnectListener = connectListener;
        }
    }

    public interface ConnectListener {
        void onConnect();
    }

    public interface ResultListener {
        void onDismissed();

        void onRetry();

        void onIdentitySelected(Identity identity);

        void onConnectionTypeSelected(ConnectionType type);
    }

}
