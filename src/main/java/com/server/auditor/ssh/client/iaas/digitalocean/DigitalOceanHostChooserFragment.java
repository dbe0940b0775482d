/*
 * Supplies the DigitalOcean-specific parts of the generic instance chooser: the analytics events
 * for a selection and the messages for one or for many imported droplets.
 */
package com.server.auditor.ssh.client.iaas.digitalocean;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.iaas.base.fragments.CloudHostChooserFragment;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.util.analytics.interval.CountScale;

/**
 * Second step of the DigitalOcean import: the droplets to save as hosts.
 */
public class DigitalOceanHostChooserFragment extends CloudHostChooserFragment<Droplet> {

    @Override
    protected void trackSelection(String groupLabel, String tagsLabel, int totalCount, int selectedCount, int tagsCount) {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        // The group event always carries 0 as its value, while the tags event carries the number
        // of chosen tags.
        tracker.sendTimingLabelled("DigitalOcean Import", "Group", groupLabel, 0);
        tracker.sendTimingLabelled("DigitalOcean Import", "Tags", tagsLabel, tagsCount);
        // The available and imported counts are scaled with a new CountScale before they are sent.
        tracker.sendTimingScaled("DigitalOcean Import", "Instances Available", new CountScale(), totalCount);
        tracker.sendTimingScaled("DigitalOcean Import", "Instances Imported", new CountScale(), selectedCount);
    }

    @Override
    protected int getSingleMessageRes() {
        return R.string.digitalocean_droplet_imported;
    }

    @Override
    protected int getPluralMessageRes() {
        return R.string.digitalocean_droplets_imported;
    }
}
