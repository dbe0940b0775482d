/*
 * Supplies the pages of a session pager from a list of fragments set by the caller, and titles the
 * first two pages after the host each one is connected to. The list is held by reference, not
 * copied. Until setFragments is called the list is empty and the pager has no pages.
 */
package com.server.auditor.ssh.client.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;

import com.server.auditor.ssh.client.interfaces.GroupSelection;
import com.server.auditor.ssh.client.sftp.SftpFragment;

import java.util.ArrayList;
import java.util.List;

public class SessionPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments = new ArrayList<>(2);

    public SessionPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    // Page fragment at the given position
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    // Number of pages
    @Override
    public int getCount() {
        return fragments.size();
    }

    // Page title: host alias (or host) of the connected side, otherwise "LOCAL"
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
            case 1:
                // Positions 0 and 1 must hold SftpFragment instances, or this cast throws
                // ClassCastException.
                SftpFragment sftpFragment = (SftpFragment) fragments.get(position);
                GroupSelection groupSelection = sftpFragment.getPresenter();
                if (groupSelection != null) {
                    // An empty or null alias falls back to the raw host; for example, alias ""
                    // with host example.com gives example.com.
                    return !TextUtils.isEmpty(groupSelection.getHostModel().getAlias())
                            ? groupSelection.getHostModel().getAlias()
                            : groupSelection.getHostModel().getHost();
                } else {
                    return "LOCAL";
                }
            default:
                return "LOCAL";
        }
    }
}
