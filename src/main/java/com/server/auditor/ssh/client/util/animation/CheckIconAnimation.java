package com.server.auditor.ssh.client.util.animation;

public class CheckIconAnimation {
}
