/*
 * Connects a CloudImportView to one FileSystemSession and its Connection. Every session call is
 * queued on a single worker thread, so calls run one at a time, in the order the methods were
 * called. Each result goes back to the view through a main-looper Handler, but only if a view is
 * attached. Several GroupSelection methods just return the connection, and sendText reaches a
 * terminal through SessionManager. After close, no new work is accepted.
 */
package com.server.auditor.ssh.client.sftp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.interfaces.CloudImportView;
import com.server.auditor.ssh.client.interfaces.GroupSelection;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.session.SessionManager;
import com.valmenex.terminal.session2.FileSystemSession;
import com.valmenex.terminal.session2.TerminalSession;
import com.valmenex.terminal.transport.files.FileModel;
import com.valmenex.terminal.transport.model.SortMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One pane's file system over a file system session (SFTP, or this device's storage): the session
 * calls run on a worker thread, and the view hears of each result on the main thread.
 */
class FileSystemPresenter implements GroupSelection {

    private final Connection connection;
    private final FileSystemSession session;
    /**
     * A single thread, so tasks never overlap on the session; after close calls shutdown, a later
     * execute throws RejectedExecutionException.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Runnables posted here run on the main thread, whatever thread posted them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read inside posted runnables; it is null until attachView is called, and results that arrive
     * while it is null are dropped.
     */
    private CloudImportView view;
    /**
     * Set when connect's task runs; until then, or when the session has no home directory,
     * resetNavigation does nothing.
     */
    private String homePath;

    FileSystemPresenter(Connection connection, FileSystemSession session) {
        this.connection = connection;
        this.session = session;
    }

    FileSystemSession getSession() {
        return session;
    }

    private boolean isLocal() {
        return connection.getType() == ConnectionType.local;
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Shows the path on the view as its message, from the main thread.
     */
    private void showPath(final String path) {
        post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.showMessage(path);
                }
            }
        });
    }

    @Override
    public void attachView(CloudImportView view) {
        this.view = view;
    }

    @Override
    public void connect() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                homePath = session.getHomeDirectory();
                // A null home skips resolving; a null or empty result falls back to the session's
                // current directory.
                String path = homePath == null ? null : session.resolvePath(homePath);
                showPath(TextUtils.isEmpty(path) ? session.getCurrentDirectory() : path);
            }
        });
    }

    @Override
    public void reloadDirectory() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                showPath(session.getCurrentDirectory());
            }
        });
    }

    /**
     * A folder that cannot be entered is reported as an error of the listing.
     */
    @Override
    public void navigateTo(final String path) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // A null or empty resolved path counts as failure: the view gets a null list and
                // an error text that names the path that was asked for.
                final String resolved = session.resolvePath(path);
                if (TextUtils.isEmpty(resolved)) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (view != null) {
                                view.showItemList(null, "Unable to open " + path);
                            }
                        }
                    });
                } else {
                    showPath(resolved);
                }
            }
        });
    }

    @Override
    public void resetNavigation() {
        if (homePath != null) {
            navigateTo(homePath);
        }
    }

    @Override
    public void applySortMode(final SortMode sortMode) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // The list starts empty and is passed to session.transfer with the sort mode and
                // the current directory; whatever the list holds afterwards goes to the view
                // together with the returned text.
                final List<FileModel> entries = new ArrayList<>();
                final String error = session.transfer(sortMode, entries, session.getCurrentDirectory());
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.showItemList(entries, error);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void createDirectory(final String path) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // The text that session.getParent returns for the path is shown with showInfo as
                // it is, even when null.
                final String error = session.getParent(path);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.showInfo(error);
                        }
                    }
                });
            }
        });
    }

    /**
     * Stops at the first entry that cannot be removed and reports its name; retry removes it and
     * the entries after it again, any other answer reloads the folder.
     */
    @Override
    public void deleteEntries(final List<FileModel> entries) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Read once, so every entry is taken relative to the same folder.
                final String pwd = session.getCurrentDirectory();
                int failed = -1;
                // A non-empty text from resolveLink marks an entry as failed and ends the loop.
                // For example, with three entries where the second fails, failed is 1 and left
                // holds the second and third.
                for (int i = 0; i < entries.size() && failed < 0; i++) {
                    FileModel entry = entries.get(i);
                    if (!TextUtils.isEmpty(session.resolveLink(pwd, entry.getName(), entry.isDirectory()))) {
                        failed = i;
                    }
                }
                // Copied out of the subList, so the retry list does not depend on the caller's
                // list.
                final List<FileModel> left = failed < 0 ? new ArrayList<FileModel>()
                        : new ArrayList<>(entries.subList(failed, entries.size()));
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (view == null) {
                            return;
                        }
                        // The dialog is shown even when nothing failed, and then gets an empty
                        // name; a retry click runs deleteEntries on left, and any other click
                        // calls setLoading(true).
                        view.showDialog(pwd, left.isEmpty() ? "" : left.get(0).getName(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v.getId() == R.id.btnRetry) {
                                    deleteEntries(left);
                                } else {
                                    view.setLoading(true);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void renameFile(final String name, final String newName) {
        // Empty or unchanged names return at once, without queuing any session work.
        if (TextUtils.isEmpty(newName) || newName.equals(name)) {
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // session.joinPath gets the current folder and both names, and its returned text
                // is shown with showHint.
                final String error = session.joinPath(session.getCurrentDirectory(), name, newName);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.showHint(error);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setPermissions(final String name, final int permissions) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // session.rename gets the current folder, the name and the permission bits, and
                // its returned text is shown with showNotice.
                final String error = session.rename(session.getCurrentDirectory(), name, permissions);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.showNotice(error);
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean sendText(String text) {
        ActiveConnection activeConnection = getActiveConnection();
        // The terminal is looked up by the active connection's id cast to int; false means no
        // matching open terminal was found and nothing was written.
        TerminalSession terminal = activeConnection == null ? null
                : SessionManager.getInstance().getTerminalSession((int) activeConnection.getId());
        if (terminal == null) {
            return false;
        }
        terminal.write(text);
        return true;
    }

    @Override
    public long getConnectionId() {
        // The local pane reports 0 in place of its connection's id.
        return isLocal() ? 0L : connection.getId();
    }

    @Override
    public Connection getConnection() {
        return connection;
    }

    @Override
    public Connection getHostModel() {
        return connection;
    }

    /**
     * The first open terminal to the same address as this pane, or for the local pane to this
     * device.
     */
    @Override
    public ActiveConnection getActiveConnection() {
        for (ActiveConnection active : SessionManager.getInstance().getActiveConnections()) {
            // Active connections with a null URI are skipped; the first one whose URI equals this
            // connection's URI, in SessionManager's order, is returned.
            if (active.getUri() != null && active.getUri().equals(connection.getUri())) {
                return active;
            }
        }
        return null;
    }

    @Override
    public Connection getSelection() {
        return connection;
    }

    @Override
    public Connection getSelectedGroup() {
        return connection;
    }

    /**
     * Tells the view how a copy out of this pane's folder ended: failedName is the entry that
     * could not be copied, null when all were. Any answer to the error lists the folder again.
     */
    void reportTransfer(String path, String failedName) {
        // With no view attached, the outcome is dropped.
        if (view != null) {
            view.showConfirmDialog(path, failedName == null ? "" : failedName, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.setLoading(true);
                }
            });
        }
    }

    /**
     * Lists the shown folder again, after a copy into it.
     */
    void reload() {
        if (view != null) {
            view.setLoading(true);
        }
    }

    void close() {
        // Tasks already queued still run; new ones are refused.
        worker.shutdown();
    }
}
