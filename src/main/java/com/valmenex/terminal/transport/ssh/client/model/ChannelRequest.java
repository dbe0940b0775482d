package com.valmenex.terminal.transport.ssh.client.model;

/**
 * The kind of SSH channel a session opens, with its JSch channel type name.
 */
public enum ChannelRequest {
    /**
     * Each string is a channel type that JSch's Session.openChannel accepts.
     */
    Shell("shell"), Exec("exec"), SFTP("sftp");

    private final String channelType;

    ChannelRequest(String channelType) {
        this.channelType = channelType;
    }

    public String getChannelType() {
        return channelType;
    }
}
