/*
 * Reports user interactions with the connection flow dialog to the AnalyticsTracker singleton
 * under one category: identity choices, dismissal and cancel, orientation changes, saved
 * credentials, item actions and password visibility. Most methods send a single labelled event
 * with value 0. attachUxMistakeListeners wires click listeners onto the dialog's progress and
 * message views, so taps on those non-interactive areas are reported through trackUxMistake.
 * trackRedundantUsername checks a typed username against the stored identities.
 */
package com.server.auditor.ssh.client.analytics.events;

import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;

import java.util.List;

public class ConnectionFlowEvents {
    private static final String SETTINGS_CATEGORY = "Connection Flow Dialog";

    public static void trackIdentitySelectedFromList() {
        AnalyticsTracker.getInstance().sendTimingLabelled(SETTINGS_CATEGORY, "Identity Selected",
                "Select identity from list", 0L);
    }

    /**
     * The given duration is sent unchanged as the timing value.
     */
    public static void trackTimeBeforeDialogDismissed(final long dialogLifecycle) {
        AnalyticsTracker.getInstance().sendTiming(SETTINGS_CATEGORY, "Time Before Dialog Dismissed", dialogLifecycle);
    }

    /**
     * Only landscape and portrait send an event. Any other orientation value leaves the tag null
     * and nothing is sent.
     */
    public static void trackOrientationChanged(Configuration configuration, String connectionLabel) {
        String orientationTag = null;
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationTag = "Changed Orientation To Landscape";
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientationTag = "Changed Orientation To Portrait";
        }

        if (orientationTag != null) {
            AnalyticsTracker.getInstance().sendTimingLabelled(SETTINGS_CATEGORY, orientationTag, connectionLabel, 0);
        }
    }


    /**
     * Either view may be missing from the container, and a missing view is skipped.
     * setOnClickListener replaces any click listener already set on these views.
     */
    public static void attachUxMistakeListeners(View containerView) {
        View progressView = containerView.findViewById(R.id.progress);
        if (progressView != null) {
            progressView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            trackUxMistake("Progress");
                        }
                    }
            );
        }

        View textView = containerView.findViewById(R.id.message);
        if (textView != null) {
            textView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            trackUxMistake("Message Text");
                        }
                    }
            );
        }
    }

    public static void trackDialogCanceled(String connectionLabel) {
        AnalyticsTracker.getInstance().sendTimingLabelled(SETTINGS_CATEGORY, "Dialog Canceled", connectionLabel, 0L);
    }

    /**
     * The flag is sent as the text "true" or "false" in the label.
     */
    public static void trackUsernameSaved(boolean dontShowMeAgain) {
        AnalyticsTracker
                .getInstance()
                .sendTimingLabelled(SETTINGS_CATEGORY, "Username Saved", String.valueOf(dontShowMeAgain), 0L);
    }

    /**
     * Reports that the user typed a username that already exists as an identity, ignoring case.
     * The loop returns on the first match, so at most one event is sent per call. A null identity
     * list sends nothing.
     */
    public static void trackRedundantUsername(@NonNull String enteredUsername) {
        List<Identity> items =
                AppComponent
                    .getInstance()
                    .getIdentityDBAdapter()
                    .getItemsForBaseAdapter();
        if (items != null) {
            for (Identity currentItem : items) {
                if (enteredUsername.compareToIgnoreCase(currentItem.getUsername()) == 0) {
                    AnalyticsTracker.getInstance().sendTimingLabelled(SETTINGS_CATEGORY, "Identity Selected",
                            "Redundant username typing", 0L);
                    return;
                }
            }
        }
    }

    public static void trackPasswordSaved(boolean dontShowMeAgain) {
        AnalyticsTracker
                .getInstance()
                .sendTimingLabelled(SETTINGS_CATEGORY, "Password Saved", String.valueOf(dontShowMeAgain), 0L);
    }

    public static void trackItemActionClicked(String actionLabel) {
        AnalyticsTracker
                .getInstance()
                .sendTimingLabelled(SETTINGS_CATEGORY, "Item Action Clicked", actionLabel, 0L);
    }

    /**
     * The label follows the new toggle state: checked means the password is now shown.
     */
    public static void trackPasswordVisibilityToggled(boolean checked) {
        String passwordVisibilityValue = checked ? "Show password"
                                                : "Hide password";

        AnalyticsTracker.getInstance().sendTimingLabelled(SETTINGS_CATEGORY, "Item Clicked", passwordVisibilityValue, 0L);
    }

    /**
     * Every UX mistake uses the same action, with the entity name placed into the label text.
     */
    private static void trackUxMistake(String entityName) {
        AnalyticsTracker
                .getInstance()
                .sendTimingLabelled(SETTINGS_CATEGORY, "UX Mistake", String.format("Interaction with %s", entityName), 0L);
    }
}
