/*
 * A tabbed connection fragment for the terminal screen. It shows the activity's tab layout, hides
 * the close-all SFTP menu entry, and listens on the shared event bus while started so that
 * permission results reach it. It answers the scrollable-terminal calls through its view pager and
 * by ending action mode in both sessions.
 */
package com.server.auditor.ssh.client.sftp;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ssh.terminal.interfaces.ScrollableTerminal;
import com.server.auditor.ssh.client.util.EventBusHolder;

import org.greenrobot.eventbus.Subscribe;

public class TerminalTabsFragment extends ConnectionBaseFragment implements
        ScrollableTerminal {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // findItem gives null when the menu lacks this id, so the menu must already contain this
        // item at this point.
        MenuItem closeAll = menu.findItem(R.id.close_all_sftp);
        closeAll.setVisible(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with unregister in onStop, so events arrive only while the
        // fragment is started.
        EventBusHolder.getEventBus().register(this);
        getActivity().findViewById(R.id.tabLayout).setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusHolder.getEventBus().unregister(this);
    }

    @Subscribe
    public void onPermissionResult(PermissionResultEvent event) {
        onRequestPermissionsResult(event.getRequestCode(), event.getPermissions(), event.getGrantResults());
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Before the view pager exists, the terminal reports that it cannot scroll.
        return viewPager != null ? viewPager.canScrollHorizontally(direction) : false;
    }

    @Override
    public void finishSelection() {
        currentSession.finishActionMode();
        // Both sessions must be set here, since each one is dereferenced.
        otherSession.finishActionMode();
    }

    @Override
    public void onTerminalIdle() {

    }
}
