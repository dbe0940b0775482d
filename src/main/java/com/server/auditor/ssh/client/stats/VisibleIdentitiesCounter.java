/*
 * Counts identity rows whose is_visible column equals 1; InvisibleIdentitiesCounter counts the
 * rows equal to 0.
 */
package com.server.auditor.ssh.client.stats;

import com.server.auditor.ssh.client.app.AppComponent;

public class VisibleIdentitiesCounter implements Countable {

    @Override
    public String getName() {
        return "Identities (Visible)";
    }

    @Override
    public long getCount() {
        return AppComponent.getInstance().getIdentityDBAdapter().getItemCount(String.format("%s=1", "is_visible"));
    }
}
