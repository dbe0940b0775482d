package com.server.auditor.ssh.client.interfaces;

public interface GroupSelection {
}
