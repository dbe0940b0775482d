/*
 * Callback pair told when something becomes shown or hidden.
 */
package com.server.auditor.ssh.client.interfaces;

public interface VisibilityListener {
    void onShow();

    void onHide();
}
