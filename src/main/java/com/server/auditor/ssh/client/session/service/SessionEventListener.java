/*
 * Contract through which connect code hands a newly created terminal, SFTP or port-forwarding
 * session, with its id, to the object that stores it.
 */
package com.server.auditor.ssh.client.session.service;

import com.valmenex.terminal.session2.BackgroundSession;
import com.valmenex.terminal.session2.FileSystemSession;
import com.valmenex.terminal.session2.TerminalSession;

public interface SessionEventListener {
    void addTerminalSession(long connectionId, TerminalSession terminalSession, boolean keepAlive);

    void addSftpSession(long sessionId, FileSystemSession fileSystemSession);

    void addPortForwardingSession(long sessionId, BackgroundSession backgroundSession);
}
