/*
 * Fills a connection row's view holder, taken from the view's tag, with a Host built from a URI,
 * and labels the row. A label becomes the title with the formatted address below it. Without a
 * label, the address is the title and the subtitle is cleared.
 */
package com.server.auditor.ssh.client.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;

import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.viewholders.ConnectionViewHolder;

import java.net.URI;

public class HostViewBinder {

    @SuppressLint("DefaultLocale")
    public static ConnectionViewHolder fillHostTag(
            View v,
            URI uri,
            String label,
            String color,
            Integer connectionTimeout,
            String fingerprint) {

        // The view's tag must already hold a ConnectionViewHolder, or this cast fails.
        ConnectionViewHolder tag = (ConnectionViewHolder) v.getTag();
        String str = "";
        // With a null URI, the holder's host is left as it was and the address text stays empty.
        if (uri != null) {
            str = AppUtils.formatUri(uri);
            tag.host = new Host(
                    uri.getHost(), label, new SshProperties(
                    uri.getPort(),
                    color,
                    connectionTimeout,
                    fingerprint,
                    new Identity(uri.getUserInfo(), null, null, true),
                    false,
                    null));
        }

        if (TextUtils.isEmpty(label)) {
            if (tag.titleView != null) {
                tag.titleView.setText(str);
            }
            if (tag.subtitleView != null) {
                tag.subtitleView.setText("");
            }
        } else {
            if (tag.titleView != null) {
                tag.titleView.setText(label);
            }
            if (tag.subtitleView != null) {
                tag.subtitleView.setText(str);
            }
        }
        return tag;
    }
}
