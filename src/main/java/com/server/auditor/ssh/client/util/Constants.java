/*
 * Holder for shared constant values; Defaults exposes a boxed Integer zero.
 */
package com.server.auditor.ssh.client.util;

public abstract class Constants {
    public static abstract class Defaults {
        public static final Integer ZERO = 0;
    }
}
