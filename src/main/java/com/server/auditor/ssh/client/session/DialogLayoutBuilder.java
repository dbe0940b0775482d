/*
 * Prepares a dialog's inflated view by choosing which of its sections are shown. The constructor
 * finds six sections by id and hides them all, so a section appears only after its show method is
 * called with true. Each show method returns the same builder for chaining, and build hands back
 * the root view itself. showCheckBox also puts a touch listener on the identity list so its
 * parents do not take over its gestures.
 */
package com.server.auditor.ssh.client.session;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.server.auditor.ssh.client.R;

class DialogLayoutBuilder {

    private View rootView;
    private LinearLayout hostnameLayout;
    private LinearLayout keyLayout;
    private ScrollView keyboardInteractiveLayout;
    private LinearLayout editLayout;
    private ListView identityListView;
    private LinearLayout checkboxLayout;
    private boolean interceptDisallowed = false;

    /**
     * The view must contain all six ids; a missing one makes findViewById return null and the
     * setVisibility calls below throw.
     */
    DialogLayoutBuilder(View view) {
        rootView = view;
        hostnameLayout = (LinearLayout) view.findViewById(R.id.hostname_layout);
        keyLayout = (LinearLayout) view.findViewById(R.id.key_layout);
        keyboardInteractiveLayout = (ScrollView) view.findViewById(R.id.keyboard_interactive_layout);
        editLayout = (LinearLayout) view.findViewById(R.id.edit_layout);
        identityListView = (ListView) view.findViewById(R.id.identity_list_view);
        checkboxLayout = (LinearLayout) view.findViewById(R.id.checkbox_layout);

        hostnameLayout.setVisibility(View.GONE);
        keyLayout.setVisibility(View.GONE);
        keyboardInteractiveLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);
        identityListView.setVisibility(View.GONE);
        checkboxLayout.setVisibility(View.GONE);
    }

    /**
     * Returns the same view passed to the constructor, so show calls made after build still change
     * what is displayed.
     */
    public View build() {
        return rootView;
    }

    public DialogLayoutBuilder showHostname(boolean visibility) {
        hostnameLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);

        return this;
    }

    public DialogLayoutBuilder showKeyText(boolean visibility) {
        keyLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);

        return this;
    }

    public DialogLayoutBuilder showKeyboardMessage(boolean visibility) {
        keyboardInteractiveLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);

        return this;
    }

    public DialogLayoutBuilder showMessage(boolean visibility) {
        editLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);

        return this;
    }

    /**
     * Controls the identity list, not checkboxLayout, which showPasswordCheckBox handles. The
     * listener is set even when hiding the list, and each call replaces the previous listener.
     */
    public DialogLayoutBuilder showCheckBox(boolean visibility) {
        identityListView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        identityListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Each ACTION_DOWN stops the parent from intercepting, so the list keeps
                // the whole gesture.
                switch (motionEvent.getAction()) {
                    // ViewGroup clears the disallow flag at each new ACTION_DOWN, which is why it
                    // is requested again on every down; the request is passed on up the whole
                    // parent chain.
                    case MotionEvent.ACTION_DOWN:
                        interceptDisallowed = true;
                        view.getParent().requestDisallowInterceptTouchEvent(interceptDisallowed);
                        break;
                }

                // Returning false leaves the event unconsumed, so the list still scrolls and
                // handles item clicks itself.
                return false;
            }
        });

        return this;
    }

    public DialogLayoutBuilder showPasswordCheckBox(boolean visibility) {
        checkboxLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);

        return this;
    }
}
