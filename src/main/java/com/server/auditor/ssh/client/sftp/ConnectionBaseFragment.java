/*
 * Runs a two-page SFTP screen in which each of two SftpFragment panes sits on a ViewPager page and
 * holds a FileSystemPresenter for the host picked in it. Picking a host goes through
 * ConnectionTabsAdapter.loadTab, which first closes the pane's old presenter. It then opens a
 * local file session at once, or connects an SFTP session before opening one. Sends, file opening
 * and renames come back here through the SftpDialogs methods, and copies and downloads run on
 * worker threads that post their results through mainHandler. A send aimed at a pane with no
 * presenter is parked in pendingEntries and replayed by resumePendingTransfer once a pane loads.
 */
package com.server.auditor.ssh.client.sftp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.interfaces.Countable;
import com.server.auditor.ssh.client.interfaces.GroupSelection;
import com.server.auditor.ssh.client.interfaces.SftpDefaults;
import com.server.auditor.ssh.client.interfaces.SftpDialogs;
import com.server.auditor.ssh.client.keymanager.cache.SshKeyExporter;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.fragments.hostpicker.HostListFragment;
import com.server.auditor.ssh.client.pager.SessionPagerAdapter;
import com.server.auditor.ssh.client.session.SessionCallback;
import com.server.auditor.ssh.client.session.SessionManager;
import com.server.auditor.ssh.client.sftp.dialogs.SftpLoadingFragment;
import com.server.auditor.ssh.client.ssh.terminal.interfaces.ScrollableTerminal;
import com.valmenex.terminal.session2.FileSystemSession;
import com.valmenex.terminal.session2.base.SessionBase;
import com.valmenex.terminal.transport.files.FileModel;
import com.valmenex.terminal.transport.local.LocalFileTransport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The SFTP screen: two panes side by side in a pager, each showing the files of the host picked
 * in it (this device's storage until one is picked). Entries are sent from one pane into the
 * folder shown in the other: from this device to a server that is an upload, the other way a
 * download.
 */
public class ConnectionBaseFragment extends Fragment implements Countable, ScrollableTerminal, SftpDialogs {

    /**
     * Pane on pager page 0; when a host is picked in it, the host is stored in
     * tabsAdapter.currentSelection.
     */
    SftpFragment currentSession;
    /**
     * Pane on page 1, paired with tabsAdapter.otherSelection.
     */
    SftpFragment otherSession;
    ViewPager viewPager;
    TabLayout tabLayout;
    private ConnectionTabsAdapter tabsAdapter;
    private final List<Connection> items = new ArrayList<>();
    /**
     * Entries of a send that waits for the other pane to get a presenter, or null when nothing
     * waits; it is set and cleared together with pendingSource.
     */
    private List<FileModel> pendingEntries;
    private SftpFragment pendingSource;
    /**
     * Progress dialog of the running copy; the worker's posted result dismisses it and nulls the
     * field, while resetConnectionDialog nulls it without dismissing.
     */
    private Dialog connectionDialog;
    /**
     * Bound to the main looper so worker threads can hand results back to the UI thread, where
     * views and dialogs may be touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The hosts the two panes start with; a pane without one starts on this device.
     */
    public void setItems(List<Connection> items) {
        // Only the first two entries are read, and only in onCreateView, so a call after the view
        // exists changes nothing on screen; with one host, pane 0 gets it and otherSelection is
        // left unset.
        this.items.clear();
        this.items.addAll(items);
    }

    private SftpFragment createPane() {
        final SftpFragment pane = new SftpFragment();
        // Only a TerminalTabsFragment puts its panes in terminal mode.
        pane.setTerminalMode(this instanceof TerminalTabsFragment);
        pane.setDialogs(this);
        // At pick time the listener compares the pane by identity with currentSession to choose
        // which of the adapter's two selections to update; tabsAdapter is read then too, so it
        // must exist by the time a host is picked.
        pane.setHostPickerListener(new HostListFragment.HostSelectListener() {
            @Override
            public void onHostSelected(Host host) {
                if (pane == currentSession) {
                    tabsAdapter.currentSelection = host;
                } else {
                    tabsAdapter.otherSelection = host;
                }
                tabsAdapter.loadTab(host, pane);
            }
        });
        return pane;
    }

    /**
     * Any pane that is not currentSession, whatever it is, yields currentSession.
     */
    SftpFragment getOtherPane(SftpFragment pane) {
        return pane == currentSession ? otherSession : currentSession;
    }

    /**
     * Reloads the pane for the given selection without changing currentSelection or
     * otherSelection.
     */
    void onGroupChanged(SftpFragment pane, Connection selection) {
        tabsAdapter.loadTab(selection, pane);
    }

    /**
     * True when the shown pane has nothing to step back from, so the screen may be left.
     */
    public boolean canGoBack() {
        // A null pane, as before onCreate, counts as free to leave.
        SftpFragment pane = shownPane();
        return pane == null || pane.canNavigateBack();
    }

    public void navigateUp() {
        // Acts on the pane of the visible page only; the hidden pane keeps its folder.
        SftpFragment pane = shownPane();
        if (pane != null) {
            pane.navigateUpParent();
        }
    }

    private SftpFragment shownPane() {
        // Without a pager yet, pane 0 counts as the shown one.
        if (viewPager == null) {
            return currentSession;
        }
        return viewPager.getCurrentItem() == 0 ? currentSession : otherSession;
    }

    @Override
    public int getTitleResId() {
        return R.string.sftp_title;
    }

    @Override
    public boolean onKeyAction(int keyCode) {
        // Returns true, taking the back key, only while canGoBack is false; any other key, or back
        // while the screen may be left, returns false.
        return keyCode == KeyEvent.KEYCODE_BACK && !canGoBack();
    }

    @Override
    public void onPageShown() {
        // Each time the page comes into view, both panes re-query their file systems.
        reloadPanes();
    }

    @Override
    public void onPageHidden() {
        finishSelection();
    }

    @Override
    public void finishSelection() {
        // Ends any selection mode in both panes, so leaving the page drops their selections.
        currentSession.finishActionMode();
        otherSession.finishActionMode();
    }

    private void reloadPanes() {
        // A detached fragment reloads nothing; otherwise each pane gets its own ConnectCallback,
        // called with a null query.
        if (isAdded()) {
            new ConnectCallback(tabsAdapter, currentSession).onQueryChanged(null);
            new ConnectCallback(tabsAdapter, otherSession).onQueryChanged(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The panes are made here, before any view exists, so onCreateView and the SftpDialogs
        // callbacks always find both, and a rebuilt view reuses the same two panes.
        currentSession = createPane();
        otherSession = createPane();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sftp_connections_fragment, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.sftp_view_pager);
        // The child fragment manager is used because the panes are fragments nested in this one.
        tabsAdapter = new ConnectionTabsAdapter(this, getChildFragmentManager());
        // Start hosts come from setItems, the first to pane 0 and the second to pane 1; with none,
        // both selections stay as the adapter starts them.
        if (items.size() > 0) {
            tabsAdapter.currentSelection = items.get(0);
        }
        if (items.size() > 1) {
            tabsAdapter.otherSelection = items.get(1);
        }
        List<Fragment> panes = new ArrayList<>();
        panes.add(currentSession);
        panes.add(otherSession);
        // Order matters: index 0 is currentSession and index 1 is otherSession, which matches the
        // page numbers used by shownPane and the picker methods.
        tabsAdapter.setFragments(panes);
        viewPager.setAdapter(tabsAdapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The tab strip belongs to the activity layout and may be absent, so each use is
        // null-checked.
        tabLayout = (TabLayout) getActivity().findViewById(R.id.tabLayout);
        if (tabLayout != null) {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setupWithViewPager(viewPager);
        }
        // The panes' views exist only after the pager's first layout.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                reloadPanes();
            }
        });
    }

    @Override
    public void onStop() {
        // Hides the activity's shared tab strip so these tabs don't stay visible after the screen
        // stops.
        if (tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sftp_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.close_all_sftp) {
            // Drops the callbacks of open sessions, sets both selections back to the default
            // group, then reloads both panes.
            SessionManager.getInstance().releaseCallbacks();
            tabsAdapter.currentSelection = SftpDefaults.DEFAULT_GROUP_SELECTION;
            tabsAdapter.otherSelection = SftpDefaults.DEFAULT_GROUP_SELECTION;
            reloadPanes();
            return true;
        }
        if (item.getItemId() == R.id.sftp_settings) {
            // The settings dialog goes through pane 0's helper whichever page is shown; confirming
            // it reloads both panes so the new settings apply.
            currentSession.dialogHelper.showSettingsDialog(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reloadPanes();
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A remote file is downloaded into a folder of the app's cache first; then it is opened with
     * the viewer the system picks, which reads it through the file provider.
     */
    @Override
    public void showFileDialog(final SftpFragment fragment, final FileModel file) {
        // A connection id of 0 takes the branch that opens the file in place, from the pane's
        // current folder, through a file URI.
        final FileSystemPresenter presenter = (FileSystemPresenter) fragment.getPresenter();
        if (presenter.getConnectionId() == 0L) {
            File local = new File(fragment.getCurrentPath(), file.getName());
            openFile(local, Uri.fromFile(local));
            return;
        }
        fragment.dialogHelper.createDialog(fragment, R.string.sftp_remote_file_action_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Downloads go to a fixed Sftp folder under the cache dir; the mkdirs result is
                // ignored, so an existing folder is fine.
                final File cache = new File(getActivity().getCacheDir(), "Sftp");
                cache.mkdirs();
                // The download blocks, so it runs off the main thread and its result comes back
                // through mainHandler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The returned text is treated as an error message and is empty on
                        // success, as the check below relies on.
                        final String error = presenter.getSession().downloadFile(fragment.getCurrentPath(), file.getName(),
                                false, cache.getAbsolutePath(), null);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may have been detached while the download ran, and
                                // getActivity would then be null, so the result is dropped.
                                if (!isAdded()) {
                                    return;
                                }
                                if (error.isEmpty()) {
                                    File download = new File(cache, file.getName());
                                    // A content URI from the file provider, rather than a file
                                    // URI, lets the viewer read a file kept in the app's private
                                    // cache.
                                    openFile(download, FileProvider.getUriForFile(getActivity(),
                                            SshKeyExporter.FILE_PROVIDER_AUTHORITY, download));
                                } else {
                                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }).start();
            }
        }, null, null);
    }

    private void openFile(File file, Uri uri) {
        try {
            // The read flag lets the chosen app open a content URI; when no app takes the type, or
            // newer Android refuses a file URI, the path is shown in a dialog instead.
            startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (ActivityNotFoundException | android.os.FileUriExposedException e) {
            new AlertDialog.Builder(getActivity()).setMessage(file.getAbsolutePath()).show();
        }
    }

    /**
     * Copies the entries into the folder of the other pane; without a file system there yet, the
     * other pane is shown to pick a host and the copy waits.
     */
    @Override
    public void showSendDialog(final SftpFragment fragment, final List<FileModel> entries) {
        // Source is the asking pane and target the other one; both presenters are read now, so a
        // null target presenter means no host has loaded in that pane yet.
        final SftpFragment target = getOtherPane(fragment);
        final FileSystemPresenter source = (FileSystemPresenter) fragment.getPresenter();
        final FileSystemPresenter destination = (FileSystemPresenter) target.getPresenter();
        if (destination == null) {
            // The entries are copied so later changes to the caller's list leave the parked send
            // alone; switching to the target page lets the user pick a host, and loadTab replays
            // the send once a presenter is set.
            pendingEntries = new ArrayList<>(entries);
            pendingSource = fragment;
            showPickerForSend(fragment);
            return;
        }
        // Cleared before starting, so a later pane load does not run this send a second time.
        pendingEntries = null;
        pendingSource = null;
        // Both paths are read on the main thread before the worker starts, so the copy uses the
        // folders shown at send time.
        final String sourcePath = fragment.getCurrentPath();
        final String targetPath = target.getCurrentPath();
        // Indeterminate progress dialog, kept until the worker's result is posted.
        connectionDialog = ProgressDialog.show(getActivity(), null, getString(R.string.sftp_transfer_in_progress), true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null when every entry copies; otherwise it holds the first failing name
                // and the rest are not tried. For entries a, b and c where b fails, a is copied, c
                // is skipped and failedName is b.
                String failed = null;
                for (FileModel entry : entries) {
                    String error = copy(source, sourcePath, entry, destination, targetPath);
                    if (!error.isEmpty()) {
                        failed = entry.getName();
                        break;
                    }
                }
                final String failedName = failed;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The null check is needed because resetConnectionDialog may already have
                        // cleared the field.
                        if (connectionDialog != null) {
                            connectionDialog.dismiss();
                            connectionDialog = null;
                        }
                        // The source pane reports the outcome, with a null name on success, and
                        // the destination reloads to show the new files.
                        source.reportTransfer(sourcePath, failedName);
                        destination.reload();
                    }
                });
            }
        }).start();
    }

    /**
     * From this device to a server: upload; from a server to this device: download; between two
     * folders of this device: a file copy. Two servers cannot copy to each other.
     */
    static String copy(FileSystemPresenter source, String sourcePath, FileModel entry,
                       FileSystemPresenter destination, String targetPath) {
        if (source.getConnectionId() == 0L) {
            return destination.getSession().uploadFile(sourcePath + "/" + entry.getName(), entry.isDirectory(), targetPath, null);
        }
        if (destination.getConnectionId() == 0L) {
            // Unlike the upload branch, the download passes the folder and the name separately.
            return source.getSession().downloadFile(sourcePath, entry.getName(), entry.isDirectory(), targetPath, null);
        }
        // This text is non-empty, so in showSendDialog the first entry fails and the send stops
        // there.
        return "Files cannot be copied between two servers";
    }

    @Override
    public void showRenameDialog(final SftpFragment fragment, String fileName) {
        // The field starts with the current name; when the dialog is confirmed, the handler passes
        // that name and the field's text to renameFile.
        EditText editText = new EditText(getActivity());
        editText.setText(fileName);
        fragment.dialogHelper.createDialog(fragment, R.string.sftp_rename_dialog_title,
                DialogClickHandler.create(new SftpFragment.ConnectionSessionCallback() {
                    @Override
                    public void onClick(EditText input, String name, DialogInterface dialog, int which) {
                        fragment.getPresenter().renameFile(name, input.getText().toString());
                    }
                }, editText, fileName), editText, editText);
    }

    @Override
    public void showPermissionsDialog(SftpFragment fragment, FileModel file) {
        fragment.dialogHelper.showPermissionsDialog(fragment, file);
    }

    @Override
    public void showPickerForSend(SftpFragment fragment) {
        // Shows the page of the pane opposite the given one, where the user picks the host to send
        // to.
        viewPager.setCurrentItem(getOtherPane(fragment) == currentSession ? 0 : 1);
    }

    @Override
    public void showPickerForReceive(SftpFragment fragment) {
        // Shows the given pane's own page.
        viewPager.setCurrentItem(fragment == currentSession ? 0 : 1);
    }

    @Override
    public Dialog getConnectionDialog() {
        return connectionDialog;
    }

    @Override
    public void resetConnectionDialog() {
        connectionDialog = null;
    }

    @Override
    public boolean hasPendingTransfer() {
        // True while a parked send waits; it is cleared when a send starts or clearPendingTransfer
        // runs.
        return pendingEntries != null;
    }

    @Override
    public void clearPendingTransfer() {
        pendingEntries = null;
        pendingSource = null;
    }

    /**
     * Runs a copy that waited for the other pane to get a file system.
     */
    void resumePendingTransfer() {
        // Both fields must be set; showSendDialog runs again, and if the target still has no
        // presenter it parks the send and switches pages once more.
        if (pendingEntries != null && pendingSource != null) {
            showSendDialog(pendingSource, pendingEntries);
        }
    }

    /**
     * Feeds the two panes to the pager and opens the file system of the host picked in a pane.
     */
    public static class ConnectionTabsAdapter extends SessionPagerAdapter {
        final ConnectionBaseFragment fragment;
        /**
         * Hosts picked for pane 0 and pane 1, set from setItems, from host picks and from the
         * close-all menu item.
         */
        Connection currentSelection;
        Connection otherSelection;

        ConnectionTabsAdapter(ConnectionBaseFragment fragment, FragmentManager fm) {
            super(fm);
            this.fragment = fragment;
        }

        /**
         * This device's storage opens at once; a server is connected over SFTP first, and a failed
         * or lost connection puts the pane back on this device.
         */
        void loadTab(final Connection selection, final SftpFragment pane) {
            // One callback per load, bound to the pane that receives the new presenter.
            final ConnectCallback callback = new ConnectCallback(this, pane);
            GroupSelection previous = pane.getPresenter();
            // The old presenter is closed first; its session is closed as well only when its id is
            // not 0 and the new selection is a different object, compared by reference.
            if (previous instanceof FileSystemPresenter) {
                ((FileSystemPresenter) previous).close();
                if (previous.getConnectionId() != 0L && previous.getConnection() != selection) {
                    SessionManager.getInstance().closeSession(previous.getConnectionId(), true);
                }
            }
            // Local storage needs no connection, so the presenter is set at once and any parked
            // send is retried.
            if (selection.getType() == ConnectionType.local) {
                callback.setGroupSelection(new FileSystemPresenter(selection,
                        new FileSystemSession(new LocalFileTransport())));
                fragment.resumePendingTransfer();
                return;
            }
            // Cancelling the progress closes the session being opened and refreshes the pane.
            pane.showConnectionProgress(selection.getUri(), selection.getId(), new SftpLoadingFragment.CancelCallback() {
                @Override
                public void onCancel() {
                    SessionManager.getInstance().closeSession(selection.getId(), true);
                    callback.onRefresh();
                }
            }, true);
            // Connects over SFTP with the connection id narrowed to int; once the session starts,
            // the pane gets a presenter on it and any parked send is retried.
            SessionManager.getInstance().connectSftpSession(selection, (int) selection.getId(), new SessionCallback() {
                @Override
                public void onSessionStarted(SessionBase session) {
                    callback.setGroupSelection(new FileSystemPresenter(selection, (FileSystemSession) session));
                    fragment.resumePendingTransfer();
                }

                @Override
                public void onSessionStopped(int result) {
                    // A stopped session and a dropped one both lead to the same refresh of the
                    // pane.
                    callback.onRefresh();
                }

                @Override
                public void onSessionDisconnected(SessionBase session) {
                    callback.onRefresh();
                }
            });
        }
    }
}
