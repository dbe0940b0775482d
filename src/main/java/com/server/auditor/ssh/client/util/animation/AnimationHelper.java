package com.server.auditor.ssh.client.util.animation;

public class AnimationHelper {
}
