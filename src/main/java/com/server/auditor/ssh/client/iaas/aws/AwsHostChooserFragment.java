/*
 * Supplies the AWS-specific parts of the generic instance chooser: the analytics events sent for a
 * selection and the messages shown for one or for many imported instances.
 */
package com.server.auditor.ssh.client.iaas.aws;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.iaas.base.fragments.CloudHostChooserFragment;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.util.analytics.interval.CountScale;

/**
 * Second step of the AWS import: the instances to save as hosts.
 */
public class AwsHostChooserFragment extends CloudHostChooserFragment<Ec2Instance> {

    @Override
    protected void trackSelection(String groupLabel, String tagsLabel, int totalCount, int selectedCount, int tagsCount) {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        // The group event always carries 0 as its value, while the tags event carries the number
        // of chosen tags.
        tracker.sendTimingLabelled("AWS Import", "Group", groupLabel, 0);
        tracker.sendTimingLabelled("AWS Import", "Tags", tagsLabel, tagsCount);
        // Both counts go through a new CountScale, so analytics receives the counts as CountScale
        // maps them.
        tracker.sendTimingScaled("AWS Import", "Instances Available", new CountScale(), totalCount);
        tracker.sendTimingScaled("AWS Import", "Instances Imported", new CountScale(), selectedCount);
    }

    @Override
    protected int getSingleMessageRes() {
        return R.string.aws_instance_imported;
    }

    @Override
    protected int getPluralMessageRes() {
        return R.string.aws_instances_imported;
    }
}
