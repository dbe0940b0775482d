/*
 * Shows a horizontal breadcrumb bar for the current host group: a root entry, then each ancestor
 * group down to the current one, joined by arrow separators. setCurrentGroup is the entry point.
 * It walks the parent chain from the database into pathGroupIds, and rebuildPath turns those ids
 * into clickable entries in itemsLayout. Each entry shares the click listener passed in, so the
 * owner decides what a click does. In normal mode the bar is taken out of the container when no
 * group is open; in root mode it stays and shows only the root entry.
 */
package com.server.auditor.ssh.client.fragments.hosts;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.viewholders.ConnectionViewHolder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GroupPathView {
    /**
     * Group ids from the top-level ancestor down to the current group, in that order; rebuilt by
     * loadParentChain and read by getGroupModels and navigateUp.
     */
    private final LinkedList<Long> pathGroupIds = new LinkedList<>();
    private final GroupDBAdapter groupAdapter;
    private final View scrollView;
    private final LinearLayout itemsLayout;
    private final ViewGroup container;
    private final Context context;
    private View.OnClickListener clickListener;
    /**
     * When true, an empty path keeps the bar visible with a root-groups label instead of removing
     * it; it must be set before setCurrentGroup to affect that call.
     */
    private boolean rootMode = false;

    public GroupPathView(Context context, ViewGroup container, View.OnClickListener clickListener) {
        this.context = context;
        this.container = container;
        // Inflates the bar straight into the container, so the scroll view starts as its child;
        // later code removes it and re-adds it at index 0.
        View view = View.inflate(context, R.layout.path_view, container);
        itemsLayout = (LinearLayout) view.findViewById(R.id.path_items_lin_lay);
        scrollView = view.findViewById(R.id.host_group_path_horizontal_ScrollView);
        scrollView.setVisibility(View.VISIBLE);
        this.clickListener = clickListener;
        groupAdapter = AppComponent.getInstance().getGroupDBAdapter();
        // Must run after scrollView is assigned, since the animators built there reference it.
        setupTransitions(container);
    }

    /**
     * Builds one breadcrumb entry. A null group stands for the root entry, labelled all hosts in
     * normal mode or root groups in root mode. The last entry is drawn gray and earlier ones in
     * the accent color, except the normal-mode root entry, which is always accent. An untitled
     * group shows a default string and keeps the layout's own typeface and color.
     */
    private View createHeaderView(GroupDBModel gr, boolean isLast) {

        View convertView = View.inflate(context, R.layout.item_header_groups_path, null);
        if (gr == null) {
            if (!rootMode) {
                ((TextView) convertView.findViewById(R.id.header_text)).setText(R.string.all_hosts);
                ((TextView) convertView.findViewById(R.id.header_text)).setTextColor(this.context.getResources().getColor(R.color.accent));
            } else {
                ((TextView) convertView.findViewById(R.id.header_text)).setText(R.string.root_groups);
                if (!isLast) {
                    ((TextView) convertView.findViewById(R.id.header_text)).setTextColor(this.context.getResources().getColor(R.color.accent));
                } else {
                    ((TextView) convertView.findViewById(R.id.header_text)).setTextColor(this.context.getResources().getColor(R.color.sa_darker_gray));
                }
            }
        } else if (TextUtils.isEmpty(gr.getTitle())) {
            ((TextView) convertView.findViewById(R.id.header_text)).setText(R.string.default_string);
        } else {
            ((TextView) convertView.findViewById(R.id.header_text)).setText(gr.getTitle());
            ((TextView) convertView.findViewById(R.id.header_text)).setTypeface(null, Typeface.NORMAL);
            if (!isLast) {
                ((TextView) convertView.findViewById(R.id.header_text)).setTextColor(this.context.getResources().getColor(R.color.accent));
            } else {
                ((TextView) convertView.findViewById(R.id.header_text)).setTextColor(this.context.getResources().getColor(R.color.sa_darker_gray));
            }
        }
        ConnectionViewHolder tag = new ConnectionViewHolder();

        convertView.setOnClickListener(clickListener);
        // Only group entries get an id in the tag; the owner's click listener reads it back to
        // pick the group to load.
        if (gr != null) {
            tag.id = gr.getIdInDatabase();
        }
        convertView.setTag(tag);
        return convertView;
    }

    /**
     * Children entering or leaving the container fade between full and half alpha and scale
     * vertically between 0 and 1 over 300 ms, with no start delay.
     */
    private void setupTransitions(ViewGroup container) {
        LayoutTransition lt = new LayoutTransition();

        AnimatorSet appearing = new AnimatorSet();
        appearing.setDuration(300).playTogether(
                ObjectAnimator.ofFloat(scrollView, "alpha", 0.5f, 1),
                ObjectAnimator.ofFloat(scrollView, "scaleY", 0, 1)
        );

        lt.setAnimator(LayoutTransition.APPEARING, appearing);

        AnimatorSet disappearing = new AnimatorSet();
        disappearing.setDuration(300).playTogether(
                ObjectAnimator.ofFloat(scrollView, "alpha", 1, 0.5f),
                ObjectAnimator.ofFloat(scrollView, "scaleY", 1, 0)
        );

        disappearing.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // When the bar has finished leaving, its entries are dropped; rebuildPath fills
                // the row again on the next call.
                if (itemsLayout != null)
                    itemsLayout.removeAllViews();

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        lt.setAnimator(LayoutTransition.DISAPPEARING, disappearing);
        lt.setStartDelay(LayoutTransition.APPEARING, 0);
        lt.setStartDelay(LayoutTransition.DISAPPEARING, 0);

        container.setLayoutTransition(lt);
    }

    private void rebuildPath() {
        List<GroupDBModel> groups = getGroupModels();
        if (context == null || itemsLayout == null)
            return;

        // Puts the bar back at the top of the container if setCurrentGroup took it out earlier,
        // also while it is still fading out. Done before the entries are built: putting it back
        // ends the disappearing animation, whose end empties the items.
        container.endViewTransition(scrollView);
        if (scrollView.getParent() == null)
            container.addView(scrollView, 0);

        // Every call redraws the whole path from scratch rather than updating it.
        itemsLayout.removeAllViews();

        // The root entry is the last one only when the path holds no groups: an empty list gives
        // true, a list of two gives false.
        itemsLayout.addView(createHeaderView(null, !(groups.size() >= 1)));
        int size = groups.size();
        for (int i = 0; i < size; i++) {
            // Each group entry is preceded by a separator, so the children run root, separator,
            // group, separator, group; navigateUp counts back over this order.
            View headerView = createHeaderView(groups.get(i), i == (size - 1));
            itemsLayout.addView(createSeparator());
            itemsLayout.addView(headerView);
            // Animates the horizontal scroll toward the row's width as measured at this point,
            // which is the right end where the deepest entries sit.
            ObjectAnimator.ofInt(scrollView, "scrollX", itemsLayout.getWidth()).start();
        }
    }

    /**
     * Fills pathGroupIds by following parent links upward, inserting each id at the front so the
     * list ends up root-first. For group 7 whose parent is 3, and 3 has no parent, the result is
     * [3, 7]. A null parent id, or a group missing from the database, ends the walk; a null start
     * leaves the list empty.
     */
    private void loadParentChain(Long groupId) {
        pathGroupIds.clear();
        if (groupId != null) {
            while (groupId != null) {
                pathGroupIds.add(0, groupId);
                GroupDBModel model = groupAdapter.getItemByLocalId(groupId);
                groupId = model != null ? model.getParentGroupId() : null;
            }
        }
    }

    /**
     * Looks each path id up in the database again, in path order. A lookup that finds nothing adds
     * null, which createHeaderView draws like the root entry.
     */
    private List<GroupDBModel> getGroupModels() {
        List<GroupDBModel> list = new ArrayList<>();

        for (Long id : pathGroupIds) {
            GroupDBModel groupById = AppComponent.getInstance().getGroupDBAdapter().getItemByLocalId(id);
            list.add(groupById);
        }

        return list;
    }

    /**
     * Builds a non-clickable arrow entry from the same layout as the headers. It has 10 dp of
     * vertical padding converted to pixels with the display density, and the context must be an
     * Activity for that metrics lookup.
     */
    private View createSeparator() {
        View convertView = View.inflate(this.context, R.layout.item_header_groups_path, null);
        convertView.setClickable(false);
        ((TextView) convertView.findViewById(R.id.header_text)).setText("\u276F"); // Unicode: U+276F , UTF-8:   E2 9D AF
        ((TextView) convertView.findViewById(R.id.header_text)).setTypeface(null, Typeface.NORMAL);
        ((TextView) convertView.findViewById(R.id.header_text)).setTextColor(this.context.getResources().getColor(R.color.accent));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        ((TextView) convertView.findViewById(R.id.header_text)).setPadding(0, (int) (10 * displayMetrics.density), 0, (int) (10 * displayMetrics.density));
        return convertView;
    }

    /**
     * Null and -1 both mean no group. In normal mode that removes the bar, clears the path and
     * stops; in root mode it continues with null, so the bar shows only the root entry, drawn as
     * current.
     */
    public void setCurrentGroup(Long currentGroupId) {
        if (currentGroupId == null || currentGroupId == -1) {
            if (itemsLayout != null && scrollView.getParent() != null && !rootMode)
                container.removeView(scrollView);

            pathGroupIds.clear();
            if (!rootMode)
                return;
            currentGroupId = null;
        }

        loadParentChain(currentGroupId);

        rebuildPath();
    }

    public void setRootMode(boolean rootMode) {
        this.rootMode = rootMode;
    }

    /**
     * Goes one level up by clicking the entry two places before the last one. With groups [3, 7]
     * the children are root, separator, 3, separator, 7, and child 2 is group 3. With a single
     * group, child 0 is the root entry. Returns false when it navigated and true when there was no
     * path to go up from.
     */
    public boolean navigateUp() {
        if (pathGroupIds.size() != 0 && itemsLayout.getChildCount() >= 3) {
            itemsLayout.getChildAt(itemsLayout.getChildCount() - 3).performClick();
            return false;
        }
        return true;
    }

}
