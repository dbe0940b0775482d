package com.server.auditor.ssh.client.util.dialogs;

public class DialogHelper {
}
