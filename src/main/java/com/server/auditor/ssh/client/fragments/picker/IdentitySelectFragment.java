/*
 * Identity picker built on the key picker. It keeps the inherited list and adapter but replaces
 * the key FAB menu with a single button that opens the identity editor. It subscribes to the event
 * bus from onCreate to onDestroy, so an IdentityCreatedEvent posted while the editor covers it
 * still replaces the list with every identity in the database.
 */
package com.server.auditor.ssh.client.fragments.picker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.github.clans.fab.FloatingActionButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.fragments.identity.IdentityCreatedEvent;
import com.server.auditor.ssh.client.fragments.identity.IdentityEditFragment;
import com.server.auditor.ssh.client.util.EventBusHolder;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class IdentitySelectFragment extends KeySelectFragment {

    @Override
    public int getTitleRes() {
        return R.string.select_identity;
    }

    @Override
    protected void setupFab() {
        super.setupFab();

        // Runs after the superclass has added its key buttons and called showMenu, so this reset
        // of the inherited menu state applies to whatever that setup left.
        reloadIdentities();
        showFab();

        FloatingActionButton fab = getFab();
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IdentityEditFragment identityEditFragment = new IdentityEditFragment();
                    // replace with addToBackStack keeps this fragment instance alive, so it stays
                    // registered and receives the creation event.
                    getFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, identityEditFragment)
                            .addToBackStack(null)
                            .commit();
                }
            });
        }
    }

    protected void reloadIdentities() {
        if (fabMenu != null && !fabMenu.isOpened()) {
            fabMenu.close(false);
        }
        menuShown = false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here rather than while visible, so events still arrive while the editor
        // covers this fragment.
        EventBusHolder.getEventBus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBusHolder.getEventBus().unregister(this);
    }

    @Subscribe
    public void onSshIdentityCreated(IdentityCreatedEvent identityEditedEvent) {
        // Copied into a List<Object> because the inherited item list is typed Object. The whole
        // identity list is reloaded, not just the new entry.
        List<Object> identityModels = new ArrayList<>();

        identityModels.addAll(AppComponent.getInstance().getIdentityDBAdapter().getItemsForBaseAdapter());

        setItems(identityModels);
    }
}
