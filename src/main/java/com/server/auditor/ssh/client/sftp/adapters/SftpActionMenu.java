/*
 * Builds a fresh popup menu each time the header button of an SFTP pane is tapped, and turns each
 * picked item into one call on the TransportCallbacks given at construction. The title item shows
 * whatever path setPath or updatePath stored last, which starts empty. The hidden-files flag lives
 * here and flips on each toggle, so the label of that item is picked from its current value. At
 * each show the presenter decides whether the two connection-bound items appear. Once an adapter
 * is set, updatePath also uses it to select the entry that a listing names.
 */
package com.server.auditor.ssh.client.sftp.adapters;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostpicker.HostPickerView;
import com.server.auditor.ssh.client.interfaces.GroupSelection;
import com.server.auditor.ssh.client.interfaces.TransportCallbacks;
import com.valmenex.terminal.transport.files.FileModel;
import com.valmenex.terminal.transport.model.SortMode;

/**
 * The actions on the shown folder of an SFTP pane, opened from the pane's menu button: a new
 * folder, showing or hiding hidden files, copying the path, and putting the path into the terminal
 * or into a script. The menu's title is the current path.
 */
public class SftpActionMenu {

    /**
     * Item ids start at 1, so none of them equals Menu.NONE (0), the id of the disabled title
     * item; onAction returns false for that id.
     */
    private static final int ACTION_NEW_FOLDER = 1;
    private static final int ACTION_TOGGLE_HIDDEN = 2;
    private static final int ACTION_COPY_PATH = 3;
    private static final int ACTION_PUT_PATH = 4;
    private static final int ACTION_SCRIPT = 5;

    private final Context context;
    private final HostPickerView hostPicker;
    private final TransportCallbacks callbacks;
    private final View anchor;
    /**
     * Not final, since setPresenter can replace it; show reads it again each time, so the
     * connection check follows the latest presenter.
     */
    private GroupSelection presenter;
    private SftpEntryAdapter adapter;
    /**
     * Kept so that hide can dismiss the menu that is currently open.
     */
    private PopupMenu popupMenu;
    private String path = "";
    /**
     * Starts true, so the first toggle reports SortMode.Abc_hide.
     */
    private boolean hiddenShown = true;

    public SftpActionMenu(Context context, ViewGroup root, HostPickerView hostPicker,
                          TransportCallbacks callbacks, GroupSelection presenter) {
        this.context = context;
        this.hostPicker = hostPicker;
        this.callbacks = callbacks;
        this.presenter = presenter;
        // The button must exist in root: if findViewById returns null, setOnClickListener throws
        // here.
        anchor = root.findViewById(R.id.buttonActionMenuHeader);
        anchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
            }
        });
    }

    private void show() {
        // hostPicker may be null; when one is given, its host list is hidden before the popup
        // opens.
        if (hostPicker != null) {
            hostPicker.hideHostList();
        }
        popupMenu = new PopupMenu(context, anchor);
        Menu menu = popupMenu.getMenu();
        // The title row holds the current path and is disabled so it can't be picked; its id,
        // Menu.NONE, falls to the default branch of onAction.
        menu.add(Menu.NONE, Menu.NONE, Menu.NONE, path).setEnabled(false);
        menu.add(Menu.NONE, ACTION_NEW_FOLDER, Menu.NONE, R.string.sftp_new_folder_dialog_tile);
        menu.add(Menu.NONE, ACTION_TOGGLE_HIDDEN, Menu.NONE,
                hiddenShown ? R.string.sftp_hide_hidden_files : R.string.sftp_show_hidden_files);
        menu.add(Menu.NONE, ACTION_COPY_PATH, Menu.NONE, R.string.copy_path);
        // The put-path and script items appear only while the presenter reports an active
        // connection, and this is checked anew at each show.
        if (presenter.getActiveConnection() != null) {
            menu.add(Menu.NONE, ACTION_PUT_PATH, Menu.NONE, R.string.put_path);
            menu.add(Menu.NONE, ACTION_SCRIPT, Menu.NONE, R.string.script);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onAction(item.getItemId());
            }
        });
        popupMenu.show();
    }

    /**
     * Returns true for each of the five known ids, so the popup treats the click as handled; any
     * other id gives false.
     */
    private boolean onAction(int action) {
        switch (action) {
            case ACTION_NEW_FOLDER:
                callbacks.onStatusChanged(path);
                return true;
            case ACTION_TOGGLE_HIDDEN:
                // The flag flips before the callback, so the mode sent matches the new state: a
                // tap while hidden files are shown sends Abc_hide.
                hiddenShown = !hiddenShown;
                callbacks.onTransportReady(hiddenShown ? SortMode.Abc_show : SortMode.Abc_hide);
                return true;
            case ACTION_COPY_PATH:
                callbacks.onSessionChanged(new FileModel(path, path, 0, true, 0));
                return true;
            case ACTION_PUT_PATH:
                callbacks.onDataReceived("");
                return true;
            case ACTION_SCRIPT:
                callbacks.onErrorReceived("");
                return true;
            default:
                return false;
        }
    }

    public void setAdapter(SftpEntryAdapter adapter) {
        this.adapter = adapter;
    }

    public void setPresenter(GroupSelection presenter) {
        this.presenter = presenter;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * After a listing: the path shown, and the entry named by selection, if any, selected.
     */
    public void updatePath(String path, String selection) {
        // The path is stored even when no adapter is set yet, so the next menu still shows it.
        this.path = path;
        if (adapter != null && selection != null) {
            // Every entry whose name equals selection gets selected, not only the first. Entries
            // that are already selected are skipped, because toggleSelection would unselect them.
            // Only the rows that change are redrawn.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (selection.equals(adapter.getItem(i).getName()) && !adapter.isSelected(i)) {
                    adapter.toggleSelection(i);
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Does nothing when no menu is open; clearing the field makes a second call a no-op as well.
     */
    public void hide() {
        if (popupMenu != null) {
            popupMenu.dismiss();
            popupMenu = null;
        }
    }
}
