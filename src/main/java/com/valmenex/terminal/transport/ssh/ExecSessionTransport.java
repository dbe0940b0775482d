/*
 * Runs a single remote command over SSH by wrapping an ExecClient built from host, credential,
 * proxy, jump-host and keep-alive settings. The constructor gives the client three things: the
 * prompt handler, the command with its output listener wrapped by MetaDataCallbackWrapper, and a
 * session listener. Each output callback passes the output to the caller's receiver and then calls
 * obtainMetaData2, which asks the client to fetch metadata with a SessionStopCallback. When that
 * fetch finishes, onStop asks closeListener to close. Session start, error and stop events reach
 * closeListener through the notify methods, and each path to closeListener checks it for null
 * first.
 */
package com.valmenex.terminal.transport.ssh;

import android.util.Log;

import com.valmenex.terminal.session2.types.SessionType;
import com.valmenex.terminal.transport.base.BaseTransport;
import com.valmenex.terminal.transport.base.TerminalLog;
import com.valmenex.terminal.transport.listeners.CloseListener;
import com.valmenex.terminal.transport.model.OsType;
import com.valmenex.terminal.transport.ssh.connection.SessionListener;
import com.valmenex.terminal.transport.ssh.exec.CommandTask;
import com.valmenex.terminal.transport.ssh.exec.ExecClient;
import com.valmenex.terminal.transport.ssh.session.UserPromptHandler;

import java.io.File;
import java.util.List;

public class ExecSessionTransport extends BaseTransport {

    /**
     * Assigned only in the constructor; every lifecycle call and setter delegates to it.
     */
    private ExecClient sshSession;

    /**
     * Optional and settable at any time through setListener; events that arrive while it is null
     * are dropped.
     */
    private CloseListener closeListener;

    /**
     * Session events are forwarded to the notify methods, which pass them on to closeListener when one
     * is set.
     */
    private SessionListener sessionCallbacks = new SessionListener() {
        @Override
        public void onStarted() {
            notifyStarted();
        }

        @Override
        public void onError(Exception e) {
            notifyError(e);
        }

        @Override
        public void onStopped() {
            notifyStopped();
        }
    };

    public ExecSessionTransport(
        String host,
        int port,
        String username,
        String password,
        String privateKey,
        String publicKey,
        String passphrase,
        ProxySettings proxySettings,
        JumpHostChain jumpHostChain,
        UserPromptHandler promptHandler,
        int timeout,
        int serverAliveInterval,
        int serverAliveCountMax,
        String command,
        CommandTask.OutputListener commandOutputReceiver
    ) {
        super(SessionType.Exec);
        sshSession = new ExecClient(
            host, port, username,
            password, privateKey, publicKey,
            passphrase, proxySettings, jumpHostChain,
            timeout, serverAliveInterval, serverAliveCountMax
        );
        configureSession(promptHandler, command, commandOutputReceiver);
    }

    private void configureSession(
        UserPromptHandler promptHandler,
        String command,
        CommandTask.OutputListener commandOutputReceiver
    ) {
        sshSession.setPromptHandler(promptHandler);
        // The wrapper accepts a null receiver and still starts a metadata fetch on every output.
        sshSession.setCommand(command, MetaDataCallbackWrapper.wrap(this, commandOutputReceiver));
        sshSession.setSessionListener(sessionCallbacks);
    }

    /**
     * Package-private so that MetaDataCallbackWrapper can call it; the fetch completes through
     * SessionStopCallback, which leads to onStop.
     */
    final void obtainMetaData2() {
        Log.d("ExecSessionTransport", "obtainMetaData() called");
        sshSession.fetchMetaData(SessionStopCallback.wrap(this));
    }

    public List<String> getOutputLines() {
        return sshSession.openDirectSession();
    }

    /**
     * Reached from SessionStopCallback once the metadata fetch finishes; unlike notifyStopped, it
     * calls onClose rather than onStopped.
     */
    protected void onStop() {
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    public void setListener(CloseListener listener) {
        this.closeListener = listener;
    }

    public void setKnownHostsFile(File knownHostsFile) {
        sshSession.setKnownHostsFile(knownHostsFile);
    }

    @Override
    protected void notifyError(Exception e) {
        if (closeListener != null) {
            closeListener.onError(e);
        }
    }

    public void setOptions(boolean disableDirWalking, boolean fetchOsInfo) {
        sshSession.setFetchFlags(disableDirWalking, fetchOsInfo);
    }

    public OsType getSessionInfo() {
        return sshSession.createConfig();
    }

    @Override
    public void start() throws Exception {
        sshSession.connect();
    }

    @Override
    public void stop() throws Exception {
        sshSession.disconnect();
    }

    @Override
    public boolean isRunning() {
        return sshSession.isSessionConnected();
    }

    @Override
    public TerminalLog getLog() {
        return sshSession.getStatistics();
    }

    @Override
    protected void notifyStarted() {
        if (closeListener != null) {
            closeListener.onStarted();
        }
    }

    @Override
    protected void notifyStopped() {
        if (closeListener != null) {
            closeListener.onStopped();
        }
    }
}
