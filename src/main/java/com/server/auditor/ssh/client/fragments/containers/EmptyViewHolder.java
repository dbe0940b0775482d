/*
 * Binds the grid's empty-state title, hint and image views, and shows each one only when
 * EmptyViewStrings gives it a nonzero resource for the requested state. The active state is the
 * one requested while a search query is entered.
 */
package com.server.auditor.ssh.client.fragments.containers;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

public class EmptyViewHolder {

    private TextView titleView;
    private TextView hintView;
    private ImageView imageView;
    private View emptyView;
    private EmptyViewStrings emptyStrings;

    public EmptyViewHolder(@NonNull View emptyView, @NonNull EmptyViewStrings emptyStrings) {
        titleView = (TextView) emptyView.findViewById(R.id.grid_empty_title);
        hintView = (TextView) emptyView.findViewById(R.id.grid_empty_hint);
        imageView = (ImageView) emptyView.findViewById(R.id.grid_empty_image);
        // View.findViewById also matches the view itself, so when the grid_empty_view container is
        // passed in, as SwipeGridFragment does, this field stores that same view.
        this.emptyView = emptyView.findViewById(R.id.grid_empty_view);
        this.emptyStrings = emptyStrings;
    }

    public View getEmptyView() {
        return emptyView;
    }

    /**
     * All three resources follow the same rule. A 0 id hides the view with GONE so it takes no
     * space; any other id sets the text or image and makes the view visible.
     */
    public void updateEmptyState(boolean isActiveState) {
        if (emptyStrings.getTitleRes(isActiveState) != 0) {
            titleView.setText(emptyStrings.getTitleRes(isActiveState));
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (emptyStrings.getHintRes(isActiveState) != 0) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(emptyStrings.getHintRes(isActiveState));
        } else {
            hintView.setVisibility(View.GONE);
        }
        if (emptyStrings.getImageRes(isActiveState) != 0) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(emptyStrings.getImageRes(isActiveState));
        } else {
            imageView.setVisibility(View.GONE);
        }
    }
}
