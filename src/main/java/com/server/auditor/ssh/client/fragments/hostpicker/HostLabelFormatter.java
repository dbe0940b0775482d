/*
 * Labels a host by its host address alone, ignoring alias and user.
 */
package com.server.auditor.ssh.client.fragments.hostpicker;

import com.server.auditor.ssh.client.models.Host;

public class HostLabelFormatter implements LabelFormatter<Host> {

    @Override
    public String toLabel(Host entity) {
        return entity.getHost();
    }

}
