/*
 * Compound view for choosing a startup snippet in a host or group editor. It inflates its row and
 * wires one shared listener to the row and to the attach and detach buttons. The own snippet is
 * stored in the ConnectionProperties given to setConfig, which must be set before the user picks
 * or detaches one. setHostModels must supply the fragment manager before the chooser opens; a null
 * group model turns off the group fallback on detach. A group's snippet is merged in only as a
 * hint when there is no own snippet, and no outside listener is told about changes.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.picker.SelectionFragment;
import com.server.auditor.ssh.client.fragments.picker.SnippetSelectFragment;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;
import com.server.auditor.ssh.client.util.animation.CheckIconAnimation;
import com.server.auditor.ssh.client.groupconfig.GroupSshConfigurator;

import java.util.List;

public class SnippetEditorLayout extends LinearLayout {
    private LinearLayout contentView;
    private ImageButton attachButton;
    private ImageButton detachButton;
    private LinearLayout snippetLayout;
    private RelativeLayout flipAnimationLayout;
    private TextView snippetTextView;
    /**
     * Holds the own startup snippet; only user-side changes through setStartupSnippet write into
     * it.
     */
    private ConnectionProperties config;
    private FragmentManager fragmentManager;
    private final Context context;
    /**
     * May be null; then detaching leaves the row empty instead of showing the group's snippet.
     */
    private GroupDBModel groupModel;

    public SnippetEditorLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SnippetEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public SnippetEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * When animated, the icon flips from attach to detach, and the animation is reversed for a
     * null snippet. When not animated, only a present snippet switches the buttons; a null snippet
     * leaves them as they are.
     */
    private void showSnippetState(SnippetItem snippetItem, boolean isAnimated) {
        if(isAnimated) {
            CheckIconAnimation checkIconAnimation = new CheckIconAnimation(attachButton, detachButton);
            if(snippetItem == null) {
                checkIconAnimation.reverse();
            }
            flipAnimationLayout.startAnimation(checkIconAnimation);
        } else {
            if(snippetItem != null) {
                attachButton.setVisibility(GONE);
                detachButton.setVisibility(VISIBLE);
            }
        }
    }

    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Because this view is passed as the root, inflate returns this view itself, so
        // contentView's visibility controls the whole widget.
        contentView = (LinearLayout) layoutInflater.inflate(R.layout.snippet_editor_item_layout, this);

        // Shown only when the feature is both available and enabled; otherwise the whole row is
        // hidden.
        if (AppSession.getInstance().isFeatureAvailable()
                && AppSession.getInstance().isFeatureEnabled()) {
            contentView.setVisibility(VISIBLE);
        } else {
            contentView.setVisibility(GONE);
        }

        snippetLayout = (LinearLayout) contentView.findViewById(R.id.ssh_snippet_layout);
        snippetTextView = (TextView) contentView.findViewById(R.id.ssh_snippet_text_view);

        flipAnimationLayout = (RelativeLayout) contentView.findViewById(R.id.ssh_flip_animation_snippet_layout);
        attachButton = (ImageButton) contentView.findViewById(R.id.ssh_attach_snippet_button);
        detachButton = (ImageButton) contentView.findViewById(R.id.ssh_detach_snippet_button);
        // One listener serves all three views and tells them apart by view id.
        SnippetClickListener snippetClickListener = new SnippetClickListener();
        snippetLayout.setOnClickListener(snippetClickListener);
        attachButton.setOnClickListener(snippetClickListener);
        detachButton.setOnClickListener(snippetClickListener);
    }

    private void loadGroupSnippet() {
        // Reads the group's effective SSH properties by its database id and offers that startup
        // snippet through setMergeStartupSnippet, so it appears only as a hint. Callers must make
        // sure groupModel is not null.
        setMergeStartupSnippet(GroupSshConfigurator.getSshPropertiesForGroup(groupModel.getIdInDatabase()).getStartupSnippet());
    }

    protected void openSnippetChooser(){
        // Every snippet is loaded from the database each time the chooser opens, on the thread
        // that handled the click.
        List<SnippetItem> snippets = AppComponent.getInstance().getSnippetDBAdapter().getAllSnippetItems();

        SnippetSelectFragment snippetSelectFragment = new SnippetSelectFragment();
        snippetSelectFragment.setItems(snippets);
        snippetSelectFragment.setListener(new SelectionFragment.SelectionListener<SnippetItem>() {
            @Override
            public void onSelected(SnippetItem item) {
                // A null selection is ignored and the current snippet stays. A chosen snippet is
                // stored as the own snippet, with animation.
                if (item != null) {
                    setStartupSnippet(item, false, true);
                }
            }
        });
        snippetSelectFragment.show(fragmentManager);
    }

    public void setHostModels(FragmentManager fragmentManager, GroupDBModel groupModel) {
        this.fragmentManager = fragmentManager;
        this.groupModel = groupModel;
    }

    /**
     * Any ConnectionProperties subtype is accepted; the type parameter adds nothing beyond that.
     */
    public <T extends ConnectionProperties> void setConfig(T config) {
        this.config = config;
    }

    public void setMergeStartupSnippet(SnippetItem snippetItem) {
        // Applies only when there is no own snippet, and shows the given snippet as a group hint
        // without animation. A null snippet clears the hint and text but leaves config untouched.
        if (config == null || config.getStartupSnippet() == null) {
            setStartupSnippet(snippetItem, true, false);
        }
    }

    // A snippet inherited from the group is only shown as a hint.
    public void setStartupSnippet(SnippetItem snippetItem, boolean isFromGroup, boolean isAnimated) {
        // Group snippet with a value: only the hint shows its title, while text, tag, config and
        // buttons stay as they were.
        if (isFromGroup && snippetItem != null) {
            String snippetValue = snippetItem.getTitle();
            snippetTextView.setHint(snippetValue);
        } else {
            // Every other case clears the hint first, so an old group hint never remains next to
            // an own snippet or an empty row.
            snippetTextView.setHint("");
            // Only user-side changes are written to config; group snippets never are.
            if(!isFromGroup) {
                config.setStartupSnippet(snippetItem);
            }
            if (snippetItem != null) {
                String snippetValue = snippetItem.getTitle();
                snippetTextView.setText(snippetValue);
                // The SnippetItem is kept as the text view's tag; the null branch below clears
                // only the text.
                snippetTextView.setTag(snippetItem);
            } else {
                snippetTextView.setText("");
            }
            showSnippetState(snippetItem, isAnimated);
        }
    }

    private class SnippetClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The row and the attach button both open the chooser.
            switch (v.getId()) {
                case R.id.ssh_snippet_layout:
                case R.id.ssh_attach_snippet_button: {
                    openSnippetChooser();
                    break;
                }
                case R.id.ssh_detach_snippet_button: {
                    // Detaching clears the own snippet with animation. For a group-bound editor it
                    // then shows the group's snippet as a hint, since the own snippet has just
                    // been cleared.
                    setStartupSnippet(null, false, true);
                    if(groupModel != null) {
                        loadGroupSnippet();
                    }
                    break;
                }
            }
        }
    }
}
