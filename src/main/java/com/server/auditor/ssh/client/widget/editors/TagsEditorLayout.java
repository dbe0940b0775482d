/*
 * Compound view for editing a host's tags as autocomplete chips, with a button that opens a tag
 * picker. Chosen tags are written into the HostEditModel given to setHostEditModel; that model and
 * the fragment manager must both be set before the picker opens. getTagsList turns the current
 * chips into stored tags and creates any new labels through the tag API adapter. replaceChips
 * rebuilds the chips from a list. The static getTagsForConnection reads a connection's tag links
 * from the database and returns the linked tags sorted.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.fragments.editor.HostEditModel;
import com.server.auditor.ssh.client.fragments.picker.TagSelectionFragment;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.widget.TagChipsCompletionView;
import com.server.auditor.ssh.client.widget.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TagsEditorLayout extends LinearLayout {
    private LinearLayout contentView;
    private TagChipsCompletionView tagChips;
    private ArrayAdapter<TagDBModel> tagsAdapter;
    private ImageButton chooserButton;
    private TagDBAdapter tagDbAdapter;
    private Context context;
    private FragmentManager fragmentManager;
    private HostEditModel hostEditModel;

    public TagsEditorLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public TagsEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public TagsEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public static List<TagDBModel> getTagsForConnection(Connection connection) {
        // The where clause is built by formatting; for connection id 7 it becomes host_id=7 AND
        // status!=2, so links with status 2 are skipped.
        List<TagHostDBModel> hostTags = AppComponent.getInstance().getTagHostDBAdapter().getItemList(String.format("%s=%s AND %s!=%s",
                "host_id", connection.getId(),
                "status", 2));

        List<TagDBModel> tags = new ArrayList<>();
        for (TagHostDBModel tagHostDBModel : hostTags) {
            // Each remaining link's tag is looked up by its local id, and the list is then sorted
            // by TagDBModel's natural order.
            TagDBModel tag = AppComponent.getInstance().getTagDBAdapter().getItemByLocalId(tagHostDBModel.getTagId());
            tags.add(tag);
        }
        Collections.sort(tags);
        return tags;
    }

    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        contentView = (LinearLayout) layoutInflater.inflate(R.layout.tags_editor_item_layout, this);

        chooserButton = (ImageButton) contentView.findViewById(R.id.tag_chooser_image_button);

        tagChips = (TagChipsCompletionView) contentView.findViewById(R.id.tags_chips_multi_auto_complete);
        tagDbAdapter = AppComponent.getInstance().getTagDBAdapter();
        // The dropdown adapter starts with an empty list.
        tagsAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, new ArrayList<TagDBModel>());
        tagChips.setAdapter(tagsAdapter);

        // contentView is this view itself, so tapping anywhere on the row, as well as on the
        // chooser button, opens the picker.
        TagsClickListener tagsClickListener = new TagsClickListener();
        contentView.setOnClickListener(tagsClickListener);
        chooserButton.setOnClickListener(tagsClickListener);
        // Duplicate chips are refused, and clicking a chip uses the library's Delete style.
        tagChips.allowDuplicates(false);
        tagChips.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Delete);
        // Typed text is drawn in the default hint colour.
        tagChips.setTextColor(tagChips.getHintTextColors().getDefaultColor());
    }

    private void openTagsChooser() {
        TagSelectionFragment tagSelectionFragment = new TagSelectionFragment();
        // The chips are read first, which can create new tags, and stored in the model before the
        // picker opens. The picker then gets that same list as its preselection.
        List<TagDBModel> selectedTags = getTagsList();
        setTags(selectedTags);
        tagSelectionFragment.setData(new TagSelectionFragment.TagSelectionListener() {
            @Override
            public void onTagsSelected(List<TagDBModel> allTags) {
                // Only tags flagged as selected are kept, and the model's list is replaced rather
                // than merged. The chips themselves are not changed in this callback.
                List<TagDBModel> tags = new ArrayList<>();
                for (TagDBModel tag : allTags) {
                    if (tag.isSelected()) {
                        tags.add(tag);
                    }
                }
                setTags(tags);
            }

            @Override
            public void onTagsDeleted(List<TagDBModel> deletedTags) {
                // Deleted tags are removed from the model's list in place, matched by TagDBModel's
                // equals.
                hostEditModel.tags.removeAll(deletedTags);
            }
        }, selectedTags);
        tagSelectionFragment.show(fragmentManager);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void replaceChips(List<TagDBModel> tags) {
        // The chip objects are copied first so that removing chips does not change the list being
        // iterated.
        List<Object> tagsModelList = new ArrayList<>();
        tagsModelList.addAll(tagChips.getObjects());
        for (Object tag : tagsModelList) {
            tagChips.removeObject(tag);
        }

        // A null list leaves the chips empty. A tag whose addObject throws is skipped and the rest
        // are still added.
        if (tags != null) {
            for (TagDBModel tag : tags) {
                try {
                    tagChips.addObject(tag);
                } catch (Exception e) {
                    // Ignore tags that cannot be added as chips.
                }
            }

        }
    }

    public List<TagDBModel> getTagsList() {
        // Completion is run on any pending text before the chips are read.
        tagChips.performCompletion();
        List<Object> objects = tagChips.getObjects();
        List<TagDBModel> tagDBModels = new ArrayList<>();
        if (objects != null) {
            for (Object model : objects) {
                TagDBModel tagDBModel = (TagDBModel) model;
                // The placeholder titled default_empty_tag is never returned.
                if (!tagDBModel.getTitle().equals("default_empty_tag")) {
                    // An id of 0 or less marks a tag that is not stored yet. It is flagged
                    // selected and then replaced by the stored tag with the same label, or posted
                    // through the API adapter and reloaded by the returned local id. Example: a
                    // typed chip web with no stored web is posted, then read back.
                    if (tagDBModel.getIdInDatabase() <= 0) {
                        tagDBModel.setSelected(true);
                        TagDBModel existedTag = AppComponent.getInstance().getTagDBAdapter().getDBItemByLabel(tagDBModel.getTitle());
                        if (existedTag == null) {
                            long id = AppComponent.getInstance().getTagApiAdapter().postItem(tagDBModel);
                            tagDBModel = AppComponent.getInstance().getTagDBAdapter().getItemByLocalId(id);
                        } else {
                            tagDBModel = existedTag;
                        }
                    }
                    tagDBModels.add(tagDBModel);
                }
            }
        }
        return tagDBModels;
    }

    public void setHostEditModel(HostEditModel hostEditModel) {
        this.hostEditModel = hostEditModel;
    }

    /**
     * The model's list is replaced by reference, so later changes to the passed list show up in
     * the model; hostEditModel must not be null.
     */
    public void setTags(List<TagDBModel> tags) {
        hostEditModel.tags = tags;
    }

    private class TagsClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Any click on the row or on the chooser button opens the tag picker.
            openTagsChooser();
        }
    }
}
