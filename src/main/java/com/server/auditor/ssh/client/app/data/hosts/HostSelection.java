package com.server.auditor.ssh.client.app.data.hosts;

public class HostSelection {
}
