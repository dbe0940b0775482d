/*
 * Shows one file listing in a swipe-refreshable list, with a host picker above it and a contextual
 * action bar for multi-selection. Navigation, listing, deletion, folder creation and text sending
 * all go through the GroupSelection presenter set by setPresenter. That presenter's view callbacks
 * come back here to store currentPath, refill entries and hide the loading dialog. Opening a
 * directory takes two steps: the clicked name is kept in pendingPath and the presenter reloads,
 * then the next showMessage callback turns it into navigateTo(currentPath + "/" + name).
 * onCreateView must run before setPresenter, because setPresenter returns before connecting when
 * no view exists.
 */
package com.server.auditor.ssh.client.sftp;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.view.StandaloneActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valmenex.terminal.transport.files.FileModel;
import com.valmenex.terminal.transport.model.SortMode;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.hosts.GroupHostsAdapter;
import com.server.auditor.ssh.client.fragments.containers.FloatingActionFragment;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.fragments.hostpicker.HostLabelFormatter;
import com.server.auditor.ssh.client.fragments.hostpicker.HostListFragment;
import com.server.auditor.ssh.client.fragments.hostpicker.HostPickerView;
import com.server.auditor.ssh.client.interfaces.CloudImportView;
import com.server.auditor.ssh.client.interfaces.GroupSelection;
import com.server.auditor.ssh.client.interfaces.SftpDialogs;
import com.server.auditor.ssh.client.interfaces.TransportCallbacks;
import com.server.auditor.ssh.client.sftp.adapters.SftpActionMenu;
import com.server.auditor.ssh.client.sftp.adapters.SftpEntryAdapter;
import com.server.auditor.ssh.client.sftp.dialogs.SftpDialogHelper;
import com.server.auditor.ssh.client.sftp.dialogs.SftpLoadingFragment;
import com.server.auditor.ssh.client.util.ActivityThemeHelper;
import com.server.auditor.ssh.client.logging.DebugLog;
import com.server.auditor.ssh.client.widget.CheckableRelativeLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Acts as its own action-mode callback and as the adapter's click and long-click listener.
 * Selection state lives in the adapter, while inActionMode records whether the contextual bar is
 * open.
 */
public class SftpFragment extends FloatingActionFragment implements
        android.support.v7.view.ActionMode.Callback,
        SftpEntryAdapter.EntryClickListener,
        SftpEntryAdapter.EntryLongClickListener {

    private RecyclerView recyclerView;
    private HostListFragment.HostSelectListener hostPickerListener;
    private MultiSwipeRefreshLayout swipeRefreshLayout;
    private ImageView actionMenuHeader;
    private SftpActionMenu actionMenu;
    private HostPickerView hostPicker;

    /**
     * Passed to the adapter at creation. setEntries clears and refills this same list rather than
     * assigning a new one.
     */
    private List<FileModel> entries = new ArrayList<>();
    /**
     * Entries chosen for sending. They are kept across the send dialog and the host picker until
     * showConfirmDialog or showChoiceDialog clears them.
     */
    private final List<FileModel> selectedEntries = new ArrayList<>();
    final SftpDialogHelper dialogHelper;
    private SftpDialogs dialogs;

    /**
     * Set whenever a contextual bar starts and never reset to null afterwards, so inActionMode,
     * not this field, tells whether selection mode is active.
     */
    android.support.v7.view.ActionMode actionMode;

    SftpEntryAdapter adapter;
    final SftpLoadingFragment loadingDialog;
    private final SftpLoadingFragment connectionDialog;
    /**
     * Directory shown, updated by the showMessage callback. The copy, script and put actions build
     * their paths as currentPath + separator + name.
     */
    String currentPath = "";
    /**
     * Path received through showWarning, handed with currentPath to the action menu after each
     * successful listing.
     */
    private String currentPathSelection;
    /**
     * Name of an entry the user opened (a child or ".."). It is resolved against currentPath on
     * the next showMessage callback and then set back to null.
     */
    private String pendingPath;
    /**
     * Set by setLoading(true), cleared by an error listing or by a non-empty setEntries.
     */
    private boolean loadingPending;

    /**
     * Defaults to showing hidden files; loadHiddenSettings overwrites it from preferences in
     * onCreateView.
     */
    SortMode hiddenMode = SortMode.Abc_show;
    GroupSelection presenter;

    private boolean inActionMode;
    /**
     * True from the long-press that starts the bar until its first toggle, so that first toggle
     * never closes the bar.
     */
    private boolean selectionChanged;
    /**
     * Picks the host picker kind and whether the script and put-path actions appear. It only
     * affects the picker if set before onCreateView.
     */
    private boolean terminalMode;

    /**
     * Answer of a dialog that edits the name of an entry: the input, the entry's name and the
     * pressed button.
     */
    public interface ConnectionSessionCallback {
        void onClick(EditText input, String name, DialogInterface dialog, int which);
    }

    /**
     * The dialogs and the helper are created once per instance, so the same loading dialog is
     * shown and hidden across every reload.
     */
    public SftpFragment() {
        loadingDialog = new SftpLoadingFragment();
        connectionDialog = new SftpLoadingFragment();
        dialogHelper = new SftpDialogHelper();
    }

    /**
     * Prepares a path for pasting into a shell. Control characters (below 0x20, and 0x7f) become
     * '?'. ASCII characters other than letters, digits and _./-+,:@% get a leading backslash.
     * Non-ASCII characters pass unchanged. Example: "/home/my file(1)" becomes "/home/my\
     * file\(1\)".
     */
    private String escapeSpaces(String path) {
        StringBuilder escaped = new StringBuilder(path.length() + 8);
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (c < 0x20 || c == 0x7f) {
                escaped.append('?');
            } else if (c < 0x80 && !Character.isLetterOrDigit(c)
                    && "_./-+,:@%".indexOf(c) < 0) {
                escaped.append('\\').append(c);
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    // Stretches the action mode bar to the toolbar's width through its private context view.
    private void adjustContextViewWidth(ActionMode mode) throws Exception {
        StandaloneActionMode actionMode = (StandaloneActionMode) mode;
        // Reads the support library's private field by reflection. A missing field or a failed
        // cast throws, and onCreateActionMode only prints that exception.
        Field mContextViewField = StandaloneActionMode.class.getDeclaredField("mContextView");
        mContextViewField.setAccessible(true);
        View mContextView = (View) mContextViewField.get(actionMode);
        ViewGroup.LayoutParams viewLayoutParams = mContextView.getLayoutParams();
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) viewLayoutParams;

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        frameLayoutParams.width = toolbar.getWidth();
        // Right and top gravity anchor the widened bar to the toolbar's right edge.
        frameLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        mContextView.setLayoutParams(frameLayoutParams);
    }

    /**
     * The adapter is created here, so before onCreateView it is null; setEntries and
     * finishActionMode check for that.
     */
    private void setupRecyclerView(View v) {
        adapter = new SftpEntryAdapter(getActivity(), entries, this, this);
        recyclerView = (RecyclerView) v.findViewById(R.id.sftp_recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Only the first row can be the parent link, and only when it is named ".."; callers use this
     * check to keep that row out of selection.
     */
    private boolean isParentEntry(int position) {
        return position == 0 && adapter.getItem(position).getName().equals("..");
    }

    private void setupSwipeRefresh(View v) {
        swipeRefreshLayout = (MultiSwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayoutSftp);
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1,
                R.color.refresh_progress_2,
                R.color.refresh_progress_3);
        swipeRefreshLayout.setSwipeableChildren(R.id.sftp_recyclerView);
        // Each pull re-applies hiddenMode through RefreshListener. The spinner is stopped in
        // showItemList once a successful listing arrives.
        SwipeRefreshLayout.OnRefreshListener refreshListener = RefreshListener.create(this);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
    }

    /**
     * Sends the text through the presenter. A false result is only logged, and the user sees no
     * message.
     */
    void putString(String command) {
        if (!presenter.sendText(command)) {
            DebugLog.logError("Sftp File System", "Can't put string");
        }
    }

    /**
     * Opens an editable dialog prefilled with the text. Its positive button sends the edited text
     * through putString via InputDialogClickListener.
     */
    final void showScriptDialog(String script) {
        LinearLayout layout = (LinearLayout) View
                .inflate(getActivity(), R.layout.edit_text_dialog, null);
        EditText input = (EditText) layout.findViewById(R.id.editTextDialog);
        input.setText(script);
        dialogHelper.createDialog(this,
                R.string.script,
                InputDialogClickListener.create(this, input),
                input, layout);
    }

    private void loadHiddenSettings() {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        // A missing preference counts as visible and gives Abc_show; only an explicit false gives
        // Abc_hide.
        final boolean visible = prefs.getBoolean("show_hidden_settings", true);
        if (visible) {
            hiddenMode = SortMode.Abc_show;
        } else {
            hiddenMode = SortMode.Abc_hide;
        }
    }

    /**
     * Callbacks handed to the action menu. They read this fragment's fields when they run, so the
     * currentPath at call time decides the paths they build.
     */
    private TransportCallbacks createSftpCallback() {
        TransportCallbacks transportCallbacks = new TransportCallbacks() {
            @Override
            public void onTransportReady(SortMode sort) {
                // A ready transport drops any selection and contextual bar, then applies and
                // stores the sort mode it reports.
                adapter.clearSelection();
                if (actionMode != null)
                    actionMode.finish();
                setHiddenMode(sort);
            }

            @Override
            public void onSessionChanged(FileModel file) {
                ClipboardManager clipboard = (ClipboardManager) getActivity()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies only the entry's name to the clipboard, not its full path.
                ClipData clip = ClipData.newPlainText("Copied Text", file.getName());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(),
                        R.string.copy_finished, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDataReceived(String fileName) {
                // Example: currentPath "/var/log" and name "a b" give "/var/log/a\ b", which is
                // sent at once.
                String command = escapeSpaces(currentPath.concat(File.separator).concat(fileName));
                putString(command);
            }

            @Override
            public void onErrorReceived(String fileName) {
                String command = escapeSpaces(currentPath.concat(File.separator).concat(fileName));
                // Builds the same escaped path as onDataReceived, but shows it for editing before
                // anything is sent.
                showScriptDialog(command);
            }

            @Override
            public void onStatusChanged(String status) {
                // Opens a folder-name dialog; status is used as the parent path of the new
                // directory.
                LinearLayout view = (LinearLayout) View
                        .inflate(getActivity(), R.layout.edit_text_dialog, null);
                EditText input = (EditText) view.findViewById(R.id.editTextDialog);
                dialogHelper.createDialog(SftpFragment.this,
                        R.string.sftp_new_folder_dialog_tile,
                        (dialog, which) -> createFolder(input, status),
                        input, view);
            }

            private void createFolder(EditText input, String path) {
                String defaultFolder = getString(R.string.sftp_default_folder_name);
                // Empty input falls back to the localized default folder name, so a non-empty name
                // is always sent.
                String name = !TextUtils.isEmpty(input.getText().toString())
                        ? input.getText().toString()
                        : defaultFolder;
                presenter.createDirectory(path.concat(File.separator).concat(name));
                // The loading dialog needs the child fragment manager, so it is shown only while
                // the fragment is attached.
                if (isAdded())
                    loadingDialog.show(getChildFragmentManager());
            }
        };
        return transportCallbacks;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    @Override
    public void onItemClick(int position, CheckableRelativeLayout layout) {
        // In selection mode a tap toggles the row with a 300 ms click delay on the adapter.
        // Outside selection mode the delay is 0.
        if (inActionMode) {
            adapter.setClickDelay(300L);
            selectionChanged = false;
            if (!isParentEntry(position)) {
                adapter.toggleSelection(position);
                layout.setChecked(adapter.isSelected(position));
                // Deselecting the last row closes the bar. Otherwise invalidate reruns
                // onPrepareActionMode, which refreshes the count title and the menu.
                if (adapter.getSelectedCount() == 0)
                    actionMode.finish();
                else
                    actionMode.invalidate();
            } else {
                // A tap on the parent row in selection mode only redraws it, so that row is never
                // selected.
                adapter.notifyItemChanged(position);
            }
        } else {
            adapter.setClickDelay(0);
            FileModel file = adapter.getItem(position);
            // Directories and links open by name: pendingPath holds the name, and showMessage
            // resolves it against currentPath when it next arrives.
            if (file.isDirectory() || file.isLink()) {
                pendingPath = file.getName();
                presenter.reloadDirectory();
            } else {
                // Regular files open the file dialog of the SftpDialogs given to setDialogs, which
                // must be called first.
                dialogs.showFileDialog(SftpFragment.this, file);
            }
            actionMenu.hide();
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * The mode is stored even without a presenter, so a later refresh or showMessage uses it.
     */
    public void setHiddenMode(SortMode hiddenMode) {
        this.hiddenMode = hiddenMode;
        if (presenter != null) {
            presenter.applySortMode(this.hiddenMode);
        }
    }

    public void setHostPickerListener(HostListFragment.HostSelectListener hostPickerListener) {
        this.hostPickerListener = hostPickerListener;
    }

    public void setDialogs(SftpDialogs dialogs) {
        this.dialogs = dialogs;
    }

    /**
     * Attaches the view callbacks that drive this fragment. On the first call with a view it
     * builds the action menu; on later calls it hands the new presenter to the existing menu. It
     * then connects and shows the loading dialog. Without a view it returns before connecting.
     */
    public void setPresenter(GroupSelection presenter) {
        this.presenter = presenter;
        this.presenter.attachView(new CloudImportView() {
            @Override
            public void showMessageRes(int messageResId) {
                ((ConnectionBaseFragment) getParentFragment()).onGroupChanged(
                        SftpFragment.this, SftpFragment.this.presenter.getSelectedGroup());
            }

            @Override
            public void showMessage(String path) {
                // A null path keeps the old currentPath. With a pending name it navigates, for
                // example "/home" plus "docs" gives "/home/docs". Without one it re-applies the
                // sort mode and shows the loading dialog until showItemList hides it.
                if (isAdded()) {
                    if (path != null) {
                        currentPath = path;
                        actionMenu.setPath(path);
                    }
                    if (pendingPath != null) {
                        presenter.navigateTo(currentPath.concat(File.separator).concat(pendingPath));
                        pendingPath = null;
                    } else {
                        presenter.applySortMode(hiddenMode);
                        loadingDialog.show(getChildFragmentManager());
                    }
                }
            }

            @Override
            public void showItemList(List<FileModel> result, String errorMessage) {
                // On an error the message is toasted, the pending name is dropped so it is not
                // retried, the directory is reloaded and loadingPending is cleared.
                if (!TextUtils.isEmpty(errorMessage)) {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                    pendingPath = null;
                    presenter.reloadDirectory();
                    loadingPending = false;
                } else if (isAdded()) {
                    // On success the list is replaced, the loading dialog and spinner are hidden,
                    // and currentPath and currentPathSelection are passed to the action menu.
                    setEntries(result);
                    if (loadingDialog.isVisible()) {
                        loadingDialog.hide(getChildFragmentManager());
                        actionMenuHeader.setVisibility(View.VISIBLE);
                    }
                    if (swipeRefreshLayout !=  null)
                        swipeRefreshLayout.setRefreshing(false);
                    actionMenu.updatePath(currentPath, currentPathSelection);
                }
            }

            @Override
            public void showInfo(String message) {
                showErrorOrReload(message);
            }

            @Override
            public void setLoading(boolean loading) {
                // Only true acts; false is ignored.
                if (loading) {
                    presenter.reloadDirectory();
                    loadingPending = true;
                }
            }

            @Override
            public void showHint(String message) {
                showErrorOrReload(message);
            }

            @Override
            public void showWarning(String path) {
                // Stores the path for the action menu, then resets navigation before reloading.
                currentPathSelection = path;
                presenter.resetNavigation();
                presenter.reloadDirectory();
            }

            @Override
            public void showNotice(String message) {
                showErrorOrReload(message);
            }

            @Override
            public void showConfirmDialog(String title, String message, View.OnClickListener okListener) {
                // A non-empty message opens a transfer error dialog. An empty one closes any open
                // connection dialog and continues the send flow. With a pending transfer the send
                // dialog reopens with selectedEntries; otherwise they are cleared. The send host
                // picker is shown either way.
                if (!TextUtils.isEmpty(message)) {
                    dialogHelper.showTransferErrorDialog(getActivity(),
                            okListener,
                            message,
                            title,
                            SftpDialogHelper.TransferAction.transfer);
                } else {
                    if (dialogs.getConnectionDialog() != null &&
                            dialogs.getConnectionDialog().isShowing()) {
                        dialogs.getConnectionDialog().dismiss();
                        dialogs.resetConnectionDialog();
                    }
                    if (dialogs.hasPendingTransfer()) {
                        dialogs.showSendDialog(SftpFragment.this, selectedEntries);
                    } else {
                        selectedEntries.clear();
                    }
                    dialogs.showPickerForSend(SftpFragment.this);
                }
            }

            @Override
            public void showChoiceDialog(String title, String message, View.OnClickListener okListener) {
                // Here the title, not the message, selects the error dialog. Otherwise the
                // connection dialog is dismissed if present, selections and the pending transfer
                // are cleared, and the receive picker opens.
                if (!TextUtils.isEmpty(title)) {
                    dialogHelper.showTransferErrorDialog(getActivity(),
                            okListener,
                            message,
                            title,
                            SftpDialogHelper.TransferAction.transfer);
                } else {
                    if (dialogs.getConnectionDialog() != null) {
                        dialogs.getConnectionDialog().dismiss();
                        dialogs.resetConnectionDialog();
                    }
                    selectedEntries.clear();
                    dialogs.clearPendingTransfer();
                    dialogs.showPickerForReceive(SftpFragment.this);
                }
            }

            @Override
            public void showDialog(String title,
                                   String message,
                                   View.OnClickListener okListener) {
                // An empty message goes to showErrorOrReload, which then only re-applies the sort
                // mode. A non-empty one opens an error dialog for the remove action.
                if (TextUtils.isEmpty(message)) {
                    showErrorOrReload(message);
                } else {
                    dialogHelper.showTransferErrorDialog(getActivity(),
                            okListener,
                            message,
                            title,
                            SftpDialogHelper.TransferAction.remove);
                }
            }

            // Shared by showInfo, showHint, showNotice and showDialog. A message is toasted, and
            // the loading dialog is hidden if it is visible and the fragment is attached; an empty
            // message re-applies hiddenMode instead.
            private void showErrorOrReload(String errorMessage) {
                if (!TextUtils.isEmpty(errorMessage)) {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                    if (loadingDialog.isVisible() && isAdded()) {
                        loadingDialog.hide(getChildFragmentManager());
                        actionMenuHeader.setVisibility(View.VISIBLE);
                    }
                } else {
                    presenter.applySortMode(hiddenMode);
                }
            }
        });
        // The action menu is built once, on the first call that has a view; later calls only swap
        // its presenter.
        if (actionMenu == null) {
            if (getView() == null)
                return;
            actionMenuHeader = (ImageView) getView().findViewById(R.id.buttonActionMenuHeader);
            // The header is hidden while the host picker is open and shown again when the picker
            // closes.
            if (hostPicker != null)
                hostPicker.setListener(new HostPickerView.Listener() {
                    @Override
                    public void onOpened() {
                        actionMenuHeader.setVisibility(View.GONE);
                    }

                    @Override
                    public void onClosed() {
                        actionMenuHeader.setVisibility(View.VISIBLE);
                    }
                });
            // The menu is rooted at the header's grandparent view and receives the callbacks from
            // createSftpCallback.
            actionMenu = new SftpActionMenu(getActivity(),
                    (ViewGroup) actionMenuHeader.getParent().getParent(),
                    hostPicker,
                    createSftpCallback(),
                    presenter);
            actionMenu.setAdapter(adapter);
        } else {
            actionMenu.setPresenter(presenter);
        }
        presenter.connect();
        // Any connection progress from showConnectionProgress is hidden once connect is called,
        // and the loading dialog takes its place.
        hideConnectionProgress();
        if (isAdded()) {
            loadingDialog.show(getChildFragmentManager());
        }
    }

    /**
     * Replaces any visible progress dialog. Its arguments carry the cancel flag, the URI's
     * authority when a URI is given, and the connection id. The action menu's path is cleared
     * while connecting.
     */
    public void showConnectionProgress(URI uri, long id,
                                       SftpLoadingFragment.CancelCallback cancelCallback,
                                       boolean cancelable) {
        hideConnectionProgress();
        Bundle arguments = new Bundle();
        arguments.putBoolean("Cancelable", cancelable);
        if (uri != null)
            arguments.putString("Uri", uri.getAuthority());
        arguments.putLong("ConnectionId", id);
        connectionDialog.setArguments(arguments);
        if (actionMenu != null)
            actionMenu.setPath("");
        if (isAdded()) {
            connectionDialog.show(getChildFragmentManager());
            // The cancel listener is set only after show, and only while the fragment is attached.
            connectionDialog.setCancelListener(cancelCallback);
        }
    }

    /**
     * A null collection is treated as empty. Each refill resets the adapter state, scrolls to the
     * top, and closes selection mode if the adapter then reports zero selected.
     */
    public void setEntries(Collection<FileModel> entries) {
        this.entries.clear();
        if (entries != null)
            this.entries.addAll(entries);
        if (adapter != null) {
            adapter.resetState();
            recyclerView.scrollToPosition(0);
            adapter.setLoaded(true);
            adapter.notifyDataSetChanged();
            if (adapter.getSelectedCount() == 0 && inActionMode)
                finishActionMode();
        }
        // Only a non-empty listing clears loadingPending; an empty one leaves it set.
        if (!this.entries.isEmpty()) {
            if (loadingPending)
                loadingPending = false;
        }
    }

    public void setTerminalMode(boolean terminalMode) {
        this.terminalMode = terminalMode;
    }

    public GroupSelection getPresenter() {
        synchronized (this) {
            return presenter;
        }
    }

    @Override
    public boolean onItemLongClick(int position, CheckableRelativeLayout layout) {
        boolean result = false;
        if (!isParentEntry(position)) {
            adapter.setClickDelay(300L);
            if (!inActionMode) {
                selectionChanged = true;
                actionMode = ((AppCompatActivity)getActivity()).startSupportActionMode(this);
            }
            adapter.toggleSelection(position);
            layout.setChecked(adapter.isSelected(position));
            // Example: a long-press on row 3 outside selection mode starts the bar and selects the
            // row, giving a count of 1 and an invalidate. A second long-press on row 3 gives a
            // count of 0 with selectionChanged false, which closes the bar.
            if (adapter.getSelectedCount() == 0 && !selectionChanged)
                actionMode.finish();
            else {
                actionMode.invalidate();
                selectionChanged = false;
            }
            actionMenu.hide();
            result = true;
        }
        return result;
    }

    public SftpLoadingFragment getLoadingDialog() {
        return loadingDialog;
    }

    public void hideConnectionProgress() {
        // Does nothing when the fragment is detached or the dialog is not visible.
        if (isAdded() && connectionDialog.isVisible())
            connectionDialog.hide(getChildFragmentManager());
    }

    /**
     * Finishing the bar runs onDestroyActionMode, which clears the selection. The check below
     * covers selections left when no bar is open.
     */
    public void finishActionMode() {
        if (actionMode != null)
            actionMode.finish();
        if (adapter != null && adapter.getSelectedCount() > 0) {
            adapter.clearSelection();
        }
        if (actionMenu != null)
            actionMenu.hide();
    }

    public SortMode getHiddenMode() {
        return hiddenMode;
    }

    public SftpActionMenu getActionMenu() {
        return actionMenu;
    }

    public boolean canNavigateBack() {
        // True only when a host picker exists, hideHostList returns false and no parent row was
        // opened. A true from hideHostList skips navigation. On tablets navigateUpIfParent never
        // navigates.
        boolean navigated = hostPicker != null && !hostPicker.hideHostList() && !navigateUpIfParent();
        return navigated;
    }

    public boolean canNavigateBackTerminal() {
        // Same as canNavigateBack, but moves up to the parent regardless of tablet layout.
        boolean navigated = hostPicker != null && !hostPicker.hideHostList() && !navigateUpParent();
        return navigated;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Requires at least one selected position; model is the first selected entry, which the
        // single-item actions use.
        List<Integer> positions = adapter.getSelectedPositions();
        FileModel model = adapter.getItem(positions.get(0));

        switch (item.getItemId()) {
            case R.id.delete:
                // Deletion is confirmed first; SelectionClickListener later maps these same
                // positions to entries.
                dialogHelper.createDialog(SftpFragment.this, R.string.sftp_delete_dialog_message,
                        SelectionClickListener.create(this, positions), null, null);
                break;
            case R.id.send:
                List<FileModel> entries = new ArrayList<>();
                for (Integer position : positions) {
                    entries.add(adapter.getItem(position));
                }
                // selectedEntries is refilled so the send flow in showConfirmDialog can reopen the
                // send dialog with them.
                selectedEntries.clear();
                selectedEntries.addAll(entries);
                dialogs.showSendDialog(SftpFragment.this, entries);
                break;
            case R.id.permission:
                // With several entries selected this returns without finishing, leaving the bar
                // open.
                if (positions.size() != 1)
                    return true;
                if (model != null) {
                    dialogs.showPermissionsDialog(SftpFragment.this, model);
                }
                break;
            case R.id.rename:
                String fileName = model.getName();
                dialogs.showRenameDialog(SftpFragment.this, fileName);
                break;
            case R.id.copy_path:
                ClipboardManager clipboard = (ClipboardManager) getActivity()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                StringBuilder builder = new StringBuilder();
                // Unlike onSessionChanged, this copies the full path, without escaping.
                builder.append(currentPath);
                builder.append(File.separator);
                builder.append(model.getName());
                ClipData clip = ClipData.newPlainText("Copied Text", builder.toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(),
                        R.string.copy_finished, Toast.LENGTH_SHORT).show();
                break;
            case R.id.script_path:
                fileName = model.getName();
                StringBuilder scriptBuilder = new StringBuilder();
                scriptBuilder.append(currentPath);
                scriptBuilder.append(File.separator);
                scriptBuilder.append(fileName);
                // Escaped the same way as in onDataReceived, then shown for editing before
                // sending.
                String script = escapeSpaces(scriptBuilder.toString());
                showScriptDialog(script);
                break;
            case R.id.put_path:
                fileName = model.getName();
                StringBuilder pathBuilder = new StringBuilder();
                pathBuilder.append(currentPath);
                pathBuilder.append(File.separator);
                pathBuilder.append(fileName);
                // Sent at once, without a dialog.
                String command = escapeSpaces(pathBuilder.toString());
                putString(command);
                break;
            default:
                return false;
        }
        // Every handled action closes the bar; an unknown id returns false and leaves it open.
        mode.finish();
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Switches to the selection theme and animates the tab layout background over 200 ms. The
        // background resource is set first because the cast below needs a TransitionDrawable.
        inActionMode = true;
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.sftp_contextual_menu, menu);
        ActivityThemeHelper.setTheme(getActivity(), ActivityThemeHelper.ThemeMode.Selection);
        getActivity().findViewById(R.id.tabLayout)
                .setBackgroundResource(R.drawable.tab_layout_background);
        TransitionDrawable transition = (TransitionDrawable) getActivity().findViewById(R.id.tabLayout)
                .getBackground();
        transition.startTransition(200);
        try {
            // A failure to widen the bar is printed and ignored; the bar still opens.
            adjustContextViewWidth(mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.sftp_file_system_fragment, container, false);
        // terminalMode and hostPickerListener must be set before this runs, since the host picker
        // reads them only here.
        final GroupHostsAdapter.Kind kind = terminalMode ? GroupHostsAdapter.Kind.Terminal :
                GroupHostsAdapter.Kind.SFTP;
        hostPicker = new HostPickerView(getActivity(),
                getChildFragmentManager(),
                R.id.host_picker_container,
                kind,
                hostPickerListener);
        hostPicker.attachTo((ViewGroup) v.findViewById(R.id.host_picker_root));
        hostPicker.setFormatter(new HostLabelFormatter());
        setupRecyclerView(v);
        setupSwipeRefresh(v);
        // Preferences override the default hiddenMode on every view creation.
        loadHiddenSettings();
        return v;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clears leftover selection and reverses the tab background transition over 100 ms.
        inActionMode = false;
        if (adapter.getSelectedCount() > 0) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
        ActivityThemeHelper.restoreDefaultTheme(getActivity());
        TransitionDrawable transition = (TransitionDrawable) getActivity().findViewById(R.id.tabLayout)
                .getBackground();
        transition.reverseTransition(100);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The title is the selection count. A connection id of 0 shows rename for a single item
        // and hides permissions; any other id does the opposite. Copy path needs exactly one item,
        // and script and put path also need terminal mode. Example: two items on id 5 show none of
        // permission, rename, copy, script or put path.
        int count = adapter.getSelectedCount();
        mode.setTitle(Integer.toString(count));

        if (presenter.getConnectionId() == 0L) {
            menu.findItem(R.id.permission).setVisible(false);
            menu.findItem(R.id.rename).setVisible(count == 1);
        } else {
            menu.findItem(R.id.permission).setVisible(count == 1);
            menu.findItem(R.id.rename).setVisible(false);
        }
        menu.findItem(R.id.copy_path).setVisible(count == 1);
        menu.findItem(R.id.script_path).setVisible(count == 1 && terminalMode);
        menu.findItem(R.id.put_path).setVisible(count == 1 && terminalMode);
        return true;
    }

    @Override
    public void onStop() {
        // Leaving the screen closes selection mode before the superclass stops.
        finishActionMode();
        super.onStop();
    }

    /**
     * On phones only, opens a leading ".." row that is a directory or link, the same way a tap
     * does, and returns true. Tablets and lists without such a row return false.
     */
    protected boolean navigateUpIfParent() {
        if (!getResources().getBoolean(R.bool.isTablet)) {
            if (adapter != null && entries.size() > 0) {
                FileModel parent = entries.get(0);
                if (parent != null && parent.getName().equals("..")) {
                    if (parent.isDirectory() || parent.isLink()) {
                        pendingPath = parent.getName();
                        presenter.reloadDirectory();
                        actionMenu.hide();
                        finishActionMode();
                        adapter.notifyDataSetChanged();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same as navigateUpIfParent, without the tablet check.
     */
    protected boolean navigateUpParent() {
        if (adapter != null && entries.size() > 0) {
            FileModel parent = entries.get(0);
            if (parent != null && parent.getName().equals("..")) {
                if (parent.isDirectory() || parent.isLink()) {
                    pendingPath = parent.getName();
                    presenter.reloadDirectory();
                    actionMenu.hide();
                    finishActionMode();
                    adapter.notifyDataSetChanged();
                    return true;
                }
            }
        }
        return false;
    }
}
