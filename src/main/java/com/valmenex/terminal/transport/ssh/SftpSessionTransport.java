/*
 * Performs remote file operations over SFTP through the FileSystemTransport interface by
 * delegating to an SftpTransport built from host, credential, proxy, jump-host and keep-alive
 * settings. Remote paths are formed by joining a directory and a name with a slash, and most
 * operations catch SftpException and return its message, with an empty string meaning success. The
 * client holds the remote working directory: resolvePath changes it and getPwd reads it back.
 * Before a download writes anything, the local target is checked against its directory by
 * canonical path, and listings can be expanded recursively into one flat list.
 */
package com.valmenex.terminal.transport.ssh;

import android.text.TextUtils;

import com.valmenex.terminal.transport.base.FileSystemTransport;
import com.valmenex.terminal.transport.base.TerminalLog;
import com.valmenex.terminal.transport.files.FileModel;
import com.valmenex.terminal.transport.files.FileUtils;
import com.valmenex.terminal.transport.model.SortMode;
import com.valmenex.terminal.transport.ssh.client.model.CompressionLevel;
import com.valmenex.terminal.transport.ssh.connection.SessionListener;
import com.valmenex.terminal.transport.ssh.session.UserPromptHandler;
import com.valmenex.terminal.transport.ssh.sftp.SftpTransport;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class SftpSessionTransport extends FileSystemTransport {

    /**
     * Created in the constructor; all remote work and connection state go through it.
     */
    private SftpTransport sshSession;

    private SessionListener sessionCallbacks = new SessionListener() {
        @Override
        public void onStarted() {
            notifyStarted();
        }

        @Override
        public void onError(Exception e) {
            notifyError(e);
        }

        @Override
        public void onStopped() {
            notifyStopped();
        }
    };

    public SftpSessionTransport(
        String host,
        int port,
        String username,
        String password,
        String privateKey,
        String publicKey,
        String passphrase,
        ProxySettings proxySettings,
        JumpHostChain jumpHostChain,
        UserPromptHandler promptHandler,
        int timeout,
        int serverAliveInterval,
        int serverAliveCountMax
    ) {
        sshSession = new SftpTransport(
            host, port, username,
            password, privateKey, publicKey,
            passphrase, proxySettings,
            jumpHostChain, timeout, serverAliveInterval, serverAliveCountMax
        );
        configureSession(promptHandler);
    }

    private void configureSession(UserPromptHandler promptHandler) {
        sshSession.setPromptHandler(promptHandler);
        sshSession.setSessionListener(sessionCallbacks);
    }

    /**
     * Adds up file sizes below dirPath recursively, and each visited directory adds 1 more: a
     * directory holding files of 10 and 20 bytes gives 31, and one that cannot be listed gives 1.
     */
    private long getRemoteDirectorySize(String dirPath) {
        long result = 1;
        List<ChannelSftp.LsEntry> files = null;
        try {
            files = sshSession.list(dirPath);
        } catch (SftpException e) {
            e.printStackTrace();
        }
        if (files != null) {
            for (ChannelSftp.LsEntry file : files) {
                String fn = String.format("%s/%s", dirPath, file.getFilename());
                if (file.getAttrs().isDir()) {
                    // Skipping . and .. keeps the recursion from revisiting the same directory or
                    // climbing to the parent without end.
                    if (!".".equals(file.getFilename()) && !"..".equals(file.getFilename())) {
                        result += getRemoteDirectorySize(fn);
                    }
                } else {
                    result += file.getAttrs().getSize();
                }
            }
        }
        return result;
    }

    // escapes backslashes and glob wildcards so the path is taken literally
    private String escapePath(String path) {
        String result = path;
        // Null or empty paths are returned unchanged.
        if (!TextUtils.isEmpty(path)) {
            // Backslashes are doubled first so that the ones added before ? and * are not doubled
            // again: a\b*c becomes a\\b\*c.
            result = path
                .replaceAll("\\\\", "\\\\\\\\")
                .replaceAll("\\?", "\\\\?")
                .replaceAll("\\*", "\\\\*");
        }
        return result;
    }

    private static boolean isInsideDirectory(File baseDir, File target) {
        try {
            String base = baseDir.getCanonicalPath();
            // The separator appended to the base keeps a sibling such as /data/dlx from matching
            // /data/dl; a target equal to the base also fails the check.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public String getProtocolName() {
        String result = null;
        try {
            // Returns the client's openDirectSession result, or null when it throws.
            result = sshSession.openDirectSession();
        } catch (SftpException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public long getDirectorySize(String dirPath, List<FileModel> entries) {
        long result = 0;
        for (FileModel entry : entries) {
            if (entry.isDirectory()) {
                // Files use the size already stored in the entry; directories are measured on the
                // server, each including the extra 1 counted by getRemoteDirectorySize.
                result += getRemoteDirectorySize(String.format("%s/%s", dirPath, entry.getName()));
            } else {
                result += entry.getSize();
            }
        }
        return result;
    }

    @Override
    public String uploadFile(String dirPath, boolean dir, String path, SftpProgressMonitor monitor) {
        String result = "";
        try {
            sshSession.upload(dirPath, dir, path, monitor);
        } catch (SftpException e) {
            e.printStackTrace();
            // An exception without a message is replaced by a text that names the source path.
            result = TextUtils.isEmpty(e.getMessage()) ?
                    "Unable transfer file with name " + dirPath + ". Please check filename." :
                    e.getMessage();
        }
        return result;
    }

    @Override
    public String downloadFile(String dirPath, final String fileName, boolean dir, String path, SftpProgressMonitor monitor) {
        String result = "";
        // The containment check runs before either branch, so a fileName such as ../x that
        // resolves outside path is refused before any remote call.
        File localTarget = new File(String.format("%s/%s", path, fileName));
        if (!isInsideDirectory(new File(path), localTarget)) {
            return "Unable transfer file with name " + fileName + ". Please check filename.";
        }
        try {
            if (!dir) {
                sshSession.download(String.format("%s/%s", dirPath, fileName)
                        , String.format("%s/%s", path, fileName),
                        monitor);
            } else {
                // For a directory, only the local folder is created here and its contents are not
                // fetched. mkdir makes one level, and a folder that already exists passes the
                // exists check.
                File newDir = localTarget;
                newDir.mkdir();
                if (!newDir.exists()) {
                    return "Unable create dir with name " + fileName;
                }
            }
        } catch (SftpException e) {
            e.printStackTrace();
            result = TextUtils.isEmpty(e.getMessage()) ?
                    "Unable transfer file with name " + fileName + ". Please check filename." :
                    e.getMessage();
        }
        return result;
    }

    @Override
    public String resolveLink(final String path, final String fileName, boolean onlyDir) {
        String result = "";
        try {
            // Deletes path/fileName on the server; onlyDir is passed to the client unchanged.
            sshSession.delete(String.format("%s/%s", path, fileName), onlyDir);
        } catch (SftpException e) {
            e.printStackTrace();
            result = e.getMessage();
        }
        return result;
    }

    @Override
    public String joinPath(String path, String srcName, String dstName) {
        String result = "";
        try {
            // Renames srcName to dstName inside the same remote directory.
            sshSession.rename(String.format("%s/%s", path, srcName), String.format("%s/%s", path, dstName));
        } catch (SftpException e) {
            e.printStackTrace();
            result = e.getMessage();
        }
        return result;
    }

    @Override
    public String rename(String path, String fileName, int perms) {
        String result = "";
        try {
            // Sends perms to the client as the mode for path/fileName on the server.
            sshSession.changeMode(String.format("%s/%s", path, fileName), perms);
        } catch (SftpException e) {
            e.printStackTrace();
            result = e.getMessage();
        }
        return result;
    }

    @Override
    public String getParent(String path) {
        String result = "";
        try {
            // Creates the remote directory path; the server's error message is returned if the
            // call fails.
            sshSession.makeDirectory(path);
        } catch (SftpException e) {
            e.printStackTrace();
            result = e.getMessage();
        }
        return result;
    }

    @Override
    public String resolvePath(String path) {
        String result = "";
        try {
            // The path is escaped before the directory change, and the result is the same client
            // value getPwd returns, read after the change.
            sshSession.changeDirectory(escapePath(path));
            result = sshSession.createConfig();
        } catch (SftpException e) {
            // an empty result signals that the directory could not be entered
        }
        return result;
    }

    @Override
    public String transfer(SortMode mode, List<FileModel> entries, String pwd) {
        String result;
        try {
            // Appends to the caller's list without clearing it and then sorts the whole list; pwd
            // is escaped for the listing only, and sorting receives it unescaped.
            FileModel.appendLsEntries(sshSession.list(escapePath(pwd)), entries);
            FileUtils.sortFiles(entries, pwd, mode);
            result = "";
        } catch (SftpException e) {
            e.printStackTrace();
            result = e.getMessage();
        }
        return result;
    }

    @Override
    public String getPwd() {
        String result = null;
        try {
            // Null when the client throws, whereas resolvePath returns an empty string on failure.
            result = sshSession.createConfig();
        } catch (SftpException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public long getLocalSize(String pwd, List<FileModel> entries) {
        return FileUtils.totalSize(pwd, entries);
    }

    @Override
    public List<FileModel> searchFiles(String pwd, List<FileModel> entries) {
        return FileUtils.flattenDirectories(pwd, entries);
    }

    @Override
    public List<FileModel> listDirectory(String pwd, List<FileModel> entries) {
        // Expands directories depth-first like the local transport but lists each one on the
        // server under pwd; children get their parent's relative name as a prefix before
        // recursing, so docs/sub is listed as pwd/docs/sub.
        List<FileModel> result = new ArrayList<FileModel>();
        for (FileModel entry : entries) {
            if (!entry.isDirectory()) {
                result.add(entry);
            } else {
                result.add(entry);
                List<FileModel> nestedEntries = new ArrayList<FileModel>();
                List<FileModel> nestedList = new ArrayList<FileModel>();
                try {
                    FileModel.appendLsEntries(sshSession.list(String.format("%s/%s", pwd, entry.getName())), nestedEntries);
                } catch (SftpException e) {
                    e.printStackTrace();
                }
                if (nestedEntries != null) {
                    for (FileModel nestedEntry : nestedEntries) {
                        // Dropping . and .. prevents endless recursion into the same or the parent
                        // directory.
                        if (!".".equals(nestedEntry.getName()) && !"..".equals(nestedEntry.getName())) {
                            nestedEntry.setName(String.format("%s/%s", entry.getName(), nestedEntry.getName()));
                            nestedList.add(nestedEntry);
                        }
                    }

                    result.addAll(listDirectory(pwd, nestedList));
                }
            }
        }
        return result;
    }

    @Override
    public void start() throws Exception {
        sshSession.connect();
    }

    public void setKnownHostsFile(File knownHostsFile) {
        sshSession.setKnownHostsFile(knownHostsFile);
    }

    /**
     * Passes the compression level straight to the client.
     */
    public void configure(CompressionLevel level) {
        sshSession.setCompressionLevel(level);
    }

    @Override
    public void stop() throws Exception {
        sshSession.disconnect();
    }

    @Override
    public boolean isRunning() {
        return sshSession.isSessionConnected();
    }

    @Override
    public TerminalLog getLog() {
        return sshSession.getStatistics();
    }

}
