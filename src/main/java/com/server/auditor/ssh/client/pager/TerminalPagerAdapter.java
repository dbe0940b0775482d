/*
 * Serves terminal tabs to a fragment pager and titles each page from a string resource that the
 * tab names. Tabs are held in the list last passed to setTabs, by reference. Before that call the
 * list is empty and the pager has no pages.
 */
package com.server.auditor.ssh.client.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.ssh.terminal.interfaces.ScrollableTerminal;

import java.util.ArrayList;
import java.util.List;

public class TerminalPagerAdapter extends FragmentStatePagerAdapter {
    private List<ScrollableTerminal> tabs = new ArrayList<>(2);

    public TerminalPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    // Page fragment at the given position
    @Override
    public Fragment getItem(int position) {
        // Each tab must also be a Fragment, or this cast throws ClassCastException.
        return (Fragment) tabs.get(position);
    }

    public void setTabs(List<ScrollableTerminal> tabs) {
        this.tabs = tabs;
    }

    // Number of pages
    @Override
    public int getCount() {
        return tabs.size();
    }

    // Page title, resolved from the tab's title resource
    @Override
    public CharSequence getPageTitle(int position) {
        // Resources come from the application singleton rather than from a passed context.
        return TermiusApplication.getInstance().getResources().getString(tabs.get(position).getTitleResId());
    }
}
