package com.server.auditor.ssh.client.iaas.base;

import java.util.List;

/**
 * A server of a cloud account as the import shows it: its name, the address it is reached at and
 * its tags in the provider's account.
 */
public class CloudInstance {

    private final String alias;
    private final String hostname;
    private final List<String> tags;

    /**
     * The tags list is stored as passed, so changes the caller makes to it show here.
     */
    public CloudInstance(String alias, String hostname, List<String> tags) {
        this.alias = alias;
        this.hostname = hostname;
        this.tags = tags;
    }

    public String getAlias() {
        return alias;
    }

    public String getHostname() {
        return hostname;
    }

    public List<String> getTags() {
        return tags;
    }
}
