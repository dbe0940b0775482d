/*
 * Terminal types, each with the name it advertises; fromName maps a name back to a type
 * case-insensitively.
 */
package com.valmenex.terminal.transport.model;

public enum TerminalType {

    VANILLA("vanilla"), VT100("vt100"), XTERM("xterm"), XTERM256("xterm-256color");

    private String termName;

    private TerminalType(String termName) {
        this.termName = termName;
    }

    public static TerminalType fromName(String name) {
        // Unmatched or null names fall back to VT100, while 'XTERM-256COLOR' gives XTERM256.
        for (TerminalType terminalType : values()) {
            if (terminalType.getTermName().equalsIgnoreCase(name)) {
                return terminalType;
            }
        }
        return VT100;
    }

    public String getTermName() {
        return termName;
    }
}
