package com.server.auditor.ssh.client.session;

/**
 * The prompt queue that the session launchers hand to each SshUserInfo they build.
 */
public class SessionRegistry extends SessionLauncher {
}
