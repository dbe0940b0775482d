package com.valmenex.terminal.transport.ssh.base.types;

/**
 * The login shell found on a host, which picks the history file to read.
 */
public enum ShellType {
    /**
     * Lowercase constants, so name() gives the shell's own name.
     */
    bash, zsh, unknown
}
