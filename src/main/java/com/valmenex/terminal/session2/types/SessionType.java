package com.valmenex.terminal.session2.types;

/**
 * What a session carries: a terminal, a file system (SFTP), a background task (port forwarding)
 * or one command (exec).
 */
public enum SessionType {
    /**
     * Declaration order fixes each ordinal().
     */
    Terminal, FileSystem, Background, Exec
}
