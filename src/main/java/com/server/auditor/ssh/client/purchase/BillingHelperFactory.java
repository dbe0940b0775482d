package com.server.auditor.ssh.client.purchase;

import android.app.Activity;

/**
 * Builds the billing helper; each call returns a new Google Play processor for the activity.
 */
public final class BillingHelperFactory {

    public static BillingHelper create(Activity activity) {
        return new GooglePlayBillingProcessor(activity);
    }
}
