/*
 * Performs file operations on the device's own storage through the FileSystemTransport interface,
 * with no connection behind it: start and stop do nothing and isRunning reports true. A mutable
 * currentPath, starting at the external storage root, is the shared state: resolvePath moves it,
 * and transfer, listDirectory and the delete, rename and permission methods resolve names against
 * it. Most operations return an empty string on success and a message on failure, while
 * getDirectorySize and downloadFile throw UnsupportedOperationException.
 */
package com.valmenex.terminal.transport.local;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.valmenex.terminal.transport.base.FileSystemTransport;
import com.valmenex.terminal.transport.base.TerminalLog;
import com.valmenex.terminal.transport.files.FileModel;
import com.valmenex.terminal.transport.files.FileUtils;
import com.valmenex.terminal.transport.model.SortMode;
import com.jcraft.jsch.SftpProgressMonitor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class LocalFileTransport extends FileSystemTransport {

    /**
     * Read once when the class is loaded; it seeds currentPath and is also what getProtocolName
     * returns.
     */
    private static final String storageRoot = Environment.getExternalStorageDirectory().getPath();
    /**
     * Receives a copy of the most recent sorted listing produced by transfer.
     */
    private List<FileModel> entries = new ArrayList<FileModel>();
    /**
     * Changed only by resolvePath, and only to a path that is a directory at that moment.
     */
    private String currentPath = storageRoot;


    @Override
    public void start() throws Exception { }

    @Override
    public boolean isRunning() {
        // There is no connection for local storage, so the transport counts as running from
        // construction on.
        return true;
    }

    @Override
    public void stop() throws Exception {
    }

    @Override
    public TerminalLog getLog() {
        // A fresh log object is built on each call, so nothing carries over between calls.
        return new TerminalLog();
    }

    @Override
    public String getProtocolName() {
        // Reports the external storage root path.
        return storageRoot;
    }

    @Override
    public long getDirectorySize(String dirPath, List<FileModel> entries) {
        // Not supported for local storage; any call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public String uploadFile(String dirPath, boolean dir, String path, SftpProgressMonitor monitor) {
        // An empty string means the copy succeeded; otherwise the IOException's message is
        // returned.
        String result = "";
        try {
            String dstPath = path;
            if (!dir) {
                String[] tokens = dirPath.split(File.separator);
                dstPath = path + File.separator + tokens[tokens.length - 1];
            }
            FileUtils.copyFile(new File(dirPath), new File(dstPath), monitor);
        } catch (IOException e) {
            e.printStackTrace();
            result = e.getMessage();
        }
        return result;
    }

    @Override
    public String downloadFile(String dirPath, final String fileName, boolean dir, String path, SftpProgressMonitor monitor) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String resolveLink(final String path, final String fileName, boolean onlyDir) {
        // Deletes currentPath/fileName; the path and onlyDir arguments take no part. File.delete
        // returns false for a non-empty directory, which yields the error message.
        String dstPath = String.format("%s/%s", currentPath, fileName);
        File file = new File(dstPath);
        return file.delete() ? "" : "Unable to delete file " + dstPath;
    }

    @Override
    public String joinPath(String path, String srcName, String dstName) {
        // Both names are resolved against currentPath; a false result from File.renameTo becomes a
        // message naming the source.
        String srcPath = String.format("%s/%s", currentPath, srcName);
        String dstPath = String.format("%s/%s", currentPath, dstName);
        return new File(srcPath).renameTo(new File(dstPath)) ? "" : "Unable to rename " + srcPath;
    }

    @Override
    @SuppressLint("NewApi")
    public String rename(String path, String fileName, int perms) {
        // Uses only the owner bits of an octal mode: 0644 gives read true (0644 & 0400), write
        // true (0644 & 0200) and execute false (0644 & 0100 is 0).
        String dstPath = String.format("%s/%s", currentPath, fileName);
        // Below API level 9 the permission setters are skipped, and the method still returns an
        // empty string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            File file = new File(dstPath);
            // only the owner permission bits are applied
            if (file.setExecutable((perms & 0100) != 0)) {
                Log.i("SftpSessionLocalChannel", "setExecutable");
            } else {
                Log.e("SftpSessionLocalChannel", "setExecutable");
            }

            if (file.setReadable((perms & 0400) != 0)) {
                Log.i("SftpSessionLocalChannel", "setReadable");
            } else {
                Log.e("SftpSessionLocalChannel", "setReadable");
            }

            if (file.setWritable((perms & 0200) != 0)) {
                Log.i("SftpSessionLocalChannel", "setWritable");
            } else {
                Log.e("SftpSessionLocalChannel", "setWritable");
            }
        }
        // Success is reported even when a setter fails; failures show up only in the log.
        return "";
    }

    @Override
    public String resolvePath(String subDirName) {
        // Returns the directory entered, or an empty string when the resolved path is not a
        // directory, in which case currentPath is left unchanged.
        if (subDirName.endsWith("..")) {
            // strip the last directory and the trailing ".." to go one level up
            String[] dirs = subDirName.split("/");
            String result = "/";
            if (dirs.length != 0) {
                // Keeps every segment except the last name and the trailing "..":
                // /sdcard/Download/.. splits into "", sdcard, Download, .., and the loop visits
                // indexes 0 and 1, giving /sdcard, while /sdcard/.. gives /.
                for (int i = 0; i < dirs.length - 2; i++) {
                    if (!TextUtils.isEmpty(dirs[i])) {
                        result += dirs[i];
                        // No slash follows the last kept segment, so the result has no trailing
                        // separator.
                        if (i != dirs.length - 3) {
                            result += "/";
                        }
                    }
                }
                subDirName = result;
            }
        } else if (subDirName.startsWith("//")) {
            // A doubled leading slash loses one character: //sdcard becomes /sdcard.
            subDirName = subDirName.substring(1);
        }
        File file = new File(subDirName);
        if (file.isDirectory())
            currentPath = subDirName;
        else
            subDirName = "";
        return subDirName;
    }

    @Override
    public String transfer(SortMode mode, List<FileModel> entries, String dirName) {
        // Lists currentPath, not dirName, into the caller's list without clearing it, so entries
        // already there are sorted together with the new ones.
        File path = new File(currentPath);
        if (path.isDirectory()) {
            File[] files = path.listFiles();
            // A null from listFiles, which signals an I/O error, is treated as an empty directory;
            // the sorting and copying still run.
            if (files != null) {
                for (File file : files) {
                    entries.add(FileUtils.fromFile(file));
                }
            }
            FileUtils.sortFiles(entries, currentPath, mode);
            this.entries.clear();
            this.entries.addAll(entries);
        }
        return "";
    }

    @Override
    public String getParent(String path) {
        File dir = new File(path);
        // mkdir creates one level only, so the parent must already exist; an existing path of any
        // kind counts as success.
        return (dir.exists() || dir.mkdir()) ? "" : "Unable to create folder " + path;
    }

    @Override
    public String getPwd() {
        return currentPath;
    }

    @Override
    public long getLocalSize(String pwd, List<FileModel> entries) {
        // Size and flattening are delegated to FileUtils, the same calls the SFTP transport makes.
        return FileUtils.totalSize(pwd, entries);
    }

    @Override
    public List<FileModel> searchFiles(String pwd, List<FileModel> entries) {
        return FileUtils.flattenDirectories(pwd, entries);
    }

    @Override
    public List<FileModel> listDirectory(String pwd, List<FileModel> entries) {
        // Expands directories depth-first into one flat list, with each directory placed before
        // its contents: docs holding sub, which holds b.txt, yields docs, docs/sub,
        // docs/sub/b.txt.
        List<FileModel> result = new ArrayList<FileModel>();
        for (FileModel entry : entries) {
            if (!entry.isDirectory()) {
                result.add(entry);
            } else {
                result.add(entry);
                List<FileModel> nestedEntries = new ArrayList<FileModel>();
                List<FileModel> nestedList = new ArrayList<FileModel>();
                // Directories are located under currentPath by their relative name, which is why
                // children get their parent's name as a prefix before recursing.
                File dir = new File(String.format("%s/%s", currentPath, entry.getName()));
                if (dir.listFiles() != null) {
                    for (File file : dir.listFiles()) {
                        nestedEntries.add(FileUtils.fromFile(file));
                    }
                    if (nestedEntries != null) {
                        for (FileModel nestedEntry : nestedEntries) {
                            if (!"".equals(nestedEntry.getName()) && !"src/main".equals(nestedEntry.getName())) {
                                nestedEntry.setName(String.format("%s/%s", entry.getName(), nestedEntry.getName()));
                                nestedList.add(nestedEntry);
                            }
                        }

                        // The recursion receives the prefixed children, so the next level lists
                        // currentPath/docs/sub.
                        result.addAll(listDirectory(pwd, nestedList));
                    }
                }
            }
        }
        return result;
    }
}
