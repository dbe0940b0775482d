package com.server.auditor.ssh.client.models.portforwarding;

public class PortForwardingFormModel {
}
