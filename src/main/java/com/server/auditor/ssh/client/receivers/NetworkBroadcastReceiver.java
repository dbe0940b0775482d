package com.server.auditor.ssh.client.receivers;

public class NetworkBroadcastReceiver {
}
