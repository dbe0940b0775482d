package com.server.auditor.ssh.client.dialogs;

public class ConfirmDialogBuilder {
}
