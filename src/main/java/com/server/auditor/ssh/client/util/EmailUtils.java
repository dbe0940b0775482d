package com.server.auditor.ssh.client.util;

public class EmailUtils {
}
