package com.server.auditor.ssh.client.widget.editors;

public class ChainingHostsEditorLayout {
}
