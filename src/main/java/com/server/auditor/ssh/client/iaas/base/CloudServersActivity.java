/*
 * Hosts the two-step cloud import in a single activity. onCreate builds the toolbar and content
 * frame in code, and picks the first-step fragment by the intent action. addField lets each
 * provider insert its account fields into that fragment's form. showChooser replaces the form with
 * the chooser and puts the form on the back stack.
 */
package com.server.auditor.ssh.client.iaas.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.fragments.editor.HostEditModel;
import com.server.auditor.ssh.client.interfaces.Countable;
import com.server.auditor.ssh.client.iaas.aws.AwsImportFragment;
import com.server.auditor.ssh.client.iaas.base.fragments.CloudHostChooserFragment;
import com.server.auditor.ssh.client.iaas.digitalocean.DigitalOceanImportFragment;

import java.util.List;

/**
 * The cloud import screen of one provider, chosen by the action the profile screen sends
 * ("action_aws" or "action_do"): first the account, group and tags, then the instances to import.
 */
public class CloudServersActivity extends SshBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is built in code. The frame's height of 0 with weight 1 makes it fill the
        // space under the toolbar.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this, null);
        toolbar.setId(R.id.toolbar);
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout contentFrame = new FrameLayout(this);
        contentFrame.setId(R.id.content_frame);
        root.addView(contentFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        setSupportActionBar(toolbar);

        // Any action other than action_do, including none, opens the AWS form.
        Fragment fragment = "action_do".equals(getIntent().getAction())
                ? new DigitalOceanImportFragment() : new AwsImportFragment();
        if (getSupportActionBar() != null) {
            // The cast requires the chosen fragment to implement Countable. The fragment is
            // created on every call for this title, even when it will not be added.
            getSupportActionBar().setTitle(((Countable) fragment).getTitleResId());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // After recreation the fragment manager restores the shown fragment, including the
        // chooser. Adding the form again would replace it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like back, so from the chooser it pops back to the form.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A text field placed above the group and tags editors of the import form.
     */
    public static EditText addField(android.view.View form, int index, int hintResId, int inputType) {
        // The field goes into the container that holds the group editor. Adding fields at
        // increasing indexes 0, 1, 2 keeps them in that order above the existing editors.
        ViewGroup fields = (ViewGroup) form.findViewById(R.id.parent_group_editor_layout).getParent();
        EditText field = new EditText(form.getContext());
        field.setHint(hintResId);
        field.setSingleLine(true);
        field.setInputType(inputType);
        fields.addView(field, index);
        return field;
    }

    /**
     * Goes on to the instances of the account, to be saved into the group with the tags that the
     * first step chose.
     */
    public void showChooser(CloudHostChooserFragment<?> chooser, HostEditModel model,
                            List<CloudInstance> instances, String groupLabel, String tagsLabel) {
        Bundle args = new Bundle();
        args.putString("group_chosen_label", groupLabel);
        args.putString("tags_chosen_label", tagsLabel);
        // The chooser receives the tag count alongside the labels; the host chooser fragments send
        // it as the value of the Tags analytics event.
        args.putInt("count_of_tags", model.tags.size());
        chooser.setArguments(args);
        chooser.setGroup(model.group);
        chooser.setTags(model.tags);
        chooser.setInstances(instances);
        // addToBackStack lets back return to the filled-in form instead of leaving the activity.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, chooser)
                .addToBackStack(null)
                .commit();
    }
}
