/*
 * Counts identity rows whose is_visible column equals 0; VisibleIdentitiesCounter counts the rows
 * equal to 1.
 */
package com.server.auditor.ssh.client.stats;

import com.server.auditor.ssh.client.app.AppComponent;

public class InvisibleIdentitiesCounter implements Countable {

    @Override
    public String getName() {
        return "Identities (Invisible)";
    }

    @Override
    public long getCount() {
        return AppComponent.getInstance().getIdentityDBAdapter().getItemCount(String.format("%s=0", "is_visible"));
    }
}
