/*
 * Lets the user walk the device's external storage and pick a private key file. openDirectory
 * rebuilds both the files list and the adapter labels from listEntries, so a tapped row's position
 * indexes straight into files. Tapping a folder opens it. Tapping a file hands its path to
 * SshKeyFileLoader; on success the loaded key is returned with RESULT_OK and the screen closes.
 * Back climbs one folder at a time until the external storage root, then leaves.
 */
package com.server.auditor.ssh.client.keymanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browses the device storage for a private key file; the chosen key comes back under
 * "ssh_key_extra" for the key editor to import.
 */
public class SshKeyChooserActivity extends SshBaseFragmentActivity {

    /**
     * Entries of the open folder in the same order as the adapter's rows; a click position indexes
     * this list.
     */
    private final List<File> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathText;
    private File currentDir;

    /**
     * The folder's entries sorted by name, folders first, with its parent on top while there is
     * one.
     */
    static List<File> listEntries(File dir) {
        List<File> entries = new ArrayList<>();
        File[] children = dir.listFiles();
        // listFiles gives null for a folder that cannot be read; the list then holds only the
        // parent.
        if (children != null) {
            // Folders sort before files, then names compare ignoring case: for a folder named keys
            // and files b.txt and A.pem, the order is keys, A.pem, b.txt.
            Arrays.sort(children, (a, b) -> a.isDirectory() != b.isDirectory()
                    ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            entries.addAll(Arrays.asList(children));
        }
        // The file system root has no parent, so it gets no ".." row.
        if (dir.getParentFile() != null) {
            entries.add(0, dir.getParentFile());
        }
        return entries;
    }

    private void openDirectory(File dir) {
        currentDir = dir;
        pathText.setText(dir.getAbsolutePath());
        files.clear();
        files.addAll(listEntries(dir));
        adapter.clear();
        for (File file : files) {
            // Only the parent, placed first by listEntries, is shown as ".."; folders get a
            // trailing slash.
            adapter.add(file.equals(dir.getParentFile()) ? ".." : file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        adapter.notifyDataSetChanged();
    }

    private void chooseFile(File file) {
        try {
            SshKeyDBModel key = new SshKeyFileLoader().loadKey(file.getAbsolutePath());
            Intent result = new Intent();
            result.putExtra("ssh_key_extra", key);
            setResult(RESULT_OK, result);
            finish();
        } catch (Throwable e) {
            Toast.makeText(this, R.string.import_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssh_key_chooser_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.import_key));
        }
        pathText = (TextView) findViewById(R.id.current_path_text_view);
        ListView listView = (ListView) findViewById(R.id.files_list_view);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                if (file.isDirectory()) {
                    openDirectory(file);
                } else {
                    chooseFile(file);
                }
            }
        });
        openDirectory(Environment.getExternalStorageDirectory());
    }

    @Override
    public void onBackPressed() {
        // Stops climbing at the external storage root; from there back falls through to the
        // default and closes without a result.
        if (currentDir != null && !currentDir.equals(Environment.getExternalStorageDirectory())
                && currentDir.getParentFile() != null) {
            openDirectory(currentDir.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
