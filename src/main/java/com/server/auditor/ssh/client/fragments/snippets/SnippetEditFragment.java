/*
 * Screen for creating a new snippet or editing an existing one. `newInstance` puts an optional
 * snippet into the arguments, and `onCreate` reads it back into `snippet`. Whether that field is
 * null decides the title, whether saving posts or puts, and whether stored ids are copied.
 * `onCreateView` binds the fields and the validator, and `onStart` fills them afterwards.
 * `saveChanges` validates, sends the model, pops the screen, starts a full sync and posts a
 * `SnippetSelectedEvent`.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.fragments.editor.BaseSaveMenuFragment;
import com.server.auditor.ssh.client.interfaces.Countable;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.util.EventBusHolder;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.widget.validation.MaterialEditTextValidator;
import com.server.auditor.ssh.client.widget.validation.ValidationRule;

public class SnippetEditFragment extends BaseSaveMenuFragment implements Countable {

    private static final String BUNDLE_KEY = "bundle_snippet_key";

    private EditText titleField;
    private MaterialEditText scriptField;
    private MaterialEditTextValidator validator;
    /**
     * Null means a new snippet; otherwise it is the existing record being edited.
     */
    private SnippetDBModel snippet;

    public static SnippetEditFragment newInstance(@Nullable SnippetDBModel snippet) {
        SnippetEditFragment snippetEditFragment = new SnippetEditFragment();
        // For a new snippet no arguments are set at all, so `onCreate` finds `getArguments()` null
        // and leaves `snippet` null.
        if (snippet != null) {
            Bundle args = new Bundle();
            args.putParcelable(BUNDLE_KEY, snippet);
            snippetEditFragment.setArguments(args);
        }
        return snippetEditFragment;
    }

    /**
     * Runs from `onStart`, after `onCreateView` has bound both fields; with no snippet, the fields
     * keep whatever they hold.
     */
    private void fillFields() {
        if (snippet != null) {
            titleField.setText(snippet.getTitle());
            scriptField.setText(snippet.getExpression());
        }
    }

    private void initValidator() {
        // Only the script field is validated; the title may be left empty.
        validator = new MaterialEditTextValidator(scriptField);
    }

    private boolean validateFields() {
        // Fails when the script text is null or empty, with the `required_field` string passed to
        // the validator for that case.
        return validator.validate(R.string.required_field, new ValidationRule<String>() {
            @Override
            public boolean isValid(String value) {
                return !TextUtils.isEmpty(value);
            }
        });
    }

    private SnippetDBModel buildSnippetModel() {
        SnippetDBModel model = new SnippetDBModel(titleField.getText().toString(),
                scriptField.getText().toString());
        // Copying the server id, update time and local database id makes the put target the same
        // record. A new snippet keeps the model's defaults, so it is sent as a fresh item.
        if (snippet != null) {
            model.setIdOnServer(snippet.getIdOnServer());
            model.setUpdatedAtTime(snippet.getUpdatedAtTime());
            model.setIdInDatabase(snippet.getIdInDatabase());
        }
        return model;
    }

    @Override
    public int getTitleResId() {
        return snippet == null ? R.string.snippet_new : R.string.snippet_edit;
    }

    @Override
    protected void saveChanges() {
        // When validation fails nothing is saved and the screen stays open.
        if (validateFields()) {
            SnippetDBModel model = buildSnippetModel();
            // Save changes in API
            if (snippet == null) {
                AppComponent.getInstance().getSnippetApiAdapter().postItem(model);
            } else {
                AppComponent.getInstance().getSnippetApiAdapter().putItem(model);
            }

            // The screen is popped first; the sync and the event are then sent with the model
            // built from the fields.
            getFragmentManager().popBackStack();
            AppComponent.getInstance().getSyncServiceHelper().startFullSync();
            EventBusHolder.getEventBus().post(new SnippetSelectedEvent(new SnippetItem(model)));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.snippet = getArguments().getParcelable(BUNDLE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // The screen name sent to analytics is the title string, so new and edit screens are
        // reported apart.
        AnalyticsTracker.getInstance().sendScreen(getResources().getString(getTitleResId()));

        View view = inflater.inflate(R.layout.snippet_edit_fragment, container, false);

        titleField = (EditText) view.findViewById(R.id.editForTitleOfSnippet);
        scriptField = (MaterialEditText) view.findViewById(R.id.editForSnippetScript);

        // Must come after `scriptField` is bound, since the validator is created around that view.
        initValidator();

        return wrapView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        fillFields();
    }
}
