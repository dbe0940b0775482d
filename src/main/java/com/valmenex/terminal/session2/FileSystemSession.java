/*
 * Exposes the file operations of a FileSystemTransport as a file-system session. Each public
 * method passes its arguments straight to one transport call and returns that call's result
 * unchanged. The constructor attaches a listener that relays the transport's started, error and
 * stopped events to the session's notify methods, so lifecycle events and file calls share the one
 * transport object.
 */
package com.valmenex.terminal.session2;

import com.valmenex.terminal.session2.base.SessionBase;
import com.valmenex.terminal.session2.types.SessionType;
import com.valmenex.terminal.transport.model.SortMode;
import com.valmenex.terminal.transport.base.BaseTransport;
import com.valmenex.terminal.transport.base.FileSystemTransport;
import com.valmenex.terminal.transport.files.FileModel;
import com.jcraft.jsch.SftpProgressMonitor;

import java.util.List;

public final class FileSystemSession extends SessionBase<FileSystemTransport> {
    private BaseTransport.TransportListener listener = new BaseTransport.TransportListener() {
        @Override
        public void onStarted() {
            FileSystemSession.this.notifyStarted();
        }

        @Override
        public void onError(Exception error) {
            FileSystemSession.this.notifyError(error);
        }

        @Override
        public void onStopped() {
            FileSystemSession.this.notifyStopped();
        }
    };

    public FileSystemSession(FileSystemTransport transport) {
        super(SessionType.FileSystem, transport);
        this.transport = transport;
        this.transport.setListener(listener);
    }

    /**
     * Returns the transport's getLocalSize result for the path and list; nothing is counted here.
     */
    public long countEntries(String s, List<FileModel> fileModels) {
        return transport.getLocalSize(s, fileModels);
    }

    /**
     * Hands the sort mode, file list and path to the transport's transfer and returns its string
     * as given.
     */
    public String transfer(SortMode sortMode, List<FileModel> loadFilesTask, String path) {
        return transport.transfer(sortMode, loadFilesTask, path);
    }

    public String resolvePath(String file) {
        return transport.resolvePath(file);
    }

    public String rename(String remoteName, String newRemoteName, int flag) {
        return transport.rename(remoteName, newRemoteName, flag);
    }

    public String joinPath(String parent, String path, String newPath) {
        return transport.joinPath(parent, path, newPath);
    }

    public String resolveLink(String path, String linkPath, boolean confirmed) {
        return transport.resolveLink(path, linkPath, confirmed);
    }

    public String downloadFile(String src, String dest, boolean overwrite, String binary, SftpProgressMonitor monitor) {
        return transport.downloadFile(src, dest, overwrite, binary, monitor);
    }

    public String uploadFile(String src, boolean overwrite, String dest, SftpProgressMonitor monitor) {
        return transport.uploadFile(src, overwrite, dest, monitor);
    }

    @Override
    protected void onStarted() {
    }

    private long progress;

    public void setProgress(long progress) {
        this.progress = progress;
    }

    @Override
    protected void onError(Exception e) {
        notifyError(e);
    }

    /**
     * The size comes from the transport's getDirectorySize for the given panel path and file list.
     */
    public long getDirectorySize(String activePanelPath, List<FileModel> loadFilesTask) {
       return transport.getDirectorySize(activePanelPath, loadFilesTask);
    }

    public String getParent(String activePanelPath) {
        return transport.getParent(activePanelPath);
    }

    @Override
    protected void onStopped() {
    }

    /**
     * Reads the transport's working directory through getPwd.
     */
    public String getCurrentDirectory() {
        return transport.getPwd();
    }

    /**
     * Goes through the transport's listDirectory, and the collector is passed along as is.
     */
    public List<FileModel> listFiles(String dir, List<FileModel> collector) {
        return transport.listDirectory(dir, collector);
    }

    /**
     * Returns the transport's protocol name, not a path looked up here.
     */
    public String getHomeDirectory() {
        return transport.getProtocolName();
    }

    /**
     * Delegates to the transport's searchFiles, so this method and listFiles reach different
     * transport methods.
     */
    public List<FileModel> listDirectory(String path, List<FileModel> collector) {
        return transport.searchFiles(path, collector);
    }
}
