/*
 * Shows an ssh config's chain of jump hosts in one horizontal row and opens
 * ChainingHostsEditFragment to edit it. The row holds a text filling the free width, an attach
 * button and a close button. updateViews draws the text from chainingHost and shows exactly one of
 * the two buttons. The three opening handlers all call showChainEditor, which needs
 * setFragmentManager first. It passes the target address, the chain and the edited host to the
 * fragment.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.chaining.ChainingHostsEditFragment;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;
import java.util.List;

/**
 * The jump hosts of an ssh config: a row naming the chain, a button to add one when there is none
 * and a button to remove it. The chain is edited in ChainingHostsEditFragment.
 */
public class ChainingHostsEditorLayout extends LinearLayout {

    ChainingHost chainingHost;
    private Host mEditedHost;
    private String mHost;
    private FragmentManager mFragmentManager;
    private TextView mChainText;
    private ImageButton mAddButton;
    private ImageButton mDeleteButton;

    public ChainingHostsEditorLayout(Context context) {
        super(context);
        init(context);
    }

    public ChainingHostsEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChainingHostsEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        mChainText = new TextView(context);
        mAddButton = new ImageButton(context);
        mAddButton.setImageResource(R.drawable.ic_attach);
        mDeleteButton = new ImageButton(context);
        mDeleteButton.setImageResource(R.drawable.ic_action_close);
        // Width 0 with weight 1 makes the text take whatever width the two buttons leave.
        addView(mChainText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mAddButton);
        addView(mDeleteButton);
        mDeleteButton.setOnClickListener(ChainingHostsFirstClickListener.create(this));
        mChainText.setOnClickListener(ChainingHostsThirdClickListener.create(this));
        mAddButton.setOnClickListener(ChainingHostsFourthClickListener.create(this));
        setOnClickListener(ChainingHostsSecondClickListener.create(this));
        // Runs once at creation, so the row starts with the placeholder text and the add button
        // before any chain is set.
        updateViews();
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public void setChainingHost(ChainingHost chainingHost) {
        this.chainingHost = chainingHost;
        updateViews();
    }

    /**
     * The host being edited, which is left out of the hosts it can jump through.
     */
    public void setEditedHost(Host host) {
        mEditedHost = host;
    }

    /**
     * The address the chain leads to.
     */
    public void setHost(String host) {
        mHost = host;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // setEnabled on a ViewGroup does not reach its children, so each child is switched here.
        // showChainEditor also checks the layout's own flag.
        super.setEnabled(enabled);
        mChainText.setEnabled(enabled);
        mAddButton.setEnabled(enabled);
        mDeleteButton.setEnabled(enabled);
    }

    void deleteItem(View view) {
        // The host list is replaced by an empty one instead of dropping chainingHost, so holders
        // of the same ChainingHost see the removal. With no chain, only the views refresh.
        if (chainingHost != null) {
            chainingHost.setHostList(new ArrayList<Host>());
        }
        updateViews();
    }

    void showHostSelectionFragment(View view) {
        showChainEditor();
    }

    void showHostEditFragment(View view) {
        showChainEditor();
    }

    void addChainingClickListener(View view) {
        showChainEditor();
    }

    private void showChainEditor() {
        // When the row is disabled or has no fragment manager, the click does nothing.
        if (!isEnabled() || mFragmentManager == null) {
            return;
        }
        ChainingHostsEditFragment fragment = ChainingHostsEditFragment.newInstance(
                TextUtils.isEmpty(mHost) ? "" : mHost, chainingHost, mEditedHost);
        fragment.setCallback(ChainingHostSelectListener.create(this));
        // The editor replaces what is in content_frame and goes on the back stack, so Back returns
        // to the form holding this row.
        mFragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void updateViews() {
        List<Host> hosts = chainingHost == null ? null : chainingHost.getHostList();
        boolean hasChain = hosts != null && !hosts.isEmpty();
        if (hasChain) {
            List<String> names = new ArrayList<>();
            for (Host host : hosts) {
                names.add(host.getHeaderText());
            }
            // Example: hosts A and B give "A → B". An empty or null list shows the placeholder
            // string.
            mChainText.setText(TextUtils.join(" \u2192 ", names));
        } else {
            mChainText.setText(R.string.chaining_hosts);
        }
        // Add shows when there is no chain; delete shows when there is one.
        mAddButton.setVisibility(hasChain ? GONE : VISIBLE);
        mDeleteButton.setVisibility(hasChain ? VISIBLE : GONE);
    }
}
