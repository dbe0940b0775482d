/*
 * Adjusts toolbar appearance at runtime. applyActionBarHeight reads the theme's action bar size
 * and style from the bar's own context, pushes the height into private fields of the bar's parent
 * and grandparent by reflection and into the bar itself, then gives a support Toolbar the style's
 * title appearance. tintToolbarIcons posts work to the toolbar's queue that color-filters the
 * icons of its image buttons and menu items.
 */
package com.server.auditor.ssh.client.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.lang.reflect.Field;

public final class ToolbarUtils {

    /**
     * Reapplies the theme's action bar height and title text appearance to the action bar toolbar.
     */
    public static void applyActionBarHeight(final Activity activity, View actionBar) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (actionBar == null) {
            // With no view passed, the platform's own action_bar id is looked up; a zero id means
            // none exists, and actionBar stays null so everything below is skipped.
            int id = activity.getResources().getIdentifier("action_bar", "id", "android");
            if (id != 0) {
                actionBar = activity.findViewById(id);
            }
        }
        if (actionBar != null) {
            Context context = actionBar.getContext();
            TypedArray attributes = context.obtainStyledAttributes(new int[]{
                    android.R.attr.actionBarStyle,
                    android.R.attr.actionBarSize
            });
            // Index 0 is the style resource, read again below for the title style; index 1 is the
            // height in pixels, both defaulting to 0 when the theme lacks them.
            int resId = attributes.getResourceId(0, 0);
            int height = attributes.getDimensionPixelSize(1, 0);
            attributes.recycle();

            try {
                final View actionBarParent = (View) actionBar.getParent();
                // The fields are looked up on the runtime classes of the parent and grandparent;
                // if a class lacks its field, or a parent is not a View, the exception is printed
                // and the steps after the catch still run.
                final Field heightField = actionBarParent.getClass().getDeclaredField("mHeight");
                heightField.setAccessible(true);
                heightField.setInt(actionBarParent, height);

                final View linearLayout = (View) actionBarParent.getParent();
                final Field actionBarHeight = linearLayout.getClass().getDeclaredField("mActionBarHeight");
                actionBarHeight.setAccessible(true);
                actionBarHeight.setInt(linearLayout, height);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ViewGroup.LayoutParams params = actionBar.getLayoutParams();
            params.height = height;
            actionBar.setMinimumHeight(height);

            // The title style comes from the action bar style resource found above, not directly
            // from the theme.
            attributes = context.obtainStyledAttributes(resId, new int[]{
                    android.R.attr.titleTextStyle
            });
            // The title style goes only to a support Toolbar; the platform action bar keeps its own.
            if (actionBar instanceof Toolbar) {
                ((Toolbar) actionBar).setTitleTextAppearance(context, attributes.getResourceId(0, 0));
            }
            attributes.recycle();
        }
    }

    public static void tintToolbarIcons(final Toolbar toolbar, int color) {
        // One SRC_ATOP filter, which keeps each icon's alpha shape and paints it in the given
        // color, is shared by every drawable tinted below.
        final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // Posting defers the walk to the toolbar's message queue, so it covers the children
        // present when it runs rather than at call time.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < toolbar.getChildCount(); i++) {
                    View v = toolbar.getChildAt(i);

                    if (v instanceof ImageButton) { // apply color for image buttons
                        ((ImageButton)v).getDrawable().setColorFilter(colorFilter);
                    }
                    // Menu icons are compound drawables on each ActionMenuItemView inside the
                    // ActionMenuView; null drawable slots are skipped.
                    if (v instanceof ActionMenuView) { // apply color for menu items
                        for (int j = 0; j < ((ActionMenuView) v).getChildCount(); j++) {
                            final View innerView = ((ActionMenuView) v).getChildAt(j);
                            if (innerView instanceof ActionMenuItemView) {
                                int drawablesCount = ((ActionMenuItemView) innerView).getCompoundDrawables().length;
                                for (int k = 0; k < drawablesCount; k++) {
                                    if (((ActionMenuItemView) innerView).getCompoundDrawables()[k] != null) {
                                        final int finalK = k;
                                        // Each item filter is set in a second post on the item
                                        // view, and finalK carries the slot index into that later
                                        // run.
                                        innerView.post(new Runnable() {
                                            @Override
                                            public void run() { // set filter
                                                ((ActionMenuItemView)innerView)
                                                        .getCompoundDrawables()[finalK]
                                                        .setColorFilter(colorFilter);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
                // The item filters posted above run after this refresh, not before it.
                toolbar.refreshDrawableState();
            }
        });
    }
}
