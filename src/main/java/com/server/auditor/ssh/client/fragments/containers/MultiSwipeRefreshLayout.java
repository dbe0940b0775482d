package com.server.auditor.ssh.client.fragments.containers;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * Swipe-to-refresh layout that decides whether the pull gesture may start by looking at a set of
 * registered child views instead of only its direct child.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

    private View[] swipeableChildren;

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reports whether the swipeable children can still scroll up, which blocks the
     * 'swipe-to-refresh' gesture.
     *
     * @return false as soon as a shown swipeable child cannot scroll up, true otherwise.
     */
    @Override
    public boolean canChildScrollUp() {
        // Should handle all the child views of interest
        if (swipeableChildren != null && swipeableChildren.length > 0) {
            for (View view : swipeableChildren) {
                // Hidden or missing children are skipped, so an empty or all-null list leaves the
                // result true.
                if (view != null && view.isShown() && !canScrollUp(view)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean canScrollUp(View view) {
        // From API 14 the compat call answers for any view. Older releases need the manual list
        // and scroll checks below.
        if (Build.VERSION.SDK_INT >= 14) {
            return ViewCompat.canScrollVertically(view, -1);
        } else {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                // A list can scroll up if its first visible row is past position 0, or if row 0
                // sits above the top padding. An empty list can never scroll up.
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView
                        .getChildAt(0).getTop() < absListView.getPaddingTop());
            } else {
                return view.getScrollY() > 0;
            }
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean b) {
        // Forwards straight to the parent instead of handling it here. This throws if the layout
        // is not attached to a parent.
        this.getParent().requestDisallowInterceptTouchEvent(b);
    }

    /**
     * Ids are resolved once, when this is called. Views added later, or ids not found, are stored
     * as null and ignored by the scroll check.
     */
    public void setSwipeableChildren(int... viewIds) {
        // useful to check the passed in values in development mode, but causes an exception
        // in release mode if someone doesn't pass in viewIDs
        assert viewIds != null;

        swipeableChildren = new View[viewIds.length];
        for (int i = 0; i < viewIds.length; i++) {
            swipeableChildren[i] = findViewById(viewIds[i]);
        }
    }
}
