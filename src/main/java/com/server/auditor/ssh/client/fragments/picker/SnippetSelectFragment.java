/*
 * Snippet picker whose adapter is filled from the inherited items and whose single FAB opens the
 * snippet editor in the content frame. The fragment listens on the event bus from onCreate to
 * onDestroy. Each SnippetSelectedEvent reloads every snippet from the database into the list, even
 * while the editor covers this fragment.
 */
package com.server.auditor.ssh.client.fragments.picker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.BaseAdapter;

import com.github.clans.fab.FloatingActionButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.SnippetListAdapter;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.fragments.snippets.SnippetEditFragment;
import com.server.auditor.ssh.client.fragments.snippets.SnippetSelectedEvent;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.util.EventBusHolder;

import org.greenrobot.eventbus.Subscribe;

public class SnippetSelectFragment extends SelectionFragment<SnippetItem> {

    @Override
    public int getTitleRes() {
        return R.string.select_snippet;
    }

    @Override
    protected BaseAdapter createAdapter() {
        SnippetListAdapter adapter = new SnippetListAdapter(getActivity());
        // Takes the items present when the adapter is created; later changes arrive through
        // setItems.
        adapter.setItems(items);
        return adapter;
    }

    @Override
    protected void setupFab() {
        super.setupFab();

        showFab();

        FloatingActionButton fab = getFab();
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SnippetEditFragment snippetEditFragment = new SnippetEditFragment();
                    // The back stack entry keeps this fragment alive and registered while the
                    // editor is shown.
                    getFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, snippetEditFragment)
                            .addToBackStack(null)
                            .commit();
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered for the fragment's whole lifetime, not only while it is visible.
        EventBusHolder.getEventBus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBusHolder.getEventBus().unregister(this);
    }

    @Subscribe
    public void onSnippetCreated(SnippetSelectedEvent snippetSelectedEvent) {
        // Reloads all snippets, not only the one the event concerns.
        setItems(AppComponent.getInstance().getSnippetDBAdapter().getAllSnippetItems());
    }
}
