package com.server.auditor.ssh.client.interfaces;

import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.valmenex.terminal.transport.files.FileModel;
import com.valmenex.terminal.transport.model.SortMode;

import java.util.List;

/**
 * The file system shown in one SFTP pane, remote or local, for the host selected there. Results
 * come back through the attached view.
 */
public interface GroupSelection {
    /**
     * Results of the calls below arrive through this view, so it has to be attached first.
     */
    void attachView(CloudImportView view);

    /**
     * Goes to the home folder; the view gets its path.
     */
    void connect();

    /**
     * The view gets the current path again.
     */
    void reloadDirectory();

    void navigateTo(String path);

    void resetNavigation();

    /**
     * Lists the current folder in this order; the view gets the entries.
     */
    void applySortMode(SortMode sortMode);

    void createDirectory(String path);

    /**
     * The entries are deleted from the file system shown in this pane.
     */
    void deleteEntries(List<FileModel> entries);

    void renameFile(String name, String newName);

    void setPermissions(String name, int permissions);

    /**
     * Types the text into the terminal of this host; false when there is none.
     */
    boolean sendText(String text);

    /**
     * 0 for the local file system.
     */
    long getConnectionId();

    Connection getConnection();

    Connection getHostModel();

    /**
     * The open terminal connection to this pane's host, or null.
     */
    ActiveConnection getActiveConnection();

    /**
     * The host selected in this pane.
     */
    Connection getSelection();

    Connection getSelectedGroup();
}
