/*
 * Builds and posts the system notifications for live terminal connections and port-forwarding
 * rules, and builds a summary notification. Each connection or rule gets a notification id hashed
 * from its type and id. The same id is used to post, replace and cancel it. Each notification has
 * a tap action that opens SshNavigationDrawerActivity and a close action that sends an intent to
 * SessionStorageService. Posting is skipped when either of two shared-preference switches is off.
 * The summary notification is only built and returned; posting it is up to the caller.
 */
package com.server.auditor.ssh.client.session.service.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.valmenex.terminal.transport.ssh.portforwarding.IPFRule;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.session.service.SessionStorageService;
import com.server.auditor.ssh.client.util.DrawableUtils;

public class ConnectionNotifier {

    public static final int notificationGroupId = "Harborline".hashCode();
    private final Context context;

    public ConnectionNotifier(Context context) {
        this.context = context;
    }

    /**
     * Hashes the type name joined with the id, so a connection of type ssh with id 5 hashes the
     * string "ssh5". Showing, replacing and cancelling must all pass the same type and id to reach
     * the same notification.
     */
    private int notificationIdFor(Connection connection, long connectionId) {
        return (connection.getType().name() + connectionId).hashCode();
    }

    /**
     * Per-item notifications share a group key ("terminals" or "pf_rules"), so the system can
     * bundle them. They are high priority, visible on the lock screen and stay after being tapped.
     */
    private NotificationCompat.Builder createGroupBuilder(String groupId) {
        NotificationCompat.Builder builder = newBuilder();

        builder.setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setGroup(groupId);

        return builder;
    }

    /**
     * Prefers the alias; an empty or null alias falls back to the host.
     */
    private String getDisplayName(Connection connection) {
        String displayName = connection.getAlias();
        if (TextUtils.isEmpty(displayName)) {
            displayName = connection.getHost();
        }
        return displayName;
    }

    /**
     * Posting again with an id already shown replaces that notification instead of adding another.
     */
    private void postNotification(int id, NotificationCompat.Builder builder) {
        NotificationManager notifier = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifier.notify(id, builder.build());
    }

    /**
     * Both settings default to true when unset; turning off either one suppresses per-item
     * notifications.
     */
    private boolean notificationsDisabled(SharedPreferences preferences) {
        return !preferences.getBoolean("notification", true) ||
                !preferences.getBoolean("expanded_notifications", true);
    }

    /**
     * Same scheme as connections, but keyed on the rule's type string and id; a rule "Local Rule"
     * with id 7 hashes "Local Rule7".
     */
    private int portForwardingNotificationId(IPFRule rule) {
        return (rule.getType() + rule.getId()).hashCode();
    }

    /**
     * Every notification built here starts from this builder, so all carry the status-bar icon
     * that Android requires before it will display a notification.
     */
    private NotificationCompat.Builder newBuilder() {
        return new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_statusbar);
    }

    /**
     * Returns a built notification without posting it. The count arguments decide which lines
     * appear and where a tap leads. Priority is minimum unless expanded notifications are off.
     */
    public Notification buildSummaryNotification(NotificationType type, int connections, int sftp, int pfRules) {
        Intent actionIntent = new Intent(context, SshNavigationDrawerActivity.class);

        NotificationCompat.Builder builder = newBuilder();

        String currentConnections = "";
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle(builder);

        style.setBigContentTitle(context.getString(R.string.app_name));

        // The tap target follows the first non-empty category: connections, then port forwarding,
        // then SFTP. With connections 0, pfRules 2 and sftp 1 it opens VIEW_PORT_FORWARDING.
        if (connections != 0) {
            currentConnections = String.format(context.getString(R.string.current_connections_1d), connections);
            style.addLine(currentConnections);
            actionIntent.setAction("VIEW_CONNECTIONS");
        } else if (pfRules > 0) {
            actionIntent.setAction("VIEW_PORT_FORWARDING");
        } else {
            actionIntent.setAction("VIEW_SFTP");
        }

        // Each present count adds a line to the expanded inbox style and is also joined with
        // newlines into the collapsed content text; no leading newline is added when the text is
        // still empty.
        if (pfRules != 0) {
            String currentPortForwarding = String.format(context.getString(R.string.current_port_forwardings_1d), pfRules);
            style.addLine(currentPortForwarding);
            String delim = TextUtils.isEmpty(currentConnections) ? "" : "\n";
            currentConnections = currentConnections + delim + currentPortForwarding;
        }

        if (sftp != 0) {
            String sftpSession = String.format(context.getString(R.string.current_sftp_session_1d), sftp);
            style.addLine(sftpSession);
            String delim = TextUtils.isEmpty(currentConnections) ? "" : "\n";
            currentConnections = currentConnections + delim + sftpSession;
        }

        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier summary PendingIntent, so a
        // tap always carries the action just chosen.
        PendingIntent actionPendingIntent = PendingIntent.getActivity(context, 0, actionIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        if (!type.equals(NotificationType.NOTIFICATION_NONE)) {
            builder.setTicker(context.getString(type.getTickerResId()));
        }

        // Auto-cancel is on and ongoing is off, so the user can dismiss the summary, unlike the
        // grouped per-item notifications.
        builder.setContentIntent(actionPendingIntent)
                .setStyle(style)
                .setPriority(Notification.PRIORITY_MIN)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon))
                .setAutoCancel(true)
                .setContentText(currentConnections)
                .setContentTitle(context.getString(R.string.app_name))
                .setOngoing(false);

        // With expanded notifications disabled the summary is raised to default priority.
        SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(context);
        if (!defaultPref.getBoolean("expanded_notifications", true)) {
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }

        return builder.build();
    }

    public void cancelAllNotifications() {
        NotificationManager notifier = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifier.cancelAll();
    }

    /**
     * Must receive the same rule type and id that were used when showing it, or the hash will
     * differ and nothing is cancelled.
     */
    public void cancelPortForwardingNotification(IPFRule rule) {
        NotificationManager notifier = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifier.cancel(portForwardingNotificationId(rule));
    }

    public void showPortForwardingNotification(IPFRule rule, Connection connection) {
        SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(context);
        if (notificationsDisabled(defaultPref)) {
            return;
        }

        Intent actionIntent = new Intent(context, SshNavigationDrawerActivity.class);
        actionIntent.setAction("VIEW_PORT_FORWARDING");
        // The tap action uses the notification id plus one as its request code, while the close
        // action uses the plain id. This keeps the two PendingIntents for one rule from
        // overwriting each other.
        int requestCode = portForwardingNotificationId(rule) + 1;

        Intent intent = new Intent(context, SessionStorageService.class);
        intent.setAction("action_close_port_forwarding_rule");
        // The rule id is cast to long, so SessionStorageService reads the same extra type here as
        // for connections.
        intent.putExtra("connection_close_item", (long) rule.getId());


        String name = connection.getAlias();
        if (TextUtils.isEmpty(name)) {
            name = connection.getHost();
        }

        // Any rule type other than "Remote Rule" or "Local Rule" keeps the dynamic icon.
        int iconId = R.drawable.ic_pf_dynamic_active_circle;

        if (rule.getType().equals("Remote Rule")) {
            iconId = R.drawable.ic_pf_remote_active_circle;
        } else if (rule.getType().equals("Local Rule")) {
            iconId = R.drawable.ic_pf_local_active_circle;
        }

        String summary = PFRulesDBAdapter.makeDescriptionString(rule.getType(), rule.getBoundAddress(), rule.getLocalPort(),
                rule.getHost(), rule.getRemotePort());

        NotificationCompat.Builder builder = createGroupBuilder("pf_rules");

        builder.setContentIntent(PendingIntent.getActivity(context, requestCode, actionIntent, 0))
                .setContentTitle(context.getString(R.string.pf_rule_notification_title) + name)
                .setContentText(summary)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconId))
                .addAction(R.drawable.ic_action_close, context.getString(R.string.close),
                        PendingIntent.getService(context, portForwardingNotificationId(rule),
                                intent, PendingIntent.FLAG_ONE_SHOT));

        postNotification(portForwardingNotificationId(rule), builder);
    }

    /**
     * The int id widens to long in the string join, so id 5 yields the same "ssh5" hash as
     * showConnectionNotification with 5L.
     */
    public void cancelConnectionNotification(ActiveConnection connection, int connectionId) {
        NotificationManager notifier = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifier.cancel(notificationIdFor(connection, connectionId));
    }

    /**
     * Stores the detected OS on the live connection and redraws its notification with that icon.
     */
    public void updateOsModelType(ActiveConnection connection, int connectionId, OsIconProvider.OsModelType os) {
        connection.setOsModelType(os);
        // Posting under the same id replaces the existing notification rather than adding a second
        // one.
        showConnectionNotification(connection, connectionId, os);
    }

    /**
     * The close action carries the connection id to SessionStorageService under
     * "connection_close_item"; the tap action opens the chosen connection in the navigation
     * activity.
     */
    public void showConnectionNotification(Connection connection, long connectionId, OsIconProvider.OsModelType os) {
        SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(context);
        if (notificationsDisabled(defaultPref)) {
            return;
        }

        Intent actionIntent = new Intent(context, SshNavigationDrawerActivity.class);
        actionIntent.setAction("VIEW_CHOSEN_CONNECTIONS");
        actionIntent.putExtra("active_connection_item", connectionId);

        Intent intent = new Intent(context, SessionStorageService.class);
        intent.setAction("action_close_chosen_connection");
        intent.putExtra("connection_close_item", connectionId);

        // Non-SSH connections show their type name as the subtitle; SSH connections show the user
        // name instead.
        String summary = connection.getType().name();

        if (connection.getType() == ConnectionType.ssh) {
            summary = connection.getSshProperties().getUser();
        }

        // Fall back to the default icon when the OS icon is the same drawable
        Drawable placeholderOsIcon = OsIconProvider.DEFAULT.getDrawable(context);
        Drawable osIcon = OsIconProvider.fromOsModelType(os).getDrawable(context) != placeholderOsIcon
                ? OsIconProvider.fromOsModelType(os).getDrawable(context) : placeholderOsIcon;

        NotificationCompat.Builder builder = createGroupBuilder("terminals");

        // As with port-forwarding rules, the tap intent uses id plus one and the close intent uses
        // the id itself, so each stays a separate PendingIntent.
        builder.setContentIntent(PendingIntent.getActivity(context, notificationIdFor(connection, connectionId) + 1, actionIntent, 0))
                .setContentTitle(getDisplayName(connection))
                .setContentText(summary)
                .setLargeIcon(DrawableUtils.drawableToBitmap(osIcon))
                .addAction(R.drawable.ic_action_close, context.getString(R.string.close),
                        PendingIntent.getService(context, notificationIdFor(connection, connectionId),
                                intent, PendingIntent.FLAG_ONE_SHOT));

        postNotification(notificationIdFor(connection, connectionId), builder);
    }
}
