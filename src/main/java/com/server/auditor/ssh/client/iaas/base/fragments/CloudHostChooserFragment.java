/*
 * Lets the user pick which loaded cloud instances to save, in a grid driven by a contextual action
 * mode that starts as soon as the view is created. The owner passes the instances, target group
 * and tags through setters and the tracking labels through fragment arguments. onCreate builds the
 * adapter from the instances held at that moment. Each change in selection invalidates the action
 * mode, so onPrepareActionMode shows the current count. Saving maps the selected ids back to
 * entries of instances, stores them with the group and tags through CloudInstanceSaver, reports
 * through trackSelection and finishes the activity with a message result.
 */
package com.server.auditor.ssh.client.iaas.base.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.grid.CheckableGridAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.fragments.containers.EmptyViewStrings;
import com.server.auditor.ssh.client.fragments.containers.SwipeGridFragment;
import com.server.auditor.ssh.client.iaas.base.CloudInstance;
import com.server.auditor.ssh.client.iaas.base.CloudInstanceSaver;
import com.server.auditor.ssh.client.iaas.base.adapters.InstanceListAdapter;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public abstract class CloudHostChooserFragment<T> extends SwipeGridFragment {

    /**
     * Holds its own copy of instances, taken once in setupAdapter.
     */
    protected InstanceListAdapter instancesAdapter;

    /**
     * Passed with the tags to CloudInstanceSaver when saving; stays null unless setGroup is
     * called.
     */
    protected GroupDBModel group;
    protected List<TagDBModel> tags = new ArrayList<>();

    /**
     * Must stay in the same order as the adapter's rows, because saveSelection indexes it with the
     * selected ids.
     */
    protected List<CloudInstance> instances = new ArrayList<>();

    /**
     * Read from the arguments in onCreateView and used only for trackSelection.
     */
    private String groupLabel;
    private String tagsLabel;
    private int tagsCount;

    @Override
    public int getTitleResId() {
        return R.string.cloud_choose_hosts;
    }

    /**
     * Called once per save that stores at least one instance, after the instances are saved.
     */
    protected abstract void trackSelection(
            String groupLabel,
            String tagsLabel,
            int totalCount,
            int selectedCount,
            int tagsCount
    );

    @Override
    public void onPageSelected(int position) {
    }

    public void setGroup(GroupDBModel group) {
        this.group = group;
    }

    @Override
    protected void configureEmptyStrings(EmptyViewStrings emptyViewStrings) {
        emptyViewStrings.setTitleResPair(
                R.string.no_available_instances,
                R.string.loading
        );
    }

    /**
     * The adapter copies instances at this moment, so setInstances has to be called before
     * onCreate for the rows to appear.
     */
    private void setupAdapter() {
        instancesAdapter = new InstanceListAdapter(getContext());
        setAdapter(instancesAdapter);
        instancesAdapter.setInstances(instances);
    }

    /**
     * Copies the given list. A call after onCreate changes what saveSelection indexes but not the
     * rows the adapter already shows.
     */
    public void setInstances(List<CloudInstance> instances) {
        this.instances.clear();
        this.instances.addAll(instances);
    }

    public void setTags(List<TagDBModel> tags) {
        this.tags.clear();
        this.tags.addAll(tags);
    }

    @Override
    public int getActionMenuRes() {
        return R.menu.cloud_host_chooser_menu;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.select_all:
                // Acts as a toggle: with 5 of 5 rows checked it clears them all, with 3 of 5
                // checked it checks all of them.
                if (instances.size() == getSelectedIds().length) {
                    deselectAll();
                } else {
                    selectAll();
                }
                break;
            case R.id.save:
                onSaveClicked();
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupAdapter();
        AnalyticsTracker.getInstance().sendScreen(getResources().getString(getTitleResId()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The host must be an AppCompatActivity. Selection mode starts as soon as the view exists,
        // and closing it leaves the screen through onDestroyActionMode.
        actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
        actionMode.invalidate();
        // getArguments must not be null here; a missing key gives a null label or a count of 0.
        groupLabel = getArguments().getString("group_chosen_label");
        tagsLabel = getArguments().getString("tags_chosen_label");
        tagsCount = getArguments().getInt("count_of_tags");
        return v;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        super.onDestroyActionMode(actionMode);
        // Closing the action mode also closes the chooser.
        getActivity().onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only refreshes the action mode so its title shows the new count, after setting the
        // adapter's animation duration.
        if (actionModeActive){
            if (getAdapter() instanceof CheckableGridAdapter){
                ((CheckableGridAdapter) getAdapter()).setAnimationDuration(300L);
            }
            actionMode.invalidate();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        AbsListView parentAbsList = (AbsListView)parent;
        // A long press flips the row's checked state.
        parentAbsList.setItemChecked(position, !parentAbsList.isItemChecked(position));
        actionMode.invalidate();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        final int selectionCount = getSelectedIds().length;
        final String title = Integer.toString(selectionCount);
        // With 0 rows selected the title is the screen title; with 3 selected it reads "3".
        mode.setTitle(selectionCount == 0 ? getString(R.string.cloud_choose_hosts) : title);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        createQueryListener();
    }

    @Override
    public void editSelected() {
    }

    protected void selectAll() {
        // Rows whose id is -1 are skipped and stay unchecked.
        for (int i = 0; i < gridView.getCount(); i++) {
            if (gridView.getItemIdAtPosition(i) != -1L) {
                gridView.setItemChecked(i, true);
            }
        }
        actionMode.invalidate();
    }

    protected void deselectAll() {
        for (int i = 0; i < gridView.getCount(); i++) {
            if (gridView.getItemIdAtPosition(i) != -1L) {
                gridView.setItemChecked(i, false);
            }
        }
        actionMode.invalidate();
    }

    @Override
    public void deleteSelected() {
    }

    private void onSaveClicked() {
        // Saving goes ahead when something is selected, or when there is nothing to choose from,
        // in which case the screen just finishes. An empty selection from a non-empty list shows a
        // toast instead.
        if (getSelectedIds().length > 0 || instances.isEmpty()) {
            saveSelection();
        } else {
            Toast.makeText(getActivity(), R.string.save_iaas_instances_empty_list, Toast.LENGTH_SHORT).show();
        }
    }

    protected abstract int getSingleMessageRes();
    protected abstract int getPluralMessageRes();

    private void saveSelection() {
        List<CloudInstance> selectedInstances = new ArrayList<>();
        // Treats each selected id as a position in instances, so it relies on the grid ids
        // matching positions in that list.
        for (long position: getSelectedIds()) {
            selectedInstances.add(instances.get((int)position));
        }
        if (!selectedInstances.isEmpty()) {
            CloudInstanceSaver.save(group, tags, selectedInstances);

            int messageResId;
            String message;
            // A single instance uses the plain message; for 4 instances the plural string is
            // formatted with 4.
            if (selectedInstances.size() == 1) {
                messageResId = getSingleMessageRes();
                message = getString(messageResId);
            } else {
                messageResId = getPluralMessageRes();
                message = String.format(getString(messageResId), Integer.valueOf(selectedInstances.size()));
            }
            // Reports the total against the selection, for example 2 chosen out of 7 loaded.
            trackSelection(groupLabel, tagsLabel, instances.size(), selectedInstances.size(), tagsCount);
            Intent data = new Intent();
            data.putExtra("message", message);
            getActivity().setResult(Activity.RESULT_OK, data);
        }
        // Finishes whether or not anything was saved; with no selection no result is set.
        getActivity().finish();
    }
}
