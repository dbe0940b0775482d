/*
 * Drives the two ways of importing SSH keys from external storage. showImportWayDialog checks that
 * storage is mounted, lets the user pick the file manager or smart search, and leaves the choice
 * in importWay for ImportWayClickListener to act on. The static search path shows a progress
 * dialog and scans storage in the background. Through SearchResultListener, it then lists the
 * found key paths in a multi-choice dialog whose checked paths go to ImportConfirmListener. The
 * fields are package-private so the listeners in this package can read them.
 */
package com.server.auditor.ssh.client.keymanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.dialogs.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.List;

public class KeyImportDialog {

    /**
     * Index of the chosen import way: 0 for the file manager, 1 for smart search. It also
     * preselects that radio item when the same instance shows the dialog again.
     */
    int importWay = 0;
    Context context;
    final Fragment fragment;
    SmartSearchListener searchListener;

    public interface SmartSearchListener{
        void startSmartSearch();
    }

    public KeyImportDialog(Context context, Fragment fragment){
        // A null context fails at once. The fragment may be null, in which case the context must
        // be an Activity for the file-chooser path.
        if( context == null ) throw new IllegalArgumentException("context is null");
        this.context = context;
        this.fragment = fragment;
    }

    /**
     * The progress dialog is handed to the result listener, which dismisses it when the search
     * finishes while the fragment is still added.
     */
    public static void searchSdCardForKeys(Fragment fragment){
        ProgressDialogHelper progress = new ProgressDialogHelper(fragment.getActivity(), fragment.getString(R.string.searching_progress_dialog_message));
        progress.show();

        SdCardKeySearch search = new SdCardKeySearch();
        search.setListener(SearchResultListener.create(fragment, progress));
        search.startSearch();
    }

    static void showKeyChooser(Fragment fragment, List<String> paths){
        if(warnIfListEmpty(fragment.getActivity(), paths)){
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle(fragment.getString(R.string.dialog_choose_key));

        // All items start unchecked and the selected list starts empty. The selection listener and
        // the OK listener share that one list, so OK imports exactly what is checked at that
        // moment.
        boolean[] checkedItems = new boolean[paths.size()];
        CharSequence []sequences = paths.toArray(new CharSequence[paths.size()]);
        final List<String> selected = new ArrayList<>();
        builder.setMultiChoiceItems(sequences, checkedItems, SelectionClickListener.create(selected, paths));

        builder.setNegativeButton(R.string.cancel, CancelClickListener.getInstance());
        builder.setPositiveButton(R.string.ok, ImportConfirmListener.create(selected, fragment));
        builder.create().show();
    }

    /**
     * Returns true and shows a toast when there are no paths, so the caller shows no chooser at
     * all.
     */
    private static boolean warnIfListEmpty(Context context, List<String> paths)
    {
        boolean isPathsEmpty = paths.isEmpty();
        if (isPathsEmpty)
        {
            Toast.makeText(context,
                    context.getString(R.string.list_ssh_key_file_name_is_empty),
                    Toast.LENGTH_LONG).show();
        }

        return isPathsEmpty;
    }

    private boolean isSdCardMounted(){
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public void showImportWayDialog(){
        if(!isSdCardMounted()){
            final AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            tracker.sendTimingLabelled("Import Dialog Util", "Dialog Choose Way", "No sd card error", 0);

            Toast.makeText(context, context.getString(R.string.sd_card_not_available),
                    Toast.LENGTH_LONG).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.dialog_import_way));
        CharSequence []items = { context.getString(R.string.import_file_manager), context.getString(R.string.import_search_sd_card) };
        // Picking a radio item only records its index; nothing happens until OK is pressed.
        builder.setSingleChoiceItems(items, importWay , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                importWay = which;
            }
        });

        builder.setPositiveButton(R.string.ok, ImportWayClickListener.create(KeyImportDialog.this));
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    public void setSearchListener(SmartSearchListener listener){
        this.searchListener = listener;
    }
}
