/*
 * Holds one directory-listing entry, built from a JSch SFTP ls entry and its attributes or from
 * explicit values, plus an ls -l style long name. getColumn splits that long name once into
 * non-empty tokens and serves the permission string, the link/owner/group text, the size and the
 * date as display columns, caching each on first use. compareTo orders entries by name for
 * Collections.sort.
 */
package com.valmenex.terminal.transport.files;

import android.text.TextUtils;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;

import java.util.List;

public class FileModel implements Comparable<Object> {
    private String name;
    private String longName;
    private long size;
    private boolean directory;
    private int permissions;
    private String ownerInfo;
    private String dateText;
    /**
     * Non-empty long-name tokens packed at the front, with unused trailing slots left null.
     * getColumn fills this lazily, so it must run before buildDateText or buildOwnerInfo.
     */
    private String[] parts;
    private boolean link;

    public FileModel(String name, String longName, long size, boolean directory, int permissions, boolean link) {
        this.name = name;
        this.longName = longName;
        this.size = size;
        this.directory = directory;
        this.permissions = permissions;
        this.link = link;
    }

    public FileModel(String name, String longName, long size, boolean directory, int permissions) {
        this(name, longName, size, directory, permissions, false);
    }

    public static FileModel fromLsEntry(ChannelSftp.LsEntry entry) {
        return new FileModel(entry.getFilename(), entry.getLongname(), entry.getAttrs());
    }

    public FileModel(String name, String longName, SftpATTRS attrs) {
        // attrs must be non-null; the size, directory, permission and link flags are all copied
        // from it.
        this(name, longName, attrs.getSize(), attrs.isDir(), attrs.getPermissions(), attrs.isLink());
    }

    /**
     * Appends the converted entries in order to the given list and returns that same list.
     */
    public static List<FileModel> appendLsEntries(List<ChannelSftp.LsEntry> entryList, List<FileModel> fileModels) {
        for (ChannelSftp.LsEntry entry : entryList) {
            fileModels.add(fromLsEntry(entry));
        }
        return fileModels;
    }

    private String buildDateText() {
        if (dateText == null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(parts[5]).append(" ").append(parts[6]).append(" ").append(parts[7]);
            dateText = stringBuilder.toString();
        }
        return dateText;
    }

    private String buildOwnerInfo() {
        if (ownerInfo == null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(parts[1]).append(" ").append(parts[2]).append(" ").append(parts[3]);
            ownerInfo = stringBuilder.toString();
        }
        return ownerInfo;
    }

    public String getName() {
        return name;
    }

    public String getColumn(int column) {
        String result = "";
        // Any exception, such as a null long name or an index past the end of the split array, is
        // swallowed and the column comes back empty.
        try {
            if (parts == null) {
                // Runs of spaces split into empty strings, which are skipped; 'drwx 3  -  -   4096
                // ...' keeps drwx, 3, -, -, 4096 and then the date tokens.
                String[] unparsedParts = longName.split("\\ ");
                parts = new String[unparsedParts.length];
                int i = 0;
                for (String part : unparsedParts) {
                    if (!TextUtils.isEmpty(part)) {
                        parts[i] = part;
                        i++;
                    }
                }
            }

            switch (column) {
                case 0: {
                    result = parts[0];
                    break;
                }
                case 1: {
                    result = buildOwnerInfo();
                    break;
                }
                case 2: {
                    result = parts[4];
                    break;
                }
                case 3: {
                    result = buildDateText();
                    break;
                }
                default: {
                    result = "";
                }
            }
        } catch (Exception ignore) {
        }

        return result;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPermissions() {
        return permissions;
    }

    public boolean isLink() {
        return link;
    }

    @Override
    public int compareTo(Object another) {
        // Non-FileModel arguments raise ClassCastException. Names compare with String.compareTo,
        // so uppercase names sort before lowercase ones.
        if (!(another instanceof FileModel)) {
            throw new ClassCastException("a decendent of FileModel " +
                    "must be given.");
        }
        return name.compareTo(((FileModel) another).getName());
    }

    public long getSize() {
        return size;
    }

    public boolean isDirectory() {
        return directory;
    }
}
