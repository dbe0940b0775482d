/*
 * Base grid adapter whose item rows can be checked. Each row built by createItemView gets a
 * listener that animates its icon whenever the check state flips. Subclasses supply the data and
 * getView, and build their rows through createItemView. Filtering inherited from FilterableAdapter
 * ends in updateItems, which only redraws. The section callbacks put every item under section id 0
 * and return an empty, hidden header, so no header ever shows.
 */
package com.server.auditor.ssh.client.adapters.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.viewholders.BaseGridItemHolder;
import com.server.auditor.ssh.client.models.viewholders.GridItem;
import com.server.auditor.ssh.client.util.animation.CheckIconAnimation;
import com.server.auditor.ssh.client.widget.CheckableRelativeLayout;
import com.tonicartos.widget.amazinggridview.c_2;

import java.util.Collection;

public abstract class CheckableGridAdapter<T> extends FilterableAdapter<T> implements c_2 {

    protected Context context;
    protected LayoutInflater inflater;

    /**
     * In milliseconds, as Animation.setDuration expects. It is read each time an animation starts,
     * so setAnimationDuration also changes later animations on rows that already exist.
     */
    private long animationDuration = 300;

    protected CheckableGridAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * v is the parent of the icon and is the view that runs the animation. The icon and the
     * checker image are handed to CheckIconAnimation.
     */
    private CheckableRelativeLayout.OnCheckedListener createCheckListener(final View v, final GridItem gridItem) {
        return new CheckableRelativeLayout.OnCheckedListener() {
            @Override
            public void onCheckedChanged(CheckableRelativeLayout view, boolean isChecked) {
                animateCheck(view, gridItem);
            }

            protected void animateCheck(CheckableRelativeLayout view, GridItem gridItem) {
                View parent = view.findViewById(R.id.checkerImage);
                CheckIconAnimation animation = new CheckIconAnimation(gridItem.icon, parent);
                animation.setDuration(animationDuration);
                // The listener runs after the state has changed, so an unchecked view means the
                // item was just unchecked, and the animation plays backwards.
                if (!view.isChecked()) {
                    animation.reverse();
                }
                v.startAnimation(animation);
            }
        };
    }

    @Override
    public View a(int section, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        // A recycled header carries its HeaderHolder in its tag, so the label lookup happens only
        // when a header is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.header, parent, false);
            holder = new HeaderHolder();
            holder.label = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        // The text is cleared and both the label and the view are set to GONE on every call, so a
        // recycled header never shows.
        holder.label.setText("");
        holder.label.setVisibility(View.GONE);
        convertView.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Returns 0 for every position, which puts all items in a single section.
     */
    @Override
    public long b(int i) {
        return 0;
    }

    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup parent) {
        // The root of this layout must be a CheckableRelativeLayout, because setupItemView casts
        // it.
        View v = inflater.inflate(R.layout.sa_grid_item, parent, false);
        GridItemHolder holder = new GridItemHolder();
        holder.headerText = (TextView) v.findViewById(R.id.header_text);
        holder.footerText = (TextView) v.findViewById(R.id.footer_text);
        holder.closeView = v.findViewById(R.id.button_more);
        holder.additionalClickableInfo = (Button) v.findViewById(R.id.additional_clickable_info);
        holder.progressView = (RelativeLayout) v.findViewById(R.id.gridProgressView);
        // The holder is filled before it is stored as the tag. Subclasses read it back from the
        // tag in getView.
        setupItemView(v, holder);
        v.setTag(holder);
        return v;
    }

    public void setAnimationDuration(long duration) {
        this.animationDuration = duration;
    }

    protected void setupItemView(View itemView, GridItem gridItem) {
        // Sets the holder's icon field first, because the check listener created next animates
        // that icon.
        CheckableRelativeLayout ll = (CheckableRelativeLayout) itemView;
        gridItem.icon = (ImageView) itemView.findViewById(R.id.icon_image);
        final View v = (View) gridItem.icon.getParent();
        ll.setOnCheckedListener(createCheckListener(v, gridItem));
    }

    @Override
    protected void updateItems(Collection<? extends T> filteredItems) {
        // The redraw goes through the subclass's getCount and getItem, so these must already
        // reflect the filter result.
        this.notifyDataSetChanged();
    }

    private class GridItemHolder extends BaseGridItemHolder {
    }
}
