package com.server.auditor.ssh.client.widget.validation;

public class MaterialEditTextValidator {
}
