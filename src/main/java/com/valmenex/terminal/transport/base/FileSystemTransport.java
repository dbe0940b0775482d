/*
 * Declares the file operations a FileSystem-session transport must supply: listing, searching,
 * uploading and downloading with an SFTP progress monitor, path joining and resolution, renaming,
 * transfers and size totals.
 */
package com.valmenex.terminal.transport.base;

import com.valmenex.terminal.session2.types.SessionType;
import com.valmenex.terminal.transport.files.FileModel;
import com.valmenex.terminal.transport.model.SortMode;
import com.jcraft.jsch.SftpProgressMonitor;

import java.util.List;

public abstract class FileSystemTransport extends BaseTransport {
    protected FileSystemTransport() {
        super(SessionType.FileSystem);
    }

    public abstract String getProtocolName();

    /**
     * Several methods take a result list along with their input; what they put in it, and whether
     * they return that same list, is left to each subclass.
     */
    public abstract List<FileModel> listDirectory(String name, List<FileModel> result);

    public abstract List<FileModel> searchFiles(String pattern, List<FileModel> results);

    public abstract String downloadFile(String remote, String local, boolean resume, String name, SftpProgressMonitor monitor);

    public abstract String joinPath(String path, String fileName, String delimiter);

    public abstract String uploadFile(String path, boolean resume, String remote, SftpProgressMonitor monitor);

    public abstract String resolvePath(String path);

    public abstract String resolveLink(String parent, String name, boolean singleFile);

    public abstract String rename(String from, String to, int splittersCount);

    public abstract String transfer(SortMode type, List<FileModel> src, String dst);

    public abstract long getLocalSize(String name, List<FileModel> result);

    public abstract long getDirectorySize(String path, List<FileModel> result);

    public abstract String getPwd();

    public abstract String getParent(String path);

    /**
     * Final, so subclasses cannot change how the listener used by BaseTransport's notify methods
     * gets set.
     */
    public final void setListener(TransportListener listener) {
        this.listener = listener;
    }
}
