package com.server.auditor.ssh.client.purchase;

/**
 * One row of the purchase dialog: icon, title, subtitle and description resources, and the
 * screenshot shown on a click of the description (-1 when there is none).
 */
class PremiumFeature {

    private final int iconResId;
    private final int titleResId;
    private final int subtitleResId;
    private final int descriptionResId;
    private final int imageId;

    PremiumFeature(int iconResId, int titleResId, int subtitleResId, int descriptionResId) {
        // -1 means the description has no screenshot.
        this(iconResId, titleResId, subtitleResId, descriptionResId, -1);
    }

    PremiumFeature(int iconResId, int titleResId, int subtitleResId, int descriptionResId, int imageId) {
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.subtitleResId = subtitleResId;
        this.descriptionResId = descriptionResId;
        this.imageId = imageId;
    }

    int getIconResId() {
        return iconResId;
    }

    int getTitleResId() {
        return titleResId;
    }

    /**
     * Returns the same resource id as getTitleResId.
     */
    int getTitle() {
        return titleResId;
    }

    int getSubtitle() {
        return subtitleResId;
    }

    int getDescription() {
        return descriptionResId;
    }

    int getImageId() {
        return imageId;
    }
}
