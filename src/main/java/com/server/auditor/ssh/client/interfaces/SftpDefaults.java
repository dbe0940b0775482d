package com.server.auditor.ssh.client.interfaces;

public class SftpDefaults {
}
