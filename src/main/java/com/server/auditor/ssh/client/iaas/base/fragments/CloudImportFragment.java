/*
 * Base screen where the user picks a target group and tags before importing hosts from a cloud
 * provider. Both editors share one HostEditModel, created in the constructor, and that same model
 * is later handed to the chooser. Subclasses fetch their resources through loadAndChoose, which
 * runs the request on a worker thread and posts the outcome back to the main thread. On success
 * the resources are turned into instances with loadInstances and shown through
 * CloudServersActivity.showChooser; on failure the error is shown in a toast. The Next menu item
 * calls the subclass's onNextClicked.
 */
package com.server.auditor.ssh.client.iaas.base.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.interfaces.Countable;
import com.server.auditor.ssh.client.fragments.editor.HostEditModel;
import com.server.auditor.ssh.client.fragments.layout.BaseHostFragment;
import com.server.auditor.ssh.client.iaas.base.CloudInstance;
import com.server.auditor.ssh.client.iaas.base.CloudServersActivity;
import com.server.auditor.ssh.client.widget.editors.ParentGroupEditorLayout;
import com.server.auditor.ssh.client.widget.editors.TagsEditorLayout;

import java.io.IOException;
import java.util.List;

public abstract class CloudImportFragment<T> extends BaseHostFragment implements Countable {

    /**
     * Labels sent to the chooser when no group or no tags were picked; otherwise the fixed labels
     * "Chosen group" and "Chosen tags" are sent.
     */
    protected String defaultGroup = "Default group";
    protected String defaultTags = "Default tags";

    private ParentGroupEditorLayout parentGroupEditor;
    private TagsEditorLayout tagsEditor;
    /**
     * Shared by the group editor, the tags editor and showChooser, so choices made in the editors
     * reach the chooser.
     */
    protected HostEditModel hostEditModel;

    public CloudImportFragment() {
        hostEditModel = new HostEditModel();
    }

    protected void setProgressVisible(boolean visible) {
        // Looks up the progress view in the activity, not in this fragment's layout, so the
        // activity must contain R.id.progress.
        getActivity().findViewById(R.id.progress).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void initEditors(View view) {
        parentGroupEditor = (ParentGroupEditorLayout) view.findViewById(R.id.parent_group_editor_layout);
        parentGroupEditor.setDependencies(getFragmentManager(), null, null);
        Long groupId = null;
        if (null != hostEditModel.group) {
            // An id of 0 counts as no stored group, and the editor then gets null.
            groupId = hostEditModel.group.getIdInDatabase() == 0 ? null : hostEditModel.group.getIdInDatabase();
        }
        parentGroupEditor.setCurrentGroupId(groupId);

        tagsEditor = (TagsEditorLayout) view.findViewById(R.id.tags_editor_layout);
        tagsEditor.setFragmentManager(getFragmentManager());
        tagsEditor.setHostEditModel(hostEditModel);
    }

    /**
     * A provider's request for its resources, sent off the main thread.
     */
    protected interface ResourceRequest<T> {
        /**
         * Runs on the worker thread. An IOException becomes the error message shown to the user.
         */
        List<T> send() throws IOException;
    }

    /**
     * Sends the request off the main thread, then shows the loaded instances in the chooser, or
     * the request's error.
     */
    protected void loadAndChoose(final ResourceRequest<T> request, final CloudHostChooserFragment<?> chooser) {
        // The progress view is shown here and hidden only in onLoaded.
        setProgressVisible(true);
        // Bound to the main looper, so onLoaded runs on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<T> result = null;
                String error = null;
                // If send returns null without throwing, onLoaded treats it as a failure with a
                // null message.
                try {
                    result = request.send();
                } catch (IOException e) {
                    error = e.getMessage();
                }
                // Copied into final locals so the posted Runnable can capture them.
                final List<T> resources = result;
                final String message = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(resources, message, chooser);
                    }
                });
            }
        }).start();
    }

    private void onLoaded(List<T> resources, String error, CloudHostChooserFragment<?> chooser) {
        // The fragment may have been detached by the time the request ends; the result is then
        // dropped and the progress view is left as it is.
        if (!isAdded()) {
            return;
        }
        setProgressVisible(false);
        // A null list means the request failed, and the error text is formatted into
        // cloud_import_failed.
        if (resources == null) {
            Toast.makeText(getActivity(), getString(R.string.cloud_import_failed, error), Toast.LENGTH_LONG).show();
            return;
        }
        ((CloudServersActivity) getActivity()).showChooser(chooser, hostEditModel,
                loadInstances(resources),
                hostEditModel.group == null ? defaultGroup : "Chosen group",
                hostEditModel.tags.isEmpty() ? defaultTags : "Chosen tags");
    }

    /**
     * initViews runs from onCreateView after the editors are set up, and loadInstances runs on the
     * main thread inside onLoaded.
     */
    protected abstract void initViews(LayoutInflater inflater, View view);
    protected abstract void onNextClicked();
    protected abstract List<CloudInstance> loadInstances(List<T> resources);

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.cloud_import_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated without attaching it to the container, then passed through
        // wrapView before it is returned.
        View contentView = inflater.inflate(R.layout.cloud_import_fragment, container, false);
        setHasOptionsMenu(true);

        initEditors(contentView);
        initViews(inflater, contentView);

        return wrapView(contentView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isProcessed = true;
        switch (item.getItemId()) {
            case R.id.next:
                onNextClicked();
                break;
            // Items other than Next fall through to the base class.
            default: isProcessed = super.onOptionsItemSelected(item);
        }
        return isProcessed;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.next);
        // Makes Next visible again each time the menu is prepared.
        item.setVisible(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the editors from hostEditModel once the view exists, so a re-created view shows
        // the earlier choices.
        parentGroupEditor.setHostEditModel(hostEditModel);
        parentGroupEditor.setParentGroup(hostEditModel.group);
        tagsEditor.replaceChips(hostEditModel.tags);
    }
}
