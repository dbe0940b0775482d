/*
 * Holds the settings shared by transport factories: the target URI and authentication are set at
 * construction, and terminal size, history size, port, prompt handler, chaining host and proxy are
 * filled in afterwards through setters. Concrete subclasses supply the factory method and read
 * these protected fields. Each setter only assigns its value without checks, so any field the
 * caller never sets stays null or 0 when the transport is built.
 */
package com.server.auditor.ssh.client.ssh.connection.types.ssh.base;

import com.valmenex.terminal.transport.base.BaseTransport;
import com.valmenex.terminal.transport.ssh.session.UserPromptHandler;
import com.server.auditor.ssh.client.models.Authentication;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.ssh.connection.base.ConnectionFactory;

import java.net.URI;

public abstract class AbstractConnectionParams<T extends BaseTransport> implements ConnectionFactory<T> {
    protected URI uri;
    protected Authentication authentication;
    protected int columns;
    protected UserPromptHandler session;
    protected ChainingHost chainingHost;
    protected Proxy proxy;
    protected int rows;
    protected int historySize;
    protected int portNumber;

    /**
     * Only uri and authentication are required up front; every other field keeps its Java default
     * until its setter runs.
     */
    protected AbstractConnectionParams(URI uri, Authentication authentication) {
        this.uri = uri;
        this.authentication = authentication;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setSession(UserPromptHandler sessionHandler) {
        this.session = sessionHandler;
    }

    public void setChainingHost(ChainingHost chainingHost) {
        this.chainingHost = chainingHost;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setHistorySize(int historySize) {
        this.historySize = historySize;
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }
}
