/*
 * Keeps a known-hosts text file and the known-hosts database table in step. Import reads the file
 * into models and adds only those the database lacks; export writes every non-deleted database
 * entry back to the file, one line per entry. A static FileObserver, built when the class loads,
 * runs the import each time a writer closes the file after writing. Export itself writes that
 * file, so while watching is on an export triggers an import, which adds nothing for entries
 * already stored.
 */
package com.server.auditor.ssh.client.util;

import android.os.FileObserver;
import android.util.Base64;

import com.crashlytics.android.Crashlytics;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KnownHostsFileSync {
    private final static byte[] SPACE_BYTES = new byte[] {32};

    /**
     * Filled by the static block; falls back to an empty array if UTF-8 encoding were unavailable,
     * in which case lines would be written without separators.
     */
    private static byte[] NEWLINE_BYTES;

    private static FileObserver fileObserver;

    static {
        try {
            NEWLINE_BYTES = "\n".getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Crashlytics.logException(e);
            NEWLINE_BYTES = new byte[0];
        }

        // The observer watches the path resolved once at class load; a different file returned
        // later by AppComponent is not watched.
        fileObserver = new FileObserver(AppComponent.getInstance().getKnownHostsFile().getAbsolutePath(), FileObserver.CLOSE_WRITE) {
            @Override
            public void onEvent(int event, String s) {
                importKnownHostsFromFile();
            }
        };
    }

    public static void importKnownHostsFromFile() {
        List<KnownHostsDBModel> fileHosts = readKnownHostsFile();

        KnownHostsDBAdapter dbAdapter = AppComponent.getInstance().getKnownHostsDBAdapter();
        List<KnownHostsDBModel> databaseHosts = dbAdapter.getAllItems();
        for (KnownHostsDBModel model : fileHosts) {
            // Membership is decided by the model's equals method, so an entry already in the table
            // is not added a second time.
            if (!databaseHosts.contains(model)) {
                dbAdapter.add(model);
            }
        }
    }

    public static void exportKnownHostsToFile() {
        KnownHostsDBAdapter dbAdapter = AppComponent.getInstance().getKnownHostsDBAdapter();
        File file = AppComponent.getInstance().getKnownHostsFile();
        // Passing through a HashSet drops duplicates as defined by the model's equals and
        // hashCode; the order written to the file is not defined.
        Set<KnownHostsDBModel> hostsSet = new HashSet<>(dbAdapter.getItemListWhichNotDeleted());
        List<KnownHostsDBModel> models = new ArrayList<>(hostsSet);
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            for (KnownHostsDBModel model : models) {
                // A stored key must be exactly two whitespace-separated parts, such as a key type
                // and its base64 data; entries with any other part count are skipped.
                String[] keyParts = model.getPublicKey().split("\\s+");
                if (keyParts.length != 2) {
                    continue;
                }
                // The base64 data is decoded and re-encoded with NO_WRAP so each key goes out as
                // one unbroken line; the catch below covers the whole loop, so an exception here
                // stops the export at this entry.
                byte[] data = Base64.decode(keyParts[1], Base64.DEFAULT);
                stream.write(model.getHostname().getBytes("UTF-8"));
                stream.write(SPACE_BYTES);
                stream.write(keyParts[0].getBytes("UTF-8"));
                stream.write(SPACE_BYTES);
                stream.write(Base64.encode(data, Base64.NO_WRAP));
                stream.write(NEWLINE_BYTES);

            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Crashlytics.logException(e);
                }
            }
        }
    }

    public static void startWatching() {
        fileObserver.startWatching();
    }

    public static void stopWatching() {
        fileObserver.stopWatching();
    }

    /**
     * Parses lines of the form hostname, key type, key data separated by whitespace; a line like
     * "example ssh-rsa AAAA" yields hostname "example" and key "ssh-rsa AAAA". Fields past the
     * third are ignored. A missing or unreadable file is logged and yields an empty or partial
     * list.
     */
    private static List<KnownHostsDBModel> readKnownHostsFile() {
        File file = AppComponent.getInstance().getKnownHostsFile();
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        Set<KnownHostsDBModel> dbModelsSet = new HashSet<>();
        try {
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                String[] parsedString = line.split("\\s+");
                // Lines with fewer than three parts, including blank lines, are skipped; a line
                // with leading whitespace splits into an empty first part, which becomes the
                // hostname.
                if (parsedString.length > 2) {
                    if (parsedString[2] != null) {
                        dbModelsSet.add(
                                new KnownHostsDBModel(
                                        parsedString[0],
                                        parsedString[1].concat(" ").concat(parsedString[2])
                                )
                        );
                    }
                }
            }
            bufferedReader.close();
        } catch (IOException e) {
            Crashlytics.logException(e);
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    Crashlytics.logException(e);
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Crashlytics.logException(e);
                }
            }
        }
        // Returned as a list copied from the set, so no order from the file is kept.
        List<KnownHostsDBModel> models = new ArrayList<>(dbModelsSet.size());
        models.addAll(dbModelsSet);
        return models;
    }
}
