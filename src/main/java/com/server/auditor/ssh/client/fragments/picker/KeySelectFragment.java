/*
 * Key picker whose FAB menu offers three ways to add a key: paste into the key editor, generate,
 * or import. Each path ends in an activity result. Codes 1105 and 123 reload the stored keys into
 * the list. Code 12 forwards a returned import intent to SshKeyManagerChangeActivity with action
 * import, which comes back as 123. Code 12 is also the storage permission request code, and a
 * grant starts the key search.
 */
package com.server.auditor.ssh.client.fragments.picker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.widget.BaseAdapter;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.IdentityKeyListAdapter;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.keymanager.KeyImportDialog;
import com.server.auditor.ssh.client.keymanager.SshKeyManagerChangeActivity;

import java.util.ArrayList;
import java.util.List;

public class KeySelectFragment extends SelectionFragment<Object> {

    private IdentityKeyListAdapter keyAdapter;

    @Override
    public int getTitleRes() {
        return R.string.select_key;
    }

    @Override
    protected BaseAdapter createAdapter() {
        keyAdapter = new IdentityKeyListAdapter(getActivity());
        // Starts from the inherited items field.
        keyAdapter.setItems(this.items);
        return keyAdapter;
    }

    @Override
    protected void setupFab() {
        super.setupFab();
        addMenuButton(R.string.paste_new_ssh_key, R.drawable.ic_floating_paste_key_accent, OpenNewKeyEditorListener.create(this));
        addMenuButton(R.string.generate_new_ssh_key, R.drawable.ic_floating_generate_key_accent, OpenKeyGeneratorListener.create(this));
        addMenuButton(R.string.import_key, R.drawable.ic_floating_import_key_accent, OpenKeyImportListener.create(this));
        // Shows the three-button menu instead of a single FAB.
        showMenu();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 123:
                case 1105: {
                    List<Object> keyModels = new ArrayList<>();
                    keyModels.addAll(AppComponent.getInstance().getSshKeyDBAdapter().getStorageKeysItemListView());
                    // If the adapter does not exist yet, the keys are handed to setItems instead.
                    if (keyAdapter != null) {
                        keyAdapter.setItems(keyModels);
                        keyAdapter.notifyDataSetChanged();
                    } else {
                        setItems(keyModels);
                    }
                    break;
                }
                case 12: {
                    // Reuses the returned intent, so whatever it carries reaches the import
                    // screen.
                    data.setClass(getActivity(), SshKeyManagerChangeActivity.class);
                    data.setAction("import");
                    startActivityForResult(data, 123);
                    break;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; a denial does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 12:
                    KeyImportDialog.searchSdCardForKeys(KeySelectFragment.this);
                    break;
            }
        }
    }
}
