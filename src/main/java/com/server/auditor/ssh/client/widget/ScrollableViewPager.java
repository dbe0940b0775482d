/*
 * Adds nothing to ViewPager but two constructors, so paging and touch handling stay as ViewPager
 * defines them. The two-argument one serves XML inflation.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the terminal tabs.
 */
public class ScrollableViewPager extends ViewPager {

    public ScrollableViewPager(Context context) {
        super(context);
    }

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
