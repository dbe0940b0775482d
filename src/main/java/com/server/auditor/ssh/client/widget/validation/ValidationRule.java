package com.server.auditor.ssh.client.widget.validation;

public interface ValidationRule {
}
