/*
 * Builds a display label for a host, falling back from alias to user@host to the bare host.
 */
package com.server.auditor.ssh.client.fragments.hostpicker;

import com.server.auditor.ssh.client.models.Host;

public class AliasLabelFormatter implements LabelFormatter<Host> {

    @Override
    public String toLabel(Host entity) {
        if (!entity.getAlias().isEmpty()) {
            return entity.getAlias();
        } else if (entity.getSafeSshProperties().getUser() != null) {
            return entity.getSafeSshProperties().getUser() + '@' + entity.getHost();
        } else {
            return entity.getHost();
        }
    }

}
