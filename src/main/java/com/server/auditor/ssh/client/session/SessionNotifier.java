package com.server.auditor.ssh.client.session;

/**
 * The one prompt queue of the session service, shared by all its launchers so that only one
 * session's dialog is shown at a time.
 */
public class SessionNotifier extends ConnectionHelper {
}
