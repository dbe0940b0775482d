package com.server.auditor.ssh.client.widget;

public class CheckableRelativeLayout {
}
