/*
 * Shows the stored port forwarding rules in a swipe grid and sends every action to the controller
 * set through setController. That controller serves as the item click handler. Grid positions are
 * converted to rule ids through the adapter's view items before the handler is called. Opening the
 * screen reloads the rules, and the add button reports to the grid listener.
 */
package com.server.auditor.ssh.client.fragments.portforwarding;

import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.containers.EmptyViewStrings;
import com.server.auditor.ssh.client.fragments.containers.SwipeGridFragment;
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;

/**
 * The port forwarding rules: a tap starts or stops a rule, the add button opens a new rule.
 */
public class PortForwardingListFragment extends SwipeGridFragment {

    private AbstractPortForwardingController controller;

    public void setController(AbstractPortForwardingController controller) {
        // Registers the same controller as the grid's click handler, so the taps, edits and
        // deletes below reach it through itemClickHandler.
        this.controller = controller;
        setItemClickHandler(controller);
    }

    public void setProgressVisible(boolean visible) {
        if (visible) {
            showRefresh();
        } else {
            hideRefresh();
        }
    }

    private long getRuleId(int position) {
        // The list position is mapped to the rule id stored in the PFRuleViewItem at that
        // position; rules are not addressed by their position.
        return ((PFRuleViewItem) getAdapter().getItem(position)).getId();
    }

    @Override
    public int getTitleResId() {
        return R.string.active_pf_rules;
    }

    @Override
    protected void configureEmptyStrings(EmptyViewStrings strings) {
        // Each pair gives the plain empty list first and the empty search result second; both
        // hints and both images are the same.
        strings.setTitleResPair(R.string.no_saved_pf_rules, R.string.empty_text_search);
        strings.setHintResPair(R.string.no_saved_pf_rules_hint, R.string.no_saved_pf_rules_hint);
        strings.setImageResPair(R.drawable.empty_pf_rules, R.drawable.empty_pf_rules);
    }

    @Override
    public int getActionMenuRes() {
        return R.menu.pf_rules_contextual_menu;
    }

    @Override
    protected void initFabViews() {
        super.initFabViews();
        showFab();
        // getFab can be null after initFabViews, so the click listener is set only when a button
        // exists.
        if (getFab() != null) {
            getFab().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gridListener.onAddRule();
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Is null until setController runs, so a start before then does not reload.
        if (controller != null) {
            controller.reloadRules();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // With AbstractPortForwardingController, onItemRemoved opens the rule in its editor;
        // nothing is deleted here.
        itemClickHandler.onItemRemoved(getRuleId(position));
    }

    @Override
    public void editSelected() {
        long[] positions = getSelectedIds();
        // Editing applies only when exactly one rule is selected; with none or several selected,
        // nothing happens.
        if (positions != null && positions.length == 1) {
            itemClickHandler.onItemRemoved(getRuleId((int) positions[0]));
        }
    }

    @Override
    public void deleteSelected() {
        long[] positions = getSelectedIds();
        // Clearing the selection here does not touch the adapter, so the positions read before it
        // still map to the same rules in the loop.
        clearSelection();
        if (positions != null) {
            long[] ruleIds = new long[positions.length];
            for (int i = 0; i < positions.length; i++) {
                ruleIds[i] = getRuleId((int) positions[i]);
            }
            // All the rules go to the handler in one call, so it can stop, remove or mark them and
            // start one sync for the whole batch.
            itemClickHandler.onItemsRemoved(ruleIds);
        }
    }
}
