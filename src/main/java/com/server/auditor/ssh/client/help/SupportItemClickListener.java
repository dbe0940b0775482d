/*
 * Runs the action for a tapped support row. It logs the row's label, then acts by position: it
 * calls into the UserVoice SDK or shows a changelog dialog. Positions follow the order in which
 * SupportFragment fills the list, so 0 to 3 map to its four entries.
 */
package com.server.auditor.ssh.client.help;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;
import com.uservoice.uservoicesdk.c_2;
import com.uservoice.uservoicesdk.d_2;

import java.util.List;

final class SupportItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    private final SupportFragment fragment;
    /**
     * A raw List of row labels, read by index and cast to String for analytics.
     */
    private final List supportItemsArray;

    private SupportItemClickListener(SupportFragment fragment, List supportItemsArray) {
        this.fragment = fragment;
        this.supportItemsArray = supportItemsArray;
    }

    public static AdapterView.OnItemClickListener create(SupportFragment fragment, List supportItemsArray) {
        return new SupportItemClickListener(fragment, supportItemsArray);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Also called for the footer, whose position is one past the list, so it has no label to
        // send and only the switch handles it.
        if (position < supportItemsArray.size()) {
            AnalyticsTracker.getInstance().sendTimingLabelled(fragment.screenName, "Item Clicked", (String)supportItemsArray.get(position), 0L);
        }

        switch (position){
            case 0:
                // Cases 0 and 2 pass opposite booleans to the same a and d calls, and false to c,
                // each before its own d_2 call. Neither case therefore depends on values the other
                // left behind.
                c_2.a()
                        .a(fragment.getActivity())
                        .d(true);
                c_2.a()
                        .a(fragment.getActivity())
                        .a(false);
                c_2.a()
                        .a(fragment.getActivity())
                        .c(false);

                d_2.a(fragment.getActivity());
                break;
            case 1:
                d_2.c(fragment.getActivity());
                break;
            case 2:
                // This is the same number SupportFragment.configureUserVoice passes to config.a.
                c_2.a().a(fragment.getActivity()).a(243650);
                c_2.a().a(fragment.getActivity()).a(true);
                c_2.a().a(fragment.getActivity()).d(false);
                c_2.a().a(fragment.getActivity()).c(false);

                d_2.b(fragment.getActivity());
                break;
            case 3:
                final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setTitle(R.string.changelog);
                builder.setCancelable(true);
                // The changelog string is HTML, rendered through Html.fromHtml. The OK button has
                // a null listener, so it only closes the dialog.
                builder.setMessage(Html.fromHtml(fragment.getString(R.string.changelog_changes)));
                builder.setPositiveButton(R.string.ok, null);
                Dialog dialog = builder.create();
                // Together with setCancelable, this lets the back key and taps outside the dialog
                // dismiss it.
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                break;
            // The footer at position 4, and any other position, ends here with no action beyond
            // the logging check above.
            default:
                break;
        }
    }
}
