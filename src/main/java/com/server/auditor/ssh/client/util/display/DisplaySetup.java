package com.server.auditor.ssh.client.util.display;

public class DisplaySetup {
}
