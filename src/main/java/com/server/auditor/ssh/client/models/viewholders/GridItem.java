package com.server.auditor.ssh.client.models.viewholders;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one grid or list row, kept in the row's tag.
 */
public class GridItem {
    /**
     * All fields start null until a row sets them.
     */
    public TextView headerText;
    public TextView titleView;
    public TextView subtitleView;
    public ImageView icon;
    public ImageView iconView;
}
