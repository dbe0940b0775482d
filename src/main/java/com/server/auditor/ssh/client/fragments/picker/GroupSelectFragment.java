/*
 * Lets the user pick a host group by walking the group tree one level at a time. selectedGroupId
 * is the shared state. refreshGroups lists the direct children of that level, and the
 * GroupPathView breadcrumb shows the path to it. Tapping a row moves down a level, and tapping a
 * breadcrumb entry moves back up. Nothing is returned until the add menu item is chosen, which
 * hands the current level to the GroupSelectedListener, or null at the top level. setCallback and
 * open should run before the view is built, because onCreateView reads the exclusion and the
 * starting level to fill the first list.
 */
package com.server.auditor.ssh.client.fragments.picker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.github.clans.fab.FloatingActionButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters2.GroupAdapter;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.editor.group.CreateGroupFragment;
import com.server.auditor.ssh.client.fragments.hosts.GroupPathView;
import com.server.auditor.ssh.client.models.viewholders.ConnectionViewHolder;

import java.util.ArrayList;
import java.util.List;

public class GroupSelectFragment extends SelectionFragment<GroupDBModel> {

    public interface GroupSelectedListener {
        void onGroupSelected(GroupDBModel groupDBModel);
    }

    /**
     * Backs the adapter; refreshGroups refills this same instance rather than replacing it.
     */
    private final List<GroupDBModel> visibleGroups = new ArrayList<>();
    /**
     * Every non-deleted group, loaded once in onCreateView; nothing here reloads it while the view
     * lives.
     */
    private List<GroupDBModel> groups;
    private Long excludedGroupId;
    /**
     * Level being browsed; null means the top level.
     */
    private Long selectedGroupId;
    private GroupSelectedListener callback;
    private boolean canCreateGroup;
    private GroupAdapter groupAdapter;
    private GroupPathView groupTree;

    // Direct children of currentGroupId (root groups when null), without the excluded group
    private static List<GroupDBModel> filterChildGroups(List<GroupDBModel> availableGroups,
                                                        Long currentGroupId,
                                                        Long excludedId) {
        List<GroupDBModel> result = new ArrayList<>();
        for (GroupDBModel groupRow : availableGroups) {
            // Checked first, so the excluded group's row never shows and it cannot be entered from
            // the list, which also keeps its subgroups out of reach that way.
            if (excludedId != null && groupRow.getIdInDatabase() == excludedId) continue;
            // Top-level case: a null parent matches only when the root is being listed.
            if (groupRow.getParentGroupId() == null && currentGroupId == null) {
                result.add(groupRow);
            } else if (groupRow.getParentGroupId() != null
                    && groupRow.getParentGroupId().equals(currentGroupId)) {
                // equals against a null currentGroupId is false, so at the root only the branch
                // above adds rows. Example: A(id 1, parent null), B(id 2, parent 1) and C(id 3,
                // parent 1), with currentGroupId 1 and excludedId 3, give [B].
                result.add(groupRow);
            }
        }
        return result;
    }

    /**
     * Builds the breadcrumb in the additional panel. Each entry's tag is a ConnectionViewHolder
     * whose id names the level to jump to.
     */
    private void setupGroupTree(Context context, final ListView listView) {
        groupTree = new GroupPathView(context, getAdditionalPanel(),
                new View.OnClickListener() {
                    private void clearSelection() {
                        // A new Handler binds to the calling thread's looper, so the reset runs
                        // after this click is handled and after refreshGroups has notified the
                        // adapter.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelection(AdapterView.INVALID_POSITION);
                            }
                        });
                    }

                    @Override
                    public void onClick(View view) {
                        // navigate to selected group
                        ConnectionViewHolder holder = (ConnectionViewHolder) view.getTag();
                        // An id of -1 maps to null, which filterChildGroups treats as the top
                        // level.
                        if (holder.id == -1) {
                            selectedGroupId = null;
                        } else {
                            selectedGroupId = holder.id;
                        }
                        // The list is rebuilt before the breadcrumb moves, so both show the same
                        // level.
                        refreshGroups();
                        clearSelection();
                        groupTree.setCurrentGroup(selectedGroupId);
                    }
                });
        groupTree.setRootMode(true);
    }

    /**
     * Needs groups and groupAdapter to be set, so it only works once onCreateView has run.
     * excludedGroupId is applied on every call.
     */
    private void refreshGroups() {
        visibleGroups.clear();
        visibleGroups.addAll(filterChildGroups(groups, selectedGroupId, excludedGroupId));
        groupAdapter.notifyDataSetChanged();
    }

    private AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row descends into that group rather than confirming it; confirming
                // happens only through the add menu item.
                GroupDBModel item = groupAdapter.getGroup(position);
                selectedGroupId = item.getIdInDatabase();
                refreshGroups();
                groupTree.setCurrentGroup(selectedGroupId);
            }
        };
    }

    @Override
    public int getTitleRes() {
        return R.string.select_group;
    }

    /**
     * selectedGroupId becomes the starting level; null starts at the top.
     */
    public void open(FragmentManager fm, Long currentGroupId) {
        show(fm);
        selectedGroupId = currentGroupId;
    }

    /**
     * The excluded id is read on each refresh, so setting it before the view is built makes the
     * first list honour it.
     */
    public void setCallback(GroupSelectedListener callback, Long excludedGroudId) {
        this.callback = callback;
        this.excludedGroupId = excludedGroudId;
    }

    @Override
    protected BaseAdapter createAdapter() {
        // The adapter is given visibleGroups itself, the same list that refreshGroups mutates.
        groupAdapter = new GroupAdapter(getActivity(), visibleGroups);
        return groupAdapter;
    }

    @Override
    protected void setupFab() {
        super.setupFab();
        // The FAB is shown only when the can_create_group argument is true, though the click
        // listener is set whenever a FAB exists.
        if (canCreateGroup) {
            showFab();
        }
        FloatingActionButton fab = getFab();
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the level being browsed to the creation screen and keeps this picker
                    // on the back stack, so going back returns to it.
                    getFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, CreateGroupFragment.newInstance(selectedGroupId))
                            .addToBackStack(null)
                            .commit();
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Missing arguments count as false.
        canCreateGroup = getArguments() != null && getArguments().getBoolean("can_create_group", false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.groups_manager_menu, menu);
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Loaded before refreshGroups below, which filters this list.
        groups = AppComponent.getInstance().getGroupDBAdapter().getItemListWhichNotDeleted();
        setupGroupTree(getActivity(), getListView());
        getListView().setOnItemClickListener(createItemClickListener());
        refreshGroups();
        // Moves the breadcrumb to the starting level set by open.
        groupTree.setCurrentGroup(selectedGroupId);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;
        switch (item.getItemId()) {
            case R.id.add:
                // Confirms the level being browsed. The group is looked up again by local id, and
                // if no row comes back the callback is not called.
                if (selectedGroupId != null) {
                    GroupDBModel selectedGroupDBModel = AppComponent.getInstance().getGroupDBAdapter().getItemByLocalId(selectedGroupId);
                    if (selectedGroupDBModel != null && callback != null)
                        callback.onGroupSelected(selectedGroupDBModel);
                } else {
                    // At the top level the listener receives null.
                    if (callback != null) callback.onGroupSelected(null);
                }
                processed = true;
                break;
        }
        // True only for the add item; other items are reported as unhandled.
        return processed;
    }
}
