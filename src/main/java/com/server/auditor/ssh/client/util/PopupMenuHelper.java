/*
 * Shows a popup menu, inflated from a menu resource, anchored to a given view, with the caller's
 * listener receiving item clicks. Each call builds and shows a new menu using the stored context.
 */
package com.server.auditor.ssh.client.util;

import android.content.Context;
import android.support.annotation.MenuRes;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.View;

public class PopupMenuHelper {
    private Context context;

    public PopupMenuHelper(Context context) {
        this.context = context;
    }

    public void showPopupMenu(@MenuRes int menuRes, View forView, PopupMenu.OnMenuItemClickListener listener) {
        // Gravity.TOP sets the menu's alignment relative to the anchor view.
        PopupMenu popupMenu = new PopupMenu(context, forView, Gravity.TOP);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(menuRes, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(listener);
        popupMenu.show();
    }
}
