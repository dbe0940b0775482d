/*
 * Lets a drag helper report moving an item between positions.
 */
package com.server.auditor.ssh.client.fragments.shortcuts;

interface ItemMoveCallback {

    boolean onItemMove(int fromPosition, int toPosition);

}
