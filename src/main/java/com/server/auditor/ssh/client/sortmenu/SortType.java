/*
 * Sort orders for the sort menu, stored in preferences by constant name.
 */
package com.server.auditor.ssh.client.sortmenu;

public enum SortType {
    ByName,
    ByDate
}
