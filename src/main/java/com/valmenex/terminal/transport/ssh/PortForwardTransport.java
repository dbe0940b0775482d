/*
 * Keeps an SSH port-forwarding session in the background by wrapping a PortForwarding client built
 * from host, credential, timeout and keep-alive settings. A rule must be given through setRule
 * before start will connect. The client's started, error and stopped events are relayed to the
 * BackgroundTransport notify methods.
 */
package com.valmenex.terminal.transport.ssh;

import com.valmenex.terminal.transport.base.BackgroundTransport;
import com.valmenex.terminal.transport.base.TerminalLog;
import com.valmenex.terminal.transport.ssh.connection.SessionListener;
import com.valmenex.terminal.transport.ssh.portforwarding.IPFRule;
import com.valmenex.terminal.transport.ssh.portforwarding.PortForwarding;
import com.valmenex.terminal.transport.ssh.session.UserPromptHandler;

import java.io.File;

public class PortForwardTransport extends BackgroundTransport {

    private PortForwarding sshSession;

    /**
     * Holds the rule last passed to the client so that getRule can answer locally; it is null
     * until setRule is called.
     */
    private IPFRule rule;

    /**
     * Each session event goes unchanged to the matching notify method of the base class.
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

    public PortForwardTransport(
        String host,
        int port,
        String username,
        String password,
        String privateKey,
        String publicKey,
        String passphrase,
        UserPromptHandler promptHandler,
        int timeout,
        int serverAliveInterval,
        int serverAliveCountMax
    ) {
        sshSession = new PortForwarding(
            host, port, username,
            password, privateKey, publicKey,
            passphrase,
            timeout, serverAliveInterval, serverAliveCountMax
        );
        configureSession(promptHandler);
    }

    private void configureSession(
        UserPromptHandler promptHandler
    ) {
        sshSession.setPromptHandler(promptHandler);
        sshSession.setSessionListener(sessionCallbacks);
    }

    public IPFRule getRule() {
        return rule;
    }

    public void setRule(IPFRule rule) {
        this.rule = rule;
        sshSession.setRule(rule);
    }

    public void setKnownHostsFile(File knownHostsFile) {
        sshSession.setKnownHostsFile(knownHostsFile);
    }

    @Override
    public void start() throws Exception {
        // A start without a rule fails before any connection attempt, and calling setRule(null)
        // leads to the same failure.
        if (rule == null) {
            throw new IllegalStateException("Port Forwarding rule is null");
        }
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

}
