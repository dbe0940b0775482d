/*
 * Builds the short text labels shown for a connection and can render them as one comma-separated
 * line with search matches in bold. The constructor takes a snapshot of every non-deleted
 * tag-to-host link. buildLabels combines the connection's type, user names and OS type with the
 * titles of tags found through that snapshot. highlightLabels joins those labels and adds bold
 * spans for each search expression. The snapshot is not refreshed on its own, so reloadTagHosts
 * must be called after links change for new tags to appear.
 */
package com.server.auditor.ssh.client.hostconfig;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.icons.OsIconProvider.OsModelType;
import com.server.auditor.ssh.client.models.connections.Connection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ConnectionTagFormatter {
    private Context context;
    /**
     * Cached tag-host links, filled at construction and replaced only by reloadTagHosts; loadTags
     * scans this list in full for every connection.
     */
    private final List<TagHostDBModel> tagHosts = new ArrayList<>();

    public ConnectionTagFormatter(Context context) {
        this.context = context;
        tagHosts.addAll(AppComponent.getInstance().getTagHostDBAdapter().getItemListWhichNotDeleted());
    }

    /**
     * Collects the tags linked to the connection by walking the cached links and fetching each
     * matching tag by its local id. The tags are first gathered in a HashSet, then sorted by
     * TagDBModel's natural order and reversed, so they come out in descending order. A connection
     * with no links yields an empty list.
     */
    private ArrayList<TagDBModel> loadTags(Connection connection) {
        Set<TagDBModel> remoteTags = new HashSet<>();
        for (TagHostDBModel tagHostDBModel : tagHosts) {
            if (connection.getId() == tagHostDBModel.getHostId()) {
                remoteTags.add(AppComponent.getInstance().getTagDBAdapter().getItemByLocalId(tagHostDBModel.getTagId()));
            }

        }
        ArrayList<TagDBModel> tags = new ArrayList<>(remoteTags);
        Collections.sort(tags);
        Collections.reverse(tags);

        return tags;
    }

    /**
     * Returns the labels from buildLabels joined by comma and space, for example "ssh, root,
     * linux". Each non-empty expression is searched as plain text ignoring case, and every match
     * gets its own bold span; with the expression "RO" the span covers offsets 5 to 7, the "ro" in
     * "root". A null array or only empty expressions leave the line without spans.
     */
    public SpannableStringBuilder highlightLabels(Connection connection, String... expressions) {
        SpannableStringBuilder spannedLine = new SpannableStringBuilder();
        List<String> labels = buildLabels(connection);
        for (int i = 0; i < labels.size(); i++) {
            spannedLine.append(labels.get(i));
            if (i < labels.size() - 1) {
                spannedLine.append(", ");
            }
        }

        if (expressions != null) {
            for (String regExpression : expressions) {
                if (!TextUtils.isEmpty(regExpression)) {
                    try {
                        // The expression is matched as literal text, ignoring case
                        Pattern pattern = Pattern.compile(regExpression, Pattern.CASE_INSENSITIVE |
                                Pattern.LITERAL);
                        Matcher m = pattern.matcher(spannedLine);
                        while (m.find()) {
                            // Spans are exclusive at both ends, so text later inserted at a match
                            // edge is not bolded; matches from different expressions each add a
                            // separate span even where they overlap.
                            spannedLine.setSpan(new StyleSpan(Typeface.BOLD),
                                    m.start(),
                                    m.end(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } catch (PatternSyntaxException ignore) {
                    }
                }
            }
        }

        return spannedLine;
    }

    /**
     * Gives a single type label: the mosh string for SSH hosts with mosh enabled, otherwise the
     * enum name for ssh, telnet and local. Any other type, such as both_ssh_telnet, matches no
     * case and returns the empty string.
     */
    public String getTypeLabel(Connection connection) {
        String type = "";
        switch (connection.getType()) {
            case ssh:
                type = connection.getSafeSshProperties().isUseMosh() ?
                        context.getString(R.string.mosh_tag) :
                        connection.getType().toString();
                break;
            case telnet:
            case local:
                type = connection.getType().toString();
                break;
        }


        return type;
    }

    /**
     * Replaces the cached links with a fresh read from the database; call it after tags are linked
     * or unlinked, since loadTags reads only this cache.
     */
    public void reloadTagHosts() {
        tagHosts.clear();
        tagHosts.addAll(AppComponent.getInstance().getTagHostDBAdapter().getItemListWhichNotDeleted());
    }

    /**
     * Builds the label list in a fixed order: type labels, SSH user, telnet username, OS type,
     * then tag titles. A combined SSH and telnet host gives two type labels, the mosh or SSH
     * string followed by the telnet string. Entries are not deduplicated, so a user name set for
     * both SSH and telnet appears twice.
     */
    public List<String> buildLabels(Connection connection){
        List<String> labels = new ArrayList<>();

        switch (connection.getType()) {
            case ssh:
                if (connection.getSafeSshProperties().isUseMosh()) {
                    labels.add(context.getString(R.string.mosh_tag));
                } else {
                    labels.add(connection.getType().toString());
                }
                break;
            case telnet:
            case local:
                labels.add(connection.getType().toString());
                break;
            case both_ssh_telnet:
                if (connection.getSafeSshProperties().isUseMosh()) {
                    labels.add(context.getString(R.string.mosh_tag));
                } else {
                    labels.add(context.getString(R.string.ssh_tag));
                }
                labels.add(context.getString(R.string.telnet_tag));
                break;
        }

        // A null or empty SSH user adds no label.
        if (!TextUtils.isEmpty(connection.getSafeSshProperties().getUser())) {
            labels.add(connection.getSafeSshProperties().getUser());
        }

        // Any null step in the telnet properties, identity or username chain, or an empty
        // username, skips this label.
        if (connection.getTelnetProperties() != null &&
                connection.getTelnetProperties().getIdentity() != null &&
                !TextUtils.isEmpty(connection.getTelnetProperties().getIdentity().getUsername())) {
            labels.add(connection.getTelnetProperties().getIdentity().getUsername());
        }

        // The OS enum name is lower-cased; the none value adds no label.
        if (connection.getOsModelType() != OsModelType.none) {
            labels.add(connection.getOsModelType().toString().toLowerCase());
        }

        List<TagDBModel> tags = loadTags(connection);
        for (TagDBModel tag : tags) {
            labels.add(tag.getTitle());
        }
        return labels;
    }

}
