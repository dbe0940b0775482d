/*
 * Told when a row's drag handle is pressed, so dragging can begin.
 */
package com.server.auditor.ssh.client.fragments.shortcuts;

import android.support.v7.widget.RecyclerView;

interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);

}
