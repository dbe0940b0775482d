/*
 * Lists SSH identities and stored SSH keys together in one grid, identities first and keys after.
 * It routes taps, edits, deletion, export and import to the right handler by the item's type at
 * the selected adapter position. Selected ids from the grid are used directly as adapter positions
 * throughout. Export to file, share and SD-card import need storage permission. Request codes 10,
 * 11 and 12 connect each permission request to the action retried in onRequestPermissionsResult,
 * and selectedKey carries the key across that request. The list reloads on onStart and on
 * ListUpdatedEvent from the event bus, which the fragment is registered with between onStart and
 * onStop.
 */
package com.server.auditor.ssh.client.fragments.identity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.grid2.IdentityAdapter;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.fragments.containers.EmptyViewStrings;
import com.server.auditor.ssh.client.fragments.containers.ScreenGridFragment;
import com.server.auditor.ssh.client.fragments.sshkeys.SshKeyDeleter;
import com.server.auditor.ssh.client.keymanager.KeyImportDialog;
import com.server.auditor.ssh.client.keymanager.SshKeyGenActivity;
import com.server.auditor.ssh.client.keymanager.SshKeyInfo;
import com.server.auditor.ssh.client.keymanager.SshKeyManagerChangeActivity;
import com.server.auditor.ssh.client.keymanager.cache.SshKeyExporter;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.navigation.NavigationEvents;
import com.server.auditor.ssh.client.util.EventBusHolder;
import com.server.auditor.ssh.client.util.StoragePermissionUtils;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class IdentityListFragment extends ScreenGridFragment {

    /**
     * Handles removal of SSH keys. It stays null until setSshKeyDeleter is called, and in that
     * case key deletions are skipped.
     */
    private SshKeyDeleter selectionController;

    /**
     * Selected key in edit mode.
     */
    private SshKeyDBModel selectedKey;

    void showKeyImportDialog() {
        KeyImportDialog importDialog = new KeyImportDialog(getActivity(), this);
        // IdentityKeyCallback is given this fragment to act on the result of the import dialog's
        // search.
        importDialog.setSearchListener(IdentityKeyCallback.create(this));
        importDialog.showImportWayDialog();
    }

    /**
     * Entries of -1 mark identity slots and are skipped. Every other entry is an adapter position
     * of a key, removed with false as the second argument. The listener's onKeyDeleted is called
     * once after the loop, even if no keys were removed.
     */
    private void unselectItems(long[] keysIds) {
        if (selectionController != null && keysIds != null) {
            for (long key : keysIds) {
                if (key != -1) {
                    // getAdapter().getItem reads the current adapter, so keysIds must still match
                    // the positions on screen.
                    selectionController.deleteKey((SshKeyInfo) getAdapter().getItem((int) key), false);
                }
            }
            selectionController.getListener().onKeyDeleted();
        }
    }

    private void editKey(int keyId) {
        // keyId is a local database id, looked up here and also passed as an extra for the change
        // activity to use.
        SshKeyDBModel sshKeyDBModel = AppComponent.getInstance().getSshKeyDBAdapter().getItemByLocalId(keyId);
        Intent intent = new Intent(getActivity(), SshKeyManagerChangeActivity.class);
        intent.setAction("edit");
        intent.putExtra("ssh_key_extra", sshKeyDBModel);
        intent.putExtra("idOfKeyOfDataBase", keyId);
        startActivity(intent);
    }

    void importKey() {
        // Searches right away when permission is granted. Otherwise request code 12 makes
        // onRequestPermissionsResult run the search after a grant.
        if (StoragePermissionUtils.hasStoragePermission(getActivity())) {
            KeyImportDialog.searchSdCardForKeys(this);
        } else {
            StoragePermissionUtils.requestStoragePermission(this, 12);
        }
    }

    private void openKeyForItem(int position) {
        editKey(((SshKeyInfo) getAdapter().getItem(position)).getId());
    }

    void generateKey() {
        startActivity(new Intent(getActivity(), SshKeyGenActivity.class));
    }

    void createNewIdentity() {
        // Starting a selection on gridListener is how this screen opens creation of a new
        // identity.
        gridListener.onSelectionStart();
    }

    /**
     * Reloads the grid from the database, only while visible: identities first, then storage keys.
     * Because of this order, every identity position comes before every key position.
     */
    private void attachScrollPause() {
        if (isVisible()) {
            List<SshKeyInfo> sshKeys = AppComponent.getInstance().getSshKeyDBAdapter().getStorageKeysItemListView();
            final List<Object> adapterItems = new ArrayList<>();
            adapterItems.addAll(AppComponent.getInstance().getIdentityDBAdapter().getItemsForBaseAdapter());
            adapterItems.addAll(sshKeys);
            ((IdentityAdapter) getAdapter()).setItems(adapterItems);
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.ssh_identities;
    }

    /**
     * An Identity is passed by id to itemClickHandler.onItemRemoved. Any other item is assumed to
     * be an SshKeyInfo and opens the key editor.
     */
    @Override
    public void onPageSelected(int position) {
        if (getAdapter().getItem(position) instanceof Identity) {
            itemClickHandler.onItemRemoved((int) ((Identity) getAdapter().getItem(position)).getId());
        } else {
            openKeyForItem(position);
        }
    }

    @Override
    protected void configureEmptyStrings(EmptyViewStrings emptyStrings) {
        emptyStrings.setImageResPair(R.drawable.empty_keychain, R.drawable.empty_keychain);
        emptyStrings.setTitleResPair(R.string.empty_text_ssh_identities, R.string.empty_text_search);
        emptyStrings.setHintResPair(R.string.empty_hint_ssh_identities, R.string.empty_hint_ssh_identities);
    }

    public void setSshKeyDeleter(SshKeyDeleter listener) {
        this.selectionController = listener;
    }

    @Override
    protected String getScreenName() {
        // Returns a fixed key string naming this screen.
        return "identity_sort_type";
    }

    @Override
    protected void initFabViews() {
        super.initFabViews();
        // The third and fourth floating buttons, for generating and importing a key, use the
        // IdentityDeleteCallbackA and IdentityDeleteCallbackB listeners.
        addMenuButton(R.string.new_ssh_identity_menu_item, R.drawable.ic_floating_new_keychain_accent, NewIdentityAction.create(this));
        addMenuButton(R.string.paste_new_ssh_key, R.drawable.ic_floating_paste_key_accent, PasteKeyAction.create(this));
        addMenuButton(R.string.generate_new_ssh_key, R.drawable.ic_floating_generate_key_accent, IdentityDeleteCallbackA.create(this));
        addMenuButton(R.string.import_key, R.drawable.ic_floating_import_key_accent, IdentityDeleteCallbackB.create(this));
        showMenu();
    }

    @Override
    public int getActionMenuRes() {
        return R.menu.identities_menu;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Actions the base class handles take priority. Only the export actions fall through to
        // the code below.
        if (super.onActionItemClicked(mode, item)) {
            return true;
        }
        long[] ids = getSelectedIds();
        // The first selected item is assumed to be an SshKeyInfo. onPrepareActionMode shows the
        // individual-key menu group only when exactly one key is selected.
        SshKeyInfo sshKeyInfo = (SshKeyInfo) getAdapter().getItem((int) ids[0]);
        selectedKey = AppComponent.getInstance().getSshKeyDBAdapter().getItemByLocalId(sshKeyInfo.getId());
        switch (item.getItemId()) {
            case R.id.export_to_host:
                SshKeyExporter.startKeyExpActivity(getActivity(), selectedKey, sshKeyInfo.getId());
                break;
            case R.id.export_to_file:
                if (StoragePermissionUtils.hasStoragePermission(getActivity())) {
                    SshKeyExporter.exportKey(getActivity(), selectedKey);
                } else {
                    // Without permission, the export waits for onRequestPermissionsResult with
                    // code 10. selectedKey stays set for that.
                    StoragePermissionUtils.requestStoragePermission(this, 10);
                }
                break;
            case R.id.export_via_email:
                if (StoragePermissionUtils.hasStoragePermission(getActivity())) {
                    SshKeyExporter.shareKeyFiles(getActivity(), selectedKey);
                } else {
                    StoragePermissionUtils.requestStoragePermission(this, 11);
                }
                break;
            default:
                return false;
        }

        // Runs after an export is started or deferred. An unmatched menu item returns false before
        // this, leaving the selection and action mode open.
        clearSelection();
        mode.finish();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Only code 12 is handled. The returned intent is redirected to the key change activity
        // with an import action.
        switch (requestCode) {
            case 12:
                data.setClass(getActivity(), SshKeyManagerChangeActivity.class);
                data.setAction("import");
                startActivity(data);
                break;
        }
    }

    @Subscribe
    public void onNewItemEvent(NavigationEvents.HotkeyEvent event) {
        // A hotkey for a new item starts creation the same way the floating button does, and it
        // also posts the title text through a TitleHolder event.
        gridListener.onSelectionStart();
        EventBusHolder.getEventBus().post(new SshNavigationDrawerActivity.TitleHolder(getString(R.string.hotkey_new_identity_toast)));
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        super.onPrepareActionMode(mode, menu);

        long[] ids = getSelectedIds();
        // Edit is offered only for a single selection. For example, selecting one identity shows
        // edit but hides the key-specific group.
        if (ids.length == 1) {
            Object item = getAdapter().getItem((int) ids[0]);
            menu.findItem(R.id.edit).setVisible(true);
            menu.setGroupVisible(R.id.menu_group_individual, item instanceof SshKeyInfo);
        } else {
            menu.findItem(R.id.edit).setVisible(false);
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A denied or empty result skips every action. selectedKey is still cleared below in every
        // case.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 10:
                    SshKeyExporter.exportKey(getActivity(), selectedKey);
                    break;
                case 11:
                    SshKeyExporter.shareKeyFiles(getActivity(), selectedKey);
                    break;
                case 12:
                    KeyImportDialog.searchSdCardForKeys(this);
                    break;
            }
        }

        selectedKey = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is reloaded before the fragment registers for events, so the first update event
        // arrives after fresh data has been shown.
        attachScrollPause();
        EventBusHolder.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusHolder.getEventBus().unregister(this);
    }

    @Override
    public void editSelected() {
        long[] ids = getSelectedIds();
        // Editing needs exactly one selected item. A null or multiple selection does nothing.
        if (ids == null || ids.length != 1) {
            return;
        }
        Object item = getAdapter().getItem((int) ids[0]);
        if (item instanceof Identity) {
            // Identities go to itemClickHandler.onItemRemoved by id, which matches onPageSelected.
            // Keys open the key editor.
            itemClickHandler.onItemRemoved((int) ((Identity) item).getId());
        } else {
            editKey(((SshKeyInfo) getAdapter().getItem((int) ids[0])).getId());
        }
    }

    @Override
    public void deleteSelected() {
        long[] ids = getSelectedIds();
        // The selection is cleared first, but the ids were already copied and are still used as
        // positions into the unchanged adapter.
        clearSelection();
        if (ids != null) {
            // Two parallel arrays of the same length are built, with -1 marking slots that do not
            // apply. For selected positions [0, 2], where 0 is identity 7 and 2 is a key, this
            // gives identitiesIds [7, -1] and keysIds [-1, 2].
            long[] identitiesIds = new long[ids.length];
            long[] keysIds = new long[ids.length];
            for (int i = 0; i < ids.length; i++) {
                identitiesIds[i] = -1;
                keysIds[i] = -1;
                int id = (int) ids[i];
                if (getAdapter().getItem(id) instanceof Identity) {
                    identitiesIds[i] = ((Identity) getAdapter().getItem(id)).getId();
                } else {
                    keysIds[i] = id;
                }
            }
            unselectItems(keysIds);
            // The -1 entries in identitiesIds are passed on unchanged to onItemsRemoved.
            itemClickHandler.onItemsRemoved(identitiesIds);
        }
    }

    @Subscribe
    public void updateList(ListUpdatedEvent keyChanged) {
        // Reloading runs only while the fragment is visible, because of the check inside
        // attachScrollPause.
        attachScrollPause();
        // Registers only if the fragment is not already registered.
        if (!EventBusHolder.getEventBus().isRegistered(this)) {
            EventBusHolder.getEventBus().register(this);
        }
    }

    /**
     * Posting this event on the shared bus makes a registered instance reload its list.
     */
    public static class ListUpdatedEvent {
    }

}
