/*
 * Wraps a FabClickListener as a click listener. It runs the listener, then closes the owning
 * fragment's floating menu with animation if a menu exists.
 */
package com.server.auditor.ssh.client.fragments.containers;

import android.view.View;

final class FabClickDispatcher implements View.OnClickListener {
    private final FloatingActionFragment.FabClickListener listener;
    private final FloatingActionFragment fragment;

    private FabClickDispatcher(
            FloatingActionFragment fragment,
            FloatingActionFragment.FabClickListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    public static View.OnClickListener create(
            FloatingActionFragment fragment,
            FloatingActionFragment.FabClickListener listener) {
        return new FabClickDispatcher(fragment, listener);
    }

    @Override
    public void onClick(View v) {
        listener.onFabClick();
        // The menu is read from the fragment at click time, so it sees whatever menu initFabViews
        // last found.
        if (fragment.fabMenu != null) {
            fragment.fabMenu.close(true);
        }
    }
}
