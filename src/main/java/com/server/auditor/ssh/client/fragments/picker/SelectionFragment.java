/*
 * Gives pickers shared behaviour: an item list, a list view, a panel for extra buttons, and a way
 * to show and dismiss the picker. show replaces the content frame and adds the change to the back
 * stack. A tap on an item passes it to the listener, and dismiss then pops that entry. Subclasses
 * supply the adapter through createAdapter and their buttons through setupFab, which runs only
 * after the view exists.
 */
package com.server.auditor.ssh.client.fragments.picker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.containers.FloatingActionFragment;
import com.server.auditor.ssh.client.interfaces.Countable;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker shown in the content frame over the editor that opened it: a tap on an item hands it to
 * the listener and goes back. Subclasses make the adapter and add their buttons in setupFab.
 */
public abstract class SelectionFragment<T> extends FloatingActionFragment implements Countable {

    /**
     * The adapters are handed this list, so it is refilled in place.
     */
    protected final List<T> items = new ArrayList<>();
    private SelectionListener<T> listener;
    private BaseAdapter adapter;
    private ListView listView;
    private LinearLayout additionalPanel;

    public interface SelectionListener<T> {
        void onSelected(T item);
    }

    public abstract int getTitleRes();

    protected abstract BaseAdapter createAdapter();

    @Override
    public int getTitleResId() {
        return getTitleRes();
    }

    /**
     * May run before the view is made. The adapter is then still null, so the list is only
     * refilled, and the adapter picks it up when createAdapter runs.
     */
    public void setItems(List<? extends T> newItems) {
        items.clear();
        items.addAll(newItems);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setListener(SelectionListener<T> listener) {
        this.listener = listener;
    }

    public void show(FragmentManager fragmentManager) {
        // Adding the change to the back stack is what lets dismiss, and the back key, return to
        // the screen that was replaced.
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, this)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Pops the top back stack entry, so it assumes this picker was the last one pushed by show.
     */
    public void dismiss(FragmentManager fragmentManager) {
        fragmentManager.popBackStack();
    }

    protected ListView getListView() {
        return listView;
    }

    protected LinearLayout getAdditionalPanel() {
        return additionalPanel;
    }

    /**
     * Called when the view is ready; subclasses add their buttons here.
     */
    protected void setupFab() {
    }

    protected void onViewReady() {
        setupFab();
    }

    /**
     * The item comes from the subclass adapter as an Object and is cast to T unchecked, so the
     * adapter must hold only T values.
     */
    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.selection_fragment, container, false);
        additionalPanel = (LinearLayout) view.findViewById(R.id.additional_panel);
        listView = (ListView) view.findViewById(R.id.list_view);
        // Made once per view; notifyDataSetChanged in setItems reaches it only after this line has
        // run.
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (listener != null) {
                    listener.onSelected((T) adapter.getItem(position));
                }
                dismiss(getFragmentManager());
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewReady();
    }
}
