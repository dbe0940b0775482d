/*
 * Wraps a modal ListPopupWindow, anchored to a view, that lists the given strings one per row. A
 * tap closes the popup and then reports the tapped row's position, which is the index into the
 * items list.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popup;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import java.util.List;

/**
 * A list popup over the terminal to pick one of several items, such as the links under a tap.
 */
public class KeySelectionPopup {

    public interface OnKeySelectedListener {
        void onKeySelected(int index);
    }

    private final ListPopupWindow popupWindow;

    public KeySelectionPopup(Context context, View anchor, List<String> items, final OnKeySelectedListener listener) {
        popupWindow = new ListPopupWindow(context);
        popupWindow.setAnchorView(anchor);
        // Modal, so the popup takes all touch and key input while it is shown.
        popupWindow.setModal(true);
        popupWindow.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses before calling the listener, so a listener that opens another popup or
                // dialog does so only after this one is gone.
                popupWindow.dismiss();
                listener.onKeySelected(position);
            }
        });
    }

    public void show() {
        popupWindow.show();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
