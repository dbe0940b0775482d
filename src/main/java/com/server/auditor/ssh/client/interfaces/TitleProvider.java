/*
 * Supplies a title as a string resource id for display.
 */
package com.server.auditor.ssh.client.interfaces;

public interface TitleProvider {
    int getTitleResId();
}
