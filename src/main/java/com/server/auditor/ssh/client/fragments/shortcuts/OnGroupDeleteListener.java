/*
 * Receives the position of a shortcut group whose delete control was tapped.
 */
package com.server.auditor.ssh.client.fragments.shortcuts;

interface OnGroupDeleteListener {

    void onGroupDelete(int position);

}
