package com.server.auditor.ssh.client.models.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.server.auditor.ssh.client.models.connections.Connection;

/**
 * Row tag of a connection item; id is -1 until a row sets it.
 */
public class ConnectionViewHolder extends GridItem {
    /**
     * Extends GridItem, so the header, title, subtitle and icon views are held here too. Every
     * view field is null until a row sets it.
     */
    public long id = -1;
    public Connection connection;
    public Connection host;
    public boolean hasHost;
    public boolean inHosts;
    public TextView footerText;
    public TextView dateText;
    public TextView timeText;
    public TextView closeButton;
    public ImageView iconImage;
    public ImageView previewImage;
    public View progressView;
}
