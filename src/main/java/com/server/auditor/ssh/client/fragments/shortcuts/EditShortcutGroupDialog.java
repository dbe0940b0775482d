/*
 * Lets the user build or edit a group of exactly four shortcut keys and stores it through the
 * shortcuts database adapter. Keys picked in the embedded key grid are appended to selectedKeys
 * and drawn into the next of four slot views; backspace clears the last slot, and save requires
 * all four slots filled. Saving updates the row of a group that has a positive local id, or
 * otherwise inserts a new row ordered ahead of the stored minimum. The target fragment is then
 * called back directly, and the dialog is dismissed on tablets or popped from the back stack
 * elsewhere.
 */
package com.server.auditor.ssh.client.fragments.shortcuts;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.database.adapters.ShortcutsTrainDBAdapter;
import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyViewStyler;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyboardShortcutGroup;
import com.tonicartos.widget.amazinggridview.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.List;

public class EditShortcutGroupDialog extends DialogFragment {

    /**
     * Group being edited, or null when creating; a group with a local id of zero or less is also
     * saved as a new row.
     */
    private KeyboardShortcutGroup shortcutGroup;
    /**
     * Chosen keys in slot order; index i is shown in keyViews[i], so the list never holds more
     * than four entries through the grid listener.
     */
    private List<String> selectedKeys = new ArrayList<>(4);
    protected TextView titleView;
    /**
     * The four slot views, assigned in onCreateView.
     */
    private KeyTextView[] keyViews;
    private ShortcutsTrainDBAdapter dbAdapter;

    public EditShortcutGroupDialog() {
        // The database adapter is taken from the app component here, so every construction path,
        // including the no-argument one Android uses to re-create fragments, has it.
        dbAdapter = AppComponent.getInstance().getShortcutsTrainDBAdapter();
    }

    public static EditShortcutGroupDialog newInstance(KeyboardShortcutGroup shortcutGroup, Fragment targetFragment, int requestCode) {
        EditShortcutGroupDialog dialog = new EditShortcutGroupDialog();
        dialog.setTargetFragment(targetFragment, requestCode);
        dialog.shortcutGroup = shortcutGroup;

        // Keys are copied only from a group with exactly four keys; any other length leaves
        // selectedKeys empty, so the user starts from blank slots.
        if (shortcutGroup != null && shortcutGroup.getKeys().length == 4) {
            for (int i = 0; i < shortcutGroup.getKeys().length; i++) {
                dialog.selectedKeys.add(i, shortcutGroup.getKeys()[i]);
            }
        }

        return dialog;
    }

    private boolean saveGroup() {
        // Nothing is written unless all four slots hold non-empty keys; the false result makes the
        // save button show an error toast instead of closing.
        boolean success = isGroupFilled();
        if (success) {
            if ((shortcutGroup != null) && (shortcutGroup.getLocalId() > 0)) {
                shortcutGroup.setKeys(selectedKeys.toArray(new String[0]));
                ShortcutsTrainDBModel model = new ShortcutsTrainDBModel(shortcutGroup);
                dbAdapter.editByLocalId(shortcutGroup.getLocalId(), model.toContentValues());
            } else {
                // A new group gets an order 100 below the smallest stored one, e.g. a minimum of
                // 50 gives -50, matching the adapter's rule that position 0 has the lowest order.
                double minOrder = dbAdapter.getMinOrder() - 100.0;
                ShortcutsTrainDBModel model = new ShortcutsTrainDBModel(selectedKeys.toArray(new String[4]), minOrder);
                dbAdapter.add(model);
            }
            // The result is delivered by calling the target's onActivityResult directly with the
            // request code set in newInstance.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        }

        return success;
    }

    private boolean isGroupFilled() {
        boolean groupFilled = false;
        // True only for exactly four keys with none null or empty; a list of four where one is ""
        // still fails.
        if (selectedKeys.size() == 4) {
            groupFilled = true;
            for (String key : selectedKeys) {
                groupFilled = groupFilled && !TextUtils.isEmpty(key);
            }
        }

        return groupFilled;

    }

    private void closeDialog() {
        // Tablets show this as a real dialog and dismiss it; otherwise the fragment was placed on
        // the back stack and is closed by popping it.
        if (getResources().getBoolean(R.bool.isTablet)) {
            dismiss();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title bar is removed because the layout carries its own title view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.create_shortcuts_dialog_fullscreen, container, false);
        titleView = (TextView) rootView.findViewById(R.id.shortcuts_dialog_title);
        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) rootView.findViewById(R.id.grid_view_keys);
        if (grid != null) {
            grid.setAreHeadersSticky(false);
            // The listener refers to keyViews, which is only assigned further down; this works
            // because it runs on a later click, after onCreateView has finished.
            grid.setAdapter(new KeyboardGridAdapter(getActivity(), new KeyboardGridAdapter.OnKeySelectedListener() {
                @Override
                public void onKeySelected(String key) {
                    // A key already in the group is refused with a toast; a fifth distinct key is
                    // ignored silently.
                    if (!selectedKeys.contains(key)) {
                        if (selectedKeys.size() < 4) {
                            selectedKeys.add(key);

                            // After the add, size - 1 is the new key's index, e.g. the first pick
                            // fills keyViews[0] and the fourth fills keyViews[3].
                            KeyViewStyler.applyStyle("Non Terminal Light", keyViews[selectedKeys.size() - 1]);
                            KeyViewStyler.setKey("Non Terminal Light", keyViews[selectedKeys.size() - 1], key, selectedKeys.size());
                        }

                    } else {
                        Toast.makeText(getActivity(), R.string.shortcut_already_in_group, Toast.LENGTH_SHORT).show();
                    }
                }
            }));
        }

        keyViews = new KeyTextView[4];
        keyViews[0] = (KeyTextView) rootView.findViewById(R.id.key_edit1);
        keyViews[1] = (KeyTextView) rootView.findViewById(R.id.key_edit2);
        keyViews[2] = (KeyTextView) rootView.findViewById(R.id.key_edit3);
        keyViews[3] = (KeyTextView) rootView.findViewById(R.id.key_edit4);

        for (KeyTextView keyView : keyViews) {
            // Every slot starts in the initial state; filled slots are then restyled below or as
            // keys are picked.
            keyView.setState(KeyTextView.KeyState.Initial);
        }

        // Only an existing group changes the title and pre-draws its keys; empty entries leave
        // their slot blank.
        if (shortcutGroup != null) {
            titleView.setText(R.string.shortcuts_edit_group_title);
            for (int i = 0; i < selectedKeys.size(); i++) {
                String key = selectedKeys.get(i);
                if (!TextUtils.isEmpty(key)) {
                    KeyViewStyler.applyStyle("Non Terminal Light", keyViews[i]);
                    KeyViewStyler.setKey("Non Terminal Light", keyViews[i], key, 0);
                }
            }
        }

        TextView backspace = (TextView) rootView.findViewById(R.id.key_backspace);
        KeyViewStyler.applyStyle("Non Terminal Light", backspace);
        KeyViewStyler.setIcon(backspace, R.drawable.ic_backspace_black);

        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The slot is cleared using the size before removal, so slot size - 1 matches the
                // key being removed; with no keys the tap does nothing.
                if (selectedKeys.size() > 0) {
                    KeyViewStyler.applyStyle("Non Terminal Light", keyViews[selectedKeys.size() - 1]);
                    KeyViewStyler.setKey("Non Terminal Light", keyViews[selectedKeys.size() - 1], "", selectedKeys.size());
                    selectedKeys.remove(selectedKeys.size() - 1);
                }
            }
        });

        View cancelButton = rootView.findViewById(R.id.cancel);
        View saveButton = rootView.findViewById(R.id.save);

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel closes without writing anything.
                    closeDialog();
                }
            });
        }

        if (saveButton != null) {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog stays open on a failed save so the user can finish the group.
                    if (saveGroup()) {
                        closeDialog();
                    } else {
                        Toast.makeText(getContext(), R.string.shortcuts_edit_empty_error_toast, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Window dialogWindow = getDialog().getWindow();
            if (dialogWindow != null) {
                // Stretching the window to full size and making it transparent lets the layout's
                // own background and the padding below set the visible bounds.
                dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // The dimension values are converted to whole pixels by truncation.
                int sidePadding = (int) getResources().getDimension(R.dimen.create_shortcut_dialog_paddings);
                int topPadding = (int) getResources().getDimension(R.dimen.create_shortcut_dialog_padding_top);
                getDialog().getWindow().getDecorView().setPadding(sidePadding, topPadding, sidePadding, sidePadding);
            }
        }
    }

}
