/*
 * Helpers for file lists. They turn local java.io.File objects into FileModel entries with a
 * synthetic ls -l style long name and total up byte sizes, walking local folders recursively. They
 * also copy one local file while reporting to a JSch SftpProgressMonitor and reorder a listing in
 * place. copyFile only creates the target folder for a directory entry, and flattenDirectories
 * lists each folder before its contents, so a list processed in order gets its folders made before
 * their files are copied.
 */
package com.valmenex.terminal.transport.files;

import android.annotation.SuppressLint;
import android.os.Build;

import com.valmenex.terminal.transport.model.SortMode;
import com.jcraft.jsch.SftpProgressMonitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FileUtils {

    /**
     * Sums file lengths below path on the local disk, recursing into subfolders; a path that
     * cannot be listed yields null and adds 0.
     */
    private static long sizeOfDirectory(String path) {
        final File file = new File(path);
        File[] files = file.listFiles();
        long size = 0;
        if(files != null) {
            for (File child : files) {
                if (child.isDirectory()) {
                    size += sizeOfDirectory(child.getAbsolutePath());
                } else {
                    size += child.length();
                }
            }
        }
        return size;
    }

    /**
     * Directory entries are measured on the local disk under path/name, while plain entries use
     * the size already stored in the model.
     */
    public static long totalSize(String path, List<FileModel> files) {
        long result = 0;
        for (FileModel file : files) {
            if(file.isDirectory()) {
                result += sizeOfDirectory(String.format("%s/%s", path, file.getName()));
            } else {
                result += file.getSize();
            }
        }
        return result;
    }

    @SuppressLint("NewApi")
    public static FileModel fromFile(File file) {
        final String NO = "-";
        final StringBuilder sb = new StringBuilder();

        // Only owner bits are set: readable, writable and executable add octal 400, 200 and 100,
        // so a readable and writable file gets 0600 (384).
        int permissions = 0;

        if (file.isDirectory())
            sb.append('d');
        else
            sb.append('-');

        if (file.canRead()) {
            sb.append('r');
            permissions += 0400;
        } else
            sb.append('-');

        if (file.canWrite()) {
            sb.append('w');
            permissions += 0200;
        } else
            sb.append('-');

        // canExecute needs API level 9, so older devices always show '-' here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && file.canExecute()) {
            sb.append('x');
            permissions += 0100;
        } else
            sb.append('-');

        // The link-count slot holds the number of children for a directory (0 if it can't be
        // listed) and 1 for a file.
        if (file.isDirectory()) {
            sb.append(" ");

            if (file.listFiles() != null) {
                sb.append(file.listFiles().length);
            } else {
                sb.append(0);
            }

            sb.append(" ");
        } else {
            sb.append(" ");
            sb.append(1);
            sb.append(" ");
        }

        // Owner and group are unknown locally, so '-' fills both. That keeps the size as the fifth
        // token and the date as the last three tokens, which is the layout FileModel.getColumn
        // reads.
        sb.append(" ").append(NO).append(" ").append(" ").append(NO).append(" ").append("  ").append(file.length()).append("  ");

        Date time = new Date(file.lastModified());
        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd yyyy");
        sb.append(formatter.format(time));

        return new FileModel(file.getName(), sb.toString(), file.length(), file.isDirectory(), permissions);
    }

    public static void copyFile(File from, File to, SftpProgressMonitor monitor) throws IOException {
        // A directory's contents are not copied: only the target folder is created with mkdir, so
        // its parent must already exist.
        if (!from.isDirectory()) {
            InputStream in = new FileInputStream(from);

            monitor.init(0, from.getAbsolutePath(), to.getAbsolutePath(), from.length());

            OutputStream out = new FileOutputStream(to);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
                // A false return from the monitor stops the copy early; the streams are still
                // closed and end() is still called.
                if (!monitor.count(len)) {
                    break;
                }
            }
            in.close();
            out.close();

            monitor.end();
        } else {
            if (!to.exists()) {
                to.mkdir();
            }
        }
    }

    public static void sortFiles(List<FileModel> files, String pwd, SortMode sortMode) {

        List<FileModel> directories = new ArrayList<FileModel>();
        List<FileModel> links = new ArrayList<FileModel>();
        List<FileModel> norms = new ArrayList<FileModel>();
        List<FileModel> hidden = new ArrayList<FileModel>();
        FileModel currentDir = null;
        FileModel parentDir = null;

        // Dot-names go to hidden as well as to their type group, and . and .. are remembered for
        // removal later. An entry flagged both directory and link counts as a directory.
        for (FileModel file : files) {
            if (file.getName().startsWith(".")) hidden.add(file);
            if (file.getName().equals(".")) currentDir = file;
            if (file.getName().equals("..")) parentDir = file;
            if (file.isDirectory()) directories.add(file);
            else if(file.isLink()) links.add(file);
            else norms.add(file);
        }

        // The caller's list is cleared and refilled, so the sort works in place.
        files.clear();

        switch (sortMode) {
            case Abc_hide:
            case Abc_show: {
                Collections.sort(directories);
                Collections.sort(links);
                Collections.sort(norms);
                files.addAll(directories);
                files.addAll(links);
                files.addAll(norms);
                break;
            }
            case Size_hide:
            case Size_show: {
                // largest files first
                Collections.sort(norms, new Comparator<FileModel>() {
                    public int compareBySize(FileModel one, FileModel two) {
                        // signum keeps a large long difference from being truncated by the int
                        // cast. For sizes 5000 and 10 the difference is 4990, signum gives 1 and
                        // negation gives -1, so 5000 comes first.
                        return (int) -Math.signum(one.getSize() - two.getSize());
                    }

                    @Override
                    public int compare(FileModel one, FileModel two) {
                        return compareBySize(one, two);
                    }

                });

                Collections.sort(directories);
                Collections.sort(links);
                files.addAll(directories);
                files.addAll(links);
                files.addAll(norms);
                break;
            }
        }

        // . and .. are dropped in every mode; .. is put back at the top below.
        files.remove(currentDir);
        files.remove(parentDir);

        switch (sortMode) {
            case Abc_hide:
            case Size_hide: {
                files.removeAll(hidden);
                break;
            }
        }

        // Outside the root, .. always leads the list: the listed entry if there was one, otherwise
        // a synthetic directory entry with an empty long name.
        if (!pwd.equals("/")) {
            files.add(0, parentDir != null ? parentDir : new FileModel("..", "", 0, true, 0));
        }
    }

    public static List<FileModel> flattenDirectories(String localPwd, List<FileModel> lsModel) {
        List<FileModel> result = new ArrayList<FileModel>();
        for(FileModel file: lsModel) {
            if(!file.isDirectory()) {
                result.add(file);
            } else {
                result.add(file);
                List<FileModel> fileModels = new ArrayList<FileModel>();
                List<FileModel> allModels = new ArrayList<FileModel>();
                // Children are read from the local disk under localPwd and named relative to it,
                // so folder a holding b.txt gives a, a/b.txt. The recursion keeps the same
                // localPwd so deeper paths keep building.
                File folder = new File(String.format("%s/%s", localPwd, file.getName()));
                if(folder.listFiles() != null) {
                    for (File f : folder.listFiles()) {
                        fileModels.add(fromFile(f));
                    }
                    for (FileModel fileModel: fileModels) {
                        if(".".equals(fileModel.getName()) ||
                                "..".equals(fileModel.getName())) continue;
                        fileModel.setName(String.format("%s/%s", file.getName(), fileModel.getName()));
                        allModels.add(fileModel);
                    }
                    result.addAll(flattenDirectories(localPwd, allModels));
                }
            }
        }
        return result;
    }

}
