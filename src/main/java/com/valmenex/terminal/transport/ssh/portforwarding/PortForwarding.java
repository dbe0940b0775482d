/*
 * Sets up one port forwarding rule on an SSH session. Once the session connects, the rule's type
 * string selects local, remote or dynamic forwarding, and before disconnect the same choice
 * removes that forwarding. setRule must be called before connecting because both hooks read the
 * rule. The session passed to onSessionConnected is kept for the later removal calls.
 */
package com.valmenex.terminal.transport.ssh.portforwarding;

import com.valmenex.terminal.transport.model.ForwardType;
import com.valmenex.terminal.transport.ssh.session.AbstractSession;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PortForwarding extends AbstractSession {

    private IPFRule rule;
    private com.jcraft.jsch.Session session;
    private DynamicForwarder forwarder;
    /**
     * Maps the type strings returned by the rule's getType to forward kinds; only these three
     * strings are recognised.
     */
    public static Map<String, ForwardType> rulesByType;

    static {
        rulesByType = new HashMap<String, ForwardType>();
        rulesByType.put("Local Rule", ForwardType.Local);
        rulesByType.put("Remote Rule", ForwardType.Remote);
        rulesByType.put("Dynamic Rule", ForwardType.Dynamic);
    }

    public PortForwarding(String host, int port, String password, String rsaCert, String dsaCert, String privateKey, String privateKeyPassword, int connectTimeout, int serverAliveInterval, int serverAliveCountMax) {
        super(host, port, password, rsaCert, dsaCert, privateKey, privateKeyPassword, null, null, connectTimeout, serverAliveInterval, serverAliveCountMax);
    }

    /**
     * Local forwarding listens on the bound address and local port and sends each connection
     * through the server to host and remote port; nothing happens if the session is not connected.
     */
    private void sendKeepAlive2() throws JSchException {
        String bound = rule.getBoundAddress();
        int lport = rule.getLocalPort();
        String host = rule.getHost();
        int rport = rule.getRemotePort();
        if (session.isConnected()) {
            session.setPortForwardingL(bound, lport, host, rport);
        }
    }

    /**
     * Remote forwarding, built from the same rule fields passed in the same order; skipped when
     * the session is not connected.
     */
    private void startTimers() throws JSchException {
        String bound = rule.getBoundAddress();
        int lport = rule.getLocalPort();
        String remoteHost = rule.getHost();
        int rport = rule.getRemotePort();
        if (session.isConnected()) {
            session.setPortForwardingR(bound, lport, remoteHost, rport);
        }
    }

    /**
     * Dynamic forwarding: any earlier forwarder is closed before a new DynamicForwarder binds the
     * same local port and bound address.
     */
    private void stopKeepAliveTimer() throws IOException {
        int lport = rule.getLocalPort();
        String bound = rule.getBoundAddress();
        if (session.isConnected()) {
            if (forwarder != null) {
                forwarder.close();
            }
            forwarder = new DynamicForwarder(lport, session, bound);
        }
    }

    public void setRule(IPFRule rule) {
        this.rule = rule;
    }

    @Override
    protected void onSessionConnected(Session session) throws IOException, JSchException {
        this.session = session;
        switch (rulesByType.get(rule.getType())) {
            case Local:
                sendKeepAlive2();
                break;
            case Remote:
                startTimers();
                break;
            case Dynamic:
                stopKeepAliveTimer();
                break;
            default:
                // Any ForwardType other than the three handled above is rejected here.
                throw new IllegalArgumentException(String.format("Rule Type %s is now allowed", rule.getType()));
        }
    }

    @Override
    protected void onBeforeDisconnect() {
        // Each case removes the forwarding that the same type set up on connect; a JSchException
        // is only printed, so the disconnect still goes on.
        try {
            switch (rulesByType.get(rule.getType())) {
                case Local:
                    createConfig();
                    break;
                case Remote:
                    openDirectSession();
                    break;
                case Dynamic:
                    openJumpSession();
                    break;
            }
        } catch (JSchException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDisconnected() throws JSchException {

    }

    public void createConfig() throws JSchException {
        session.delPortForwardingL(rule.getBoundAddress(), rule.getLocalPort());
    }

    public void openDirectSession() throws JSchException {
        // Removes the remote forwarding by the port the server listens on, the rule's local port.
        session.delPortForwardingR(rule.getBoundAddress(), rule.getLocalPort());
    }

    /**
     * Closing and clearing the forwarder makes a repeated call do nothing.
     */
    public void openJumpSession() {
        if (forwarder != null) {
            forwarder.close();
            forwarder = null;
        }
    }
}
