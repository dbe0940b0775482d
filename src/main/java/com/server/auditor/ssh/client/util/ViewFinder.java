/*
 * Collects every descendant view of a group that is an instance of a given class, searching the
 * whole subtree. The public overload starts a fresh list, and the private one fills that list
 * recursively.
 */
package com.server.auditor.ssh.client.util;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;

public class ViewFinder {

    public static <V extends View> Collection<V> findChildViews(
            ViewGroup viewGroup,
            Class<V> classFilter) {

        return findChildViews(
                viewGroup,
                classFilter,
                new ArrayList<V>());
    }

    private static <V extends View> Collection<V> findChildViews(
            ViewGroup viewGroup,
            Class<V> classFilter,
            Collection<V> collector) {

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);

            // isAssignableFrom also accepts subclasses, so asking for View returns every
            // descendant.
            if (classFilter.isAssignableFrom(child.getClass())) {
                collector.add((V) child);
            }

            // A child is tested before its own children are searched, so results come in
            // depth-first pre-order; the starting group itself is never included.
            if (child instanceof ViewGroup) {
                findChildViews(
                        (ViewGroup) child,
                        classFilter,
                        collector);
            }
        }

        return collector;
    }
}
