/*
 * Feeds the grid or list of open terminal connections. For each connection it binds the title, the
 * OS icon, the type label, the close button and, in grid mode, a live preview bitmap taken from
 * its terminal session. reloadConnections takes the connection list as a snapshot from
 * SessionManager: allConnections keeps the full snapshot and connections holds what is shown, and
 * every view callback reads connections. A filter pass runs beginFilter to empty connections, then
 * filterItems to refill it from allConnections, then updateItems to redraw.
 */
package com.server.auditor.ssh.client.adapters.grid2;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmenex.terminal.session2.TerminalSession;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.grid.ViewModeGridAdapter;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.viewholders.ConnectionViewHolder;
import com.server.auditor.ssh.client.models.viewholders.GridItem;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.util.HostViewBinder;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.util.animation.CheckIconAnimation;
import com.server.auditor.ssh.client.hostconfig.ConnectionTagFormatter;
import com.server.auditor.ssh.client.interfaces.ViewModeProvider;
import com.server.auditor.ssh.client.widget.CheckableRelativeLayout;
import com.tonicartos.widget.amazinggridview.StickyGridHeadersSimpleAdapter;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ActiveConnectionAdapter extends ViewModeGridAdapter<ActiveConnection> implements StickyGridHeadersSimpleAdapter {

    /**
     * The list the adapter shows. Filtering empties and refills it in place, and getCount, getItem
     * and getView all index into it.
     */
    private final List<ActiveConnection> connections = new ArrayList<>();
    /**
     * Full snapshot from the last reloadConnections. filterItems draws matches from it and never
     * changes it.
     */
    private final Collection<ActiveConnection> allConnections = new ArrayList<>();
    private final LayoutInflater inflater;
    /**
     * Length of the check icon animation in milliseconds. Listeners read this field each time they
     * animate, so setAnimationDuration also affects rows already built.
     */
    private long animationDuration = 300;

    private Context context;
    private ConnectionTagFormatter formatter;

    public ActiveConnectionAdapter(Context context) {
        reloadConnections();
        this.context = context;
        inflater = LayoutInflater.from(context);
        formatter = new ConnectionTagFormatter(context);
    }

    /**
     * Stores the icon view in the holder and hooks a check listener to the row. The root view must
     * be a CheckableRelativeLayout or the cast fails, and the animation runs on the icon's parent
     * view.
     */
    private void bindIconView(View view, final GridItem holder) {
        CheckableRelativeLayout checkLayout = (CheckableRelativeLayout) view;
        holder.iconView = (ImageView) view.findViewById(R.id.icon_image);
        checkLayout.setOnCheckedListener(createCheckListener(((View) holder.iconView.getParent()), holder));
    }

    /**
     * Only GRID_MODE looks up the terminal session, by the holder id narrowed to int, and asks its
     * emulator for a preview bitmap. Any exception there is printed and swallowed. The close
     * button is wired in every mode.
     */
    private void setViewMode(final ConnectionViewHolder holder) {
        Bitmap previewBitmap = null;

        switch (viewMode) {
            case GRID_MODE:
                try {
                    TerminalSession session = SessionManager.getInstance().getTerminalSession((int) holder.id);
                    if (session != null)
                        previewBitmap = session.getEmulator().getPreviewBitmap(true);

                    if (previewBitmap == null) {
                        holder.previewImage.setVisibility(View.INVISIBLE);
                    } else {
                        holder.previewImage.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                previewBitmap = null;
                break;
        }

        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the session by the bound connection's id. It then sends, as the timing
                // value, the session count read after that close call.
                SessionManager.getInstance().closeTerminalSession((int) holder.connection.getId(), true);
                AnalyticsTracker.getInstance().sendTimingLabelled("Terminals", "Close Button Clicked", "Close Button Clicked", SessionManager.getInstance().getTerminalSessions().size());
            }
        });

        // The preview's parent is hidden with GONE rather than only the image, so a row with no
        // preview collapses instead of keeping an empty frame. List mode leaves the preview views
        // untouched.
        if (viewMode == ViewModeProvider.ViewMode.GRID_MODE) {
            if (previewBitmap == null) {
                ((View) holder.previewImage.getParent()).setVisibility(View.GONE);
            } else {
                ((View) holder.previewImage.getParent()).setVisibility(View.VISIBLE);
                holder.previewImage.setImageBitmap(previewBitmap);
            }
        }
    }

    private void bindTitle(Connection connection, ConnectionViewHolder holder) {
        holder.footerText.setText(formatter.getTypeLabel(connection));
    }

    /**
     * Picks the OS icon in this order: the host record's OS type when the connection has a host id
     * the host database resolves, else the local icon for local connections, else the connection's
     * own OS type. The last branch casts to ActiveConnection, which holds because getView passes
     * only ActiveConnection items.
     */
    private void bindIcon(Connection connection, GridItem holder) {
        HostDBModel hostDBModel;
        if (connection.getHostId() != null) {
            hostDBModel = AppComponent.getInstance().getHostDBAdapter().getItemByLocalId(connection.getHostId());
        } else {
            hostDBModel = null;
        }

        if (hostDBModel == null) {
            if (connection.getType() == ConnectionType.local) {
                holder.iconView.setImageDrawable(OsIconProvider.LOCAL.getDrawable(context));
            } else {
                ActiveConnection activeConnection = (ActiveConnection) connection;
                holder.iconView.setImageDrawable(OsIconProvider.fromOsModelType(activeConnection.getOsModelType()).getDrawable(context));
            }
        } else {
            holder.iconView.setImageDrawable(OsIconProvider.fromOsModelType(hostDBModel.getOsModelType()).getDrawable(context));
        }
    }

    private CheckableRelativeLayout.OnCheckedListener createCheckListener(final View parentView, final GridItem holder) {
        return new CheckableRelativeLayout.OnCheckedListener() {
            @Override
            public void onCheckedChanged(CheckableRelativeLayout layout, boolean checked) {
                animateCheck(layout, holder);
            }

            private void animateCheck(CheckableRelativeLayout layout, GridItem item) {
                View checkedImage = layout.findViewById(R.id.checkerImage);
                CheckIconAnimation animation = new CheckIconAnimation(item.iconView, checkedImage);
                animation.setDuration(animationDuration);

                if (!layout.isChecked()) {
                    animation.reverse();
                }
                parentView.startAnimation(animation);
            }
        };
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View view;
        ConnectionHeaderHolder holder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.header, parent, false);
            holder = new ConnectionHeaderHolder();
            holder.titleView = (TextView) view.findViewById(android.R.id.text1);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ConnectionHeaderHolder) view.getTag();
        }

        // The title is always hidden. Since getHeaderId returns 0 for every position, there is one
        // header group and it shows no text.
        holder.titleView.setVisibility(View.GONE);
        return view;
    }

    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup parent) {
        View view = null;

        switch (viewMode) {
            case GRID_MODE:
                // Grid and list rows use different layouts, but both must contain the ids read
                // below and have a CheckableRelativeLayout root, because bindIconView casts the
                // root.
                view = inflater.inflate(R.layout.terminal_grid_item, null);
                break;

            default:
                view = inflater.inflate(R.layout.terminal_list_item, null);
                break;
        }

        ConnectionViewHolder vh = new ConnectionViewHolder();

        vh.headerText = (TextView) view.findViewById(R.id.header_text);
        vh.footerText = (TextView) view.findViewById(R.id.footer_text);
        // fillHostTag writes the title, the alias or user@host, into titleView
        vh.titleView = vh.headerText;
        vh.previewImage = (ImageView) view.findViewById(R.id.preview_image);
        vh.closeButton = (TextView) view.findViewById(R.id.button_close);

        bindIconView(view, vh);
        view.setTag(vh);
        return view;
    }

    @Nullable
    public ActiveConnection getConnection(int position) {
        // Returns null instead of throwing for a position at or past the end; for example,
        // position 3 with 3 items gives null.
        return getCount() > position ? connections.get(position) : null;
    }

    @Override
    protected Collection<? extends ActiveConnection> filterItems(String query) {
        if (TextUtils.isEmpty(query)) {
            // An empty query restores everything. Matching is case-insensitive against the full URI
            // string, and only the URI is searched.
            connections.addAll(allConnections);
        } else {
            // Relies on beginFilter having cleared connections first. The contains check keeps one
            // entry per connection, and connections without a URI never match a non-empty query.
            for (ActiveConnection connection : allConnections) {
                URI uri = connection.getUri();
                if (uri != null) {
                    if (uri.toString().toLowerCase().contains(query) && !connections.contains(connection)) {
                        connections.add(connection);
                    }
                }
            }
        }

        return connections;
    }

    /**
     * Returns the live list itself, so any change the caller makes changes what the adapter shows.
     */
    public List<ActiveConnection> getConnections() {
        return connections;
    }

    /**
     * Replaces both lists with a fresh SessionManager snapshot, which also drops any filter in
     * effect. It does not call notifyDataSetChanged itself.
     */
    public final void reloadConnections() {
        connections.clear();
        connections.addAll(SessionManager.getInstance().getActiveConnections());
        allConnections.clear();
        allConnections.addAll(connections);
    }

    public void setAnimationDuration(long duration) {
        animationDuration = duration;
    }

    @Override
    protected void updateItems(Collection<? extends ActiveConnection> items) {
        // filterItems has already rebuilt connections in place, so only a redraw is needed here.
        notifyDataSetChanged();
    }

    @Override
    protected void beginFilter(@NonNull String... filterWords) {
        // First step of a filter pass; filterItems then adds the matches back.
        connections.clear();
    }

    @Override
    public long getHeaderId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return connections.size();
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        return getConnection(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A convertView without a tag was not built by createItemView, so a fresh row is built
        // instead.
        if (convertView != null && convertView.getTag() != null) {
            view = convertView;
        } else {
            view = createItemView(inflater, parent);
        }

        ActiveConnection connection = connections.get(position);

        // fillHostTag fills the shared host fields from the connection and returns the row's
        // ConnectionViewHolder, which the lines below complete.
        ConnectionViewHolder holder = HostViewBinder.fillHostTag(
                view,
                connection.getUri(),
                connection.getAlias(),
                connection.getColorScheme(),
                connection.getFontSize(),
                connection.getCharset());

        holder.connection = connection;
        holder.id = connection.getId();
        holder.hasHost = connection.getHostId() != null;

        bindIcon(connection, holder);
        // setViewMode reads holder.id and holder.connection, so both must be set before it runs.
        setViewMode(holder);
        bindTitle(connection, holder);
        view.setTag(holder);
        return view;
    }

    static class ConnectionHeaderHolder {
        public TextView titleView;
    }
}
