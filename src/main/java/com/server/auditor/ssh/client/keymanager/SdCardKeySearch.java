/*
 * Walks the whole external storage tree on a background thread and collects the absolute path of
 * every file that SshKeyExporter.loadIdentityFile accepts with the shared JSch instance. When the
 * walk finishes, the collected list is handed to the listener on the main thread. setListener
 * rejects null, and if it was never called before startSearch, the results reach no one.
 */
package com.server.auditor.ssh.client.keymanager;

import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.Nullable;

import com.jcraft.jsch.JSch;
import com.server.auditor.ssh.client.keymanager.cache.SshKeyExporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SdCardKeySearch {
    /**
     * Filled only by the background walk and read after it ends; this same list object is what the
     * listener receives.
     */
    private final List<String> foundPaths = new ArrayList<>();
    private final JSch jsch = new JSch();
    private SdSearchListener listener;

    SdCardKeySearch() {
    }

    void startSearch() {
        new SearchTask().execute();
    }

    void setListener(SdSearchListener listener) {
        if (listener == null) {
            throw new NullPointerException("IOnSDSearchFinished listener is null");
        }

        this.listener = listener;
    }

    private class SearchTask extends AsyncTask<Void, Void, Void> {
        private void searchDirectory(File root) {
            // listFiles returns null for unreadable directories or on I/O errors, and those are
            // skipped. Subdirectories are searched recursively, depth first, before the remaining
            // files of the current directory.
            File[] files = root.listFiles();
            if (files != null) {
                String foundFilePath;
                for (File file : files) {
                    if (file.isDirectory())
                        searchDirectory(file);
                    else {
                        if (SshKeyExporter.loadIdentityFile(jsch, file)) {
                            foundFilePath = file.getAbsolutePath();
                            foundPaths.add(foundFilePath);
                        }
                    }
                }
            }
        }

        @Override
        @Nullable
        protected Void doInBackground(Void... params) {
            File root = Environment.getExternalStorageDirectory().getAbsoluteFile();
            searchDirectory(root);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            notifyListener(aVoid);
        }

        /**
         * Runs on the main thread after doInBackground, so the list is complete when it is passed
         * on.
         */
        protected void notifyListener(Void result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onSearchFinished(foundPaths);
            }
        }
    }
}
