/*
 * Adapts the proxy editor's enabled callback to SshPropertiesEditor.setProxyEnabled, passing along
 * the editor captured at creation. This way the SSH properties editor reacts when the proxy is
 * turned on or off.
 */
package com.server.auditor.ssh.client.fragments.editor.properties;

import com.server.auditor.ssh.client.widget.editors.ProxyEditorLayout;

final class ProxyLayoutListener implements ProxyEditorLayout.ProxyEnabledListener {

    private final SshPropertiesEditor fragment;

    private ProxyLayoutListener(SshPropertiesEditor fragment) {
        this.fragment = fragment;
    }

    public static ProxyEditorLayout.ProxyEnabledListener create(SshPropertiesEditor fragment) {
        return new ProxyLayoutListener(fragment);
    }

    @Override
    public void onProxyEnabledChanged(final boolean isProxyEnabled) {
        SshPropertiesEditor.setProxyEnabled(fragment, isProxyEnabled);
    }
}
