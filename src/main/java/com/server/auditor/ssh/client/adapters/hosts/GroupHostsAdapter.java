package com.server.auditor.ssh.client.adapters.hosts;

public class GroupHostsAdapter {
}
