package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

/**
 * A row of four keys of the additional keyboard, stored with its local id and its sort order.
 */
public class KeyboardShortcutGroup {
    /**
     * Only the keys and the order change; the local id ties the group to its stored row.
     */
    private final long localId;
    private String[] keys;
    private double order;

    public KeyboardShortcutGroup(long localId, String[] keys, double order) {
        this.localId = localId;
        this.keys = keys;
        this.order = order;
    }

    public long getLocalId() {
        return localId;
    }

    /**
     * This is the stored array itself, so a caller that writes into it changes the group.
     */
    public String[] getKeys() {
        return keys;
    }

    public void setKeys(String[] keys) {
        this.keys = keys;
    }

    public double getOrder() {
        return order;
    }

    public void setOrder(double order) {
        this.order = order;
    }
}
