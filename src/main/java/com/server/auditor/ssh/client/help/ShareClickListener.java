/*
 * Handles taps on the three share buttons in the help screen's footer. It logs an analytics event
 * under the owning fragment's screenName, picks a share URL from the tapped view's id, and starts
 * an ACTION_VIEW intent for that URL from the fragment. All three buttons share one instance, so
 * only the view id tells them apart.
 */
package com.server.auditor.ssh.client.help;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;

final class ShareClickListener implements View.OnClickListener {

    private final SupportFragment fragment;

    private ShareClickListener(SupportFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(SupportFragment fragment) {
        return new ShareClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        // This fallback stays in place when the id matches no case, so an unknown view still opens
        // the site.
        String url = "https://sshapp.example";

        switch (view.getId()){
            case R.id.ImageButtonFacebook:
                AnalyticsTracker.getInstance().sendTimingLabelled(fragment.screenName, "Share Item Clicked", "Facebook", 0L);
                url = "https://www.facebook.com/sharer/sharer.php?u=http%3A%2F%2Fsshapp.example%2F";
                break;
            case R.id.ImageButtonTwitter:
                AnalyticsTracker.getInstance().sendTimingLabelled(fragment.screenName, "Share Item Clicked", "Twitter", 0L);
                url = "https://twitter.com/intent/tweet?text=%40SshAppHQ+Telnet+and+SSH+Client+specially+designed+for+mobile+devices%21+SshApp&url=http%3A%2F%2Fsshapp.example%2F";
                break;
            case R.id.ImageButtonGPlus:
                AnalyticsTracker.getInstance().sendTimingLabelled(fragment.screenName, "Share Item Clicked", "Google+", 0L);
                url = "https://plus.google.com/share?url=http%3A%2F%2Fsshapp.example%2F";

                break;
            default:
                // An unknown id has no network name to send, so the site address is used as the
                // label.
                AnalyticsTracker.getInstance().sendTimingLabelled(fragment.screenName, "Share Item Clicked", "https://sshapp.example", 0L);

                break;
        }

        // ACTION_VIEW with a web URI lets the system pick the app that opens it.
        // Fragment.startActivity needs the fragment to be attached to an activity when the click
        // happens.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));

        fragment.startActivity(i);
    }
}
