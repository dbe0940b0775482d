package com.valmenex.terminal.transport.ssh;

import com.valmenex.terminal.transport.base.BackgroundTransport;
import com.valmenex.terminal.transport.base.TerminalLog;
import com.valmenex.terminal.transport.ssh.connection.SessionListener;
import com.valmenex.terminal.transport.ssh.portforwarding.IPFRule;
import com.valmenex.terminal.transport.ssh.portforwarding.PortForwarding;
import com.valmenex.terminal.transport.ssh.session.UserPromptHandler;

import java.io.File;

/**
 * Background SSH session that applies one port-forwarding rule.
 */
public class PortForwardTransport extends BackgroundTransport {

    private PortForwarding session4;

    private IPFRule rule;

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
        session4 = new PortForwarding(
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
        session4.setPromptHandler(promptHandler);
        session4.setSessionListener(sessionCallbacks);
    }

    public IPFRule getRule() {
        return rule;
    }

    /**
     * The rule is stored here and also passed to the session, so getRule and the session stay in
     * step.
     */
    public void setRule(IPFRule rule) {
        this.rule = rule;
        session4.setRule(rule);
    }

    public void setKnownHostsFile(File knownHostsFile) {
        session4.setKnownHostsFile(knownHostsFile);
    }

    @Override
    public void start() throws Exception {
        // start must not be called before setRule has given a rule. Without one it throws before
        // connecting.
        if (rule == null) {
            throw new IllegalStateException("Port Forwarding rule is null");
        }
        session4.connect();
    }

    @Override
    public void stop() throws Exception {
        session4.disconnect2();
    }

    @Override
    public boolean isRunning() {
        return session4.isSessionConnected();
    }

    @Override
    public TerminalLog getLog() {
        return session4.getStatistics();
    }

}
