/*
 * Feeds an animated expandable list of premium features. Each PremiumFeature is one group row with
 * an icon, a title and a subtitle, and each group has exactly one child showing the feature's
 * description. When the feature has an image, tapping the child opens a ScreenshotDialogFragment
 * with that image id. The list is kept by reference and indexed directly by group position, and
 * the context must be a FragmentActivity for the dialog to open.
 */
package com.server.auditor.ssh.client.purchase;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.idunnololz.widgets.AnimatedExpandableListView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.viewholders.GridItem;

import java.util.List;

public class PremiumFeatureAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    /**
     * Indexed by group position throughout; the same list backs group rows, child text and the
     * dialog's image id.
     */
    List<PremiumFeature> items;
    Context context;

    private Typeface typeface;

    PremiumFeatureAdapter(Context context, List<PremiumFeature> items) {
        this.items = items;
        this.context = context;
        // The font is loaded once per adapter and reused for every title; createFromAsset throws
        // if the asset is missing, so construction fails then.
        typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/Roboto-Medium.ttf");
    }

    /**
     * The GridItem holder is stored as the view's tag so getGroupView can rebind a recycled row
     * without new findViewById lookups.
     */
    private View inflateGroupView(Context context) {
        View convertView = View.inflate(context, R.layout.pro_feature_item, null);
        GridItem holder = new GridItem();
        holder.titleView = (TextView) convertView.findViewById(R.id.title);
        holder.subtitleView = (TextView) convertView.findViewById(R.id.subtitle);
        holder.iconView = (ImageView) convertView.findViewById(R.id.imageView_ico);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Every group has exactly one child: its description.
        return 1;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable in the list's own sense; taps are handled by the click
        // listener set in getRealChildView.
        return false;
    }

    @Override
    public View getRealChildView(final int groupPosition,
                                 final int childPosition,
                                 boolean isLastChild,
                                 View convertView,
                                 ViewGroup parent) {
        // The child layout is given no tag here, so any child view built by this method is
        // inflated fresh rather than reused.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.pro_feature_item_child, null);
        }

        final ImageView fullscreen = (ImageView)convertView.
                findViewById(R.id.imageViewFullScreen);

        final TextView child = (TextView)convertView.findViewById(R.id.child);

        child.setText(items.get(groupPosition).getDescription());

        // -1 means the feature has no screenshot to show
        if (items.get(groupPosition).getImageId() != -1){
            // The item is looked up again at click time by groupPosition, and the context is cast
            // to FragmentActivity, so the adapter must have been built with one.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ScreenshotDialogFragment dialog = new ScreenshotDialogFragment();
                    Bundle args = new Bundle();
                    args.putInt("extra_image_id", items.get(groupPosition).getImageId());
                    dialog.setArguments(args);
                    dialog.show(((FragmentActivity)context)
                            .getSupportFragmentManager(), "full_screen");
                }
            });
        }else {
            // With no screenshot, the full-screen icon is hidden but keeps its space in the
            // layout.
            fullscreen.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).getDescription();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions; with hasStableIds false, the list does not rely on them staying
        // the same across data changes.
        return childPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition,
                             boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows carry a GridItem tag, so a recycled row is reused, while a view with no tag
        // is replaced.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflateGroupView(context);
        }
        PremiumFeature item = items.get(groupPosition);
        GridItem holder = (GridItem) convertView.getTag();

        // These groups use icons that need extra padding
        if (groupPosition == 3 || groupPosition == 6 || groupPosition == 7 || groupPosition == 10){
            int padding = (int)context.getResources().getDimension(R.dimen.padding_go_premium_icon);
            holder.iconView.setPadding(padding, padding, padding, padding);
        }else {
            // Needed because a recycled row from a padded position would otherwise keep that
            // padding.
            holder.iconView.setPadding(0,0,0,0);
        }
        holder.iconView.setImageResource(item.getIconResId());
        holder.titleView.setText(item.getTitle());
        holder.titleView.setTypeface(typeface);
        holder.subtitleView.setText(item.getSubtitle());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
