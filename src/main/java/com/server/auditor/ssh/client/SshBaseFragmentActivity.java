package com.server.auditor.ssh.client;

public abstract class SshBaseFragmentActivity {
}
