/*
 * Shows the non-deleted tags as a selectable list where the user can filter, create, rename and
 * bulk-delete tags before confirming. setData must run before the view is built: it loads the
 * items and remembers which tags to preselect, and onCreateView marks them via selectTags.
 * Selection lives in each TagDBModel's selected flag, and every change invalidates the options
 * menu so onPrepareOptionsMenu can show delete only while something is selected. Deletion is
 * deferred: tags leave the adapter at once, but the API deletes happen only when the undo snackbar
 * closes without undo.
 */
package com.server.auditor.ssh.client.fragments.picker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.github.clans.fab.FloatingActionButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters2.TagAdapter;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TagSelectionFragment extends SelectionFragment<TagDBModel> {

    /**
     * Rejects an inserted chunk entirely if any character is not a letter or digit: returning an
     * empty string drops it, while null keeps it. Typing "ab1" is kept, while pasting "a-b"
     * inserts nothing.
     */
    private static final InputFilter alnumFilter = new InputFilter() {
        public CharSequence filter(CharSequence src, int start,
                                   int end, Spanned dst, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(src.charAt(i)))
                    return "";
            }
            return null;
        }
    };

    private final List<TagDBModel> tags = new ArrayList<>();
    private TagSelectionListener selectionListener;
    private TagAdapter tagAdapter;
    private EditText filterEditText;
    // By default undo will not be performed
    private boolean undoPerformed = false;

    /**
     * Looks for a tag with the same title among those whose deletion failed. Every match gets
     * status 1 and the last one is returned; otherwise the given tag comes back unchanged.
     */
    private TagDBModel restoreDeletedTag(TagDBModel tagDBModelForCheck) {
        TagDBModel tagToRestore = tagDBModelForCheck;

        for (TagDBModel tagDBModel : AppComponent.getInstance().getTagDBAdapter().getItemListDeleteFailed()) {
            if (tagDBModelForCheck.getTitle().equals(tagDBModel.getTitle())) {
                tagDBModel.setStatus(1);
                tagToRestore = tagDBModel;
            }
        }
        return tagToRestore;
    }

    /**
     * The adapter's add result becomes the database id. If add throws anything, a failed-delete
     * tag with the same title is reused instead; otherwise the unsaved model is returned.
     */
    private TagDBModel createTag(final String tagTitle) {
        TagDBModel model = new TagDBModel(tagTitle);
        try {
            model.setIdInDatabase(
                AppComponent.getInstance().getTagDBAdapter().add(model)
            );
        } catch (Exception e) {
            // On failure, reuse a tag with the same title that failed to be deleted
            TagDBModel tagModelFromDb = restoreDeletedTag(model);

            if (tagModelFromDb != null) {
                model = tagModelFromDb;
            }
        }
        return model;
    }

    /**
     * The dialog starts with the current filter text. On a successful submit the filter field is
     * cleared, which also refilters the list through its text watcher.
     */
    private void showCreateTagDialog(
        final Context context,
        final TagAdapter adapter,
        final EditText input
    ) {
        final View content = View.inflate(context, R.layout.edit_text_dialog, null);
        final EditText editText = (EditText) content.findViewById(R.id.editTextDialog);

        editText.setHint(R.string.new_tag);
        editText.setFilters(new InputFilter[]{alnumFilter});
        editText.setText(input.getText());
        editText.setSelection(editText.getText().length());

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(content)
                .setTitle(R.string.create_new_tag)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // show must come first, since getButton only returns the positive button once the dialog
        // is shown. The replacing listener then keeps the dialog open while submit fails.
        dialog.show();
        //Workaround to avoid automatic dismiss of the dialog
        dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (submitNewTag(editText, adapter)) {
                    dialog.dismiss();
                    input.getText().clear();
                }
            }
        });
    }

    /**
     * Same dialog as for creation, prefilled with the tag's current title; it closes only when
     * submitEditedTag accepts the new name.
     */
    private void showEditTagDialog(
            final Context context,
            final TagDBModel model,
            final TagAdapter adapter
    ) {
        final View content = View.inflate(context, R.layout.edit_text_dialog, null);
        final EditText editText = (EditText) content.findViewById(R.id.editTextDialog);

        editText.setHint(R.string.new_tag);
        editText.setFilters(new InputFilter[]{alnumFilter});
        editText.setText(model.getTitle());
        editText.setSelection(editText.getText().length());

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(content)
                .setTitle(R.string.edit_tag)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // As in the create dialog, the positive button exists only after show, so the listener
        // below is attached afterwards.
        dialog.show();
        //Workaround to avoid automatic dismiss of the dialog
        dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (submitEditedTag(editText, model, adapter)) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Selected tags are collected first and removed afterwards, so removal does not shift
     * positions during the scan.
     */
    private void deleteSelectedTags(final View view, final TagAdapter adapter) {
        ArrayList<TagDBModel> tagsToDelete = new ArrayList<>();
        int selectedTags = adapter.getCount();
        for (int i = 0; i < selectedTags; i++) {
            TagDBModel tagDBModel = (TagDBModel) adapter.getItem(i);
            if (tagDBModel.isSelected()) {
                tagsToDelete.add(tagDBModel);
            }
        }

        for (TagDBModel currentTag : tagsToDelete) {
            adapter.removeTag(currentTag);
        }

        adapter.notifyDataSetChanged();
        getActivity().invalidateOptionsMenu();

        undoPerformed = false;
        // The message receives the number of removed tags; no API delete runs until this snackbar
        // is dismissed.
        Snackbar.make(
                view,
                view.getContext().getString(R.string.snack_delete_tags, tagsToDelete.size()),
                Snackbar.LENGTH_SHORT)
                .setAction(R.string.undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Undo only re-adds the tags to the adapter, which is enough because no
                        // API delete has run yet.
                        for (TagDBModel currentTag : tagsToDelete) {
                            adapter.addTag(currentTag);
                        }

                        adapter.notifyDataSetChanged();

                        undoPerformed = true;
                        getActivity().invalidateOptionsMenu();
                    }
                })
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        // Tapping undo also dismisses the snackbar, which is why the flag is
                        // checked. Otherwise each tag's non-deleted tag-host links with a matching
                        // tag id are deleted first, then the tag itself, and the listener learns
                        // which tags went.
                        if (!undoPerformed) {
                            List<TagHostDBModel> tagHostsList =
                                    AppComponent.getInstance().getTagHostDBAdapter().getItemListWhichNotDeleted();

                            for (TagDBModel currentTag : tagsToDelete) {
                                for (TagHostDBModel currentHostTag : tagHostsList) {
                                    if (currentHostTag.getTagId() == currentTag.getIdInDatabase()) {
                                        AppComponent.getInstance().getTagHostApiAdapter().deleteItem(currentHostTag);
                                    }
                                }

                                AppComponent.getInstance().getTagApiAdapter().deleteItem(currentTag);
                            }

                            if (selectionListener != null) {
                                selectionListener.onTagsDeleted(tagsToDelete);
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * Positions come from adapter.indexOf. Tags absent from the adapter (-1) are skipped; the rest
     * get their selected flag set.
     */
    private void selectTags(final List<TagDBModel> tagsToSelect, TagAdapter adapter) {
        for (TagDBModel tagDBModel : tagsToSelect) {
            int position = adapter.indexOf(tagDBModel);
            if (position != -1) {
                TagDBModel tagToSelect = (TagDBModel) adapter.getItem(position);
                tagToSelect.setSelected(true);
            }
        }

        getActivity().invalidateOptionsMenu();
        adapter.notifyDataSetChanged();
    }

    /**
     * The name is trimmed and compared with exact, case-sensitive equals. An existing title is
     * reused rather than duplicated: with "prod" already listed, submitting " prod " just selects
     * it. Empty text sets an error and keeps the dialog open.
     */
    private boolean submitNewTag(EditText editText, TagAdapter adapter) {
        final String tagName = editText.getText().toString().trim();

        if (!TextUtils.isEmpty(tagName)) {
            TagDBModel existingTag = null;
            for (TagDBModel model : adapter.getAllTags()) {
                if (model.getTitle().equals(tagName)) {
                    existingTag = model;
                    break;
                }
            }

            if (existingTag == null) {
                existingTag = createTag(tagName);
                adapter.addTag(existingTag);
            }

            existingTag.setSelected(true);
            adapter.notifyDataSetChanged();
            return true;
        } else {
            editText.setError(editText.getContext().getString(R.string.error_empty_tag_name));
            return false;
        }
    }

    /**
     * A trimmed name that matches any listed title is rejected with a duplicate error. Otherwise
     * the title is updated on the model and sent through the tag API adapter.
     */
    private boolean submitEditedTag(
            EditText editText,
            TagDBModel model,
            TagAdapter adapter
    ) {
        final String tagName = editText.getText().toString().trim();

        if (!TextUtils.isEmpty(tagName)) {
            for (TagDBModel tagDBModel : adapter.getAllTags()) {
                if (tagDBModel.getTitle().equals(tagName)) {
                    editText.setError(editText.getContext().getString(R.string.error_duplicate_tag_name));
                    return false;
                }
            }

            if (model != null) {
                model.setTitle(editText.getText().toString());
                AppComponent.getInstance().getTagApiAdapter().putItem(model);
            }

            adapter.notifyDataSetChanged();
            return true;
        } else {
            editText.setError(editText.getContext().getString(R.string.error_empty_tag_name));
            return false;
        }
    }

    /**
     * Inflates the search panel into the additional panel; each text change filters the tag
     * adapter and refreshes the menu.
     */
    @NonNull
    private EditText createFilterEditText() {
        final View panel = View.inflate(getActivity(), R.layout.tag_search_panel, getAdditionalPanel());
        final EditText filterEditText = (EditText) panel.findViewById(R.id.editTextTagsFilter);
        filterEditText.setFilters(new InputFilter[]{alnumFilter});
        filterEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                tagAdapter.filter(s.toString());
                getActivity().invalidateOptionsMenu();
            }
        });
        return filterEditText;
    }

    @Override
    public int getTitleRes() {
        return R.string.select_tags;
    }

    /**
     * Must be called before the view is created. Items are the tags not marked deleted, and
     * checkedTags is copied into tags so later changes to the caller's collection do not affect
     * preselection.
     */
    public void setData(final TagSelectionListener tagSelectionListener, final Collection<TagDBModel> checkedTags) {
        selectionListener = tagSelectionListener;

        setItems(AppComponent.getInstance().getTagDBAdapter().getItemListWhichNotDeleted());

        tags.clear();
        tags.addAll(checkedTags);
    }

    /**
     * Keeps the adapter in tagAdapter, the reference every other method uses.
     */
    @Override
    protected BaseAdapter createAdapter() {
        tagAdapter = new TagAdapter(getActivity(), items, true);
        return tagAdapter;
    }

    /**
     * The floating button opens the create dialog prefilled with the filter text; filterEditText
     * is assigned in onCreateView.
     */
    @Override
    protected void onViewReady() {
        super.onViewReady();
        showFab();
        final FloatingActionButton fab = getFab();
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCreateTagDialog(getActivity(), tagAdapter, filterEditText);
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.tags_manager_menu, menu);
    }

    /**
     * After super creates the view, the filter field is created, preselected tags are marked and
     * the adapter is set on the list. Long press opens the rename dialog; a tap toggles the tag's
     * selection.
     */
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> arg0, View v, final int position, long id) {
                final TagDBModel item = (TagDBModel) tagAdapter.getItem(position);
                showEditTagDialog(getActivity(), item, tagAdapter);
                return true;
            }
        });
        filterEditText = createFilterEditText();
        selectTags(tags, tagAdapter);
        getListView().setAdapter(tagAdapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TagDBModel item = (TagDBModel) tagAdapter.getItem(position);
                item.setSelected(!item.isSelected());
                getActivity().invalidateOptionsMenu();
                tagAdapter.notifyDataSetChanged();
            }
        });
        return view;
    }

    /**
     * Confirm passes adapter.getAllTags() to the listener and closes the fragment. Delete starts
     * the undoable deletion with its snackbar anchored to the additional panel. Other ids return
     * false so other handlers can process them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.add:
                if (selectionListener != null) {
                    selectionListener.onTagsSelected(tagAdapter.getAllTags());
                }
                dismiss(getFragmentManager());
                break;
            case R.id.delete:
                deleteSelectedTags(getAdditionalPanel(), tagAdapter);
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * Delete is visible only while at least one item in the adapter has its selected flag set.
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        List<TagDBModel> checkedTags = new ArrayList<>();
        for (int i = 0; i < tagAdapter.getCount(); i++) {
            TagDBModel tag = (TagDBModel) tagAdapter.getItem(i);
            if (tag.isSelected()) {
                checkedTags.add(tag);
            }
        }
        menu.findItem(R.id.delete).setVisible(!checkedTags.isEmpty());
    }

    /**
     * onTagsSelected receives the adapter's tag list on confirm; onTagsDeleted receives the tags
     * after their API deletes are issued.
     */
    public interface TagSelectionListener {
        void onTagsSelected(List<TagDBModel> checkedTags);
        void onTagsDeleted(List<TagDBModel> deleteTags);
    }
}
