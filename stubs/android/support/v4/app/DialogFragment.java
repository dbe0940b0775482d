// Stands in for android.support.v4.app.DialogFragment (Android support library): its SupportHost, a
// platform android.app.DialogFragment, makes, shows and dismisses the dialog.
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class DialogFragment extends Fragment {

    public void show(FragmentManager manager, String tag) {
        host().show(manager.mManager, tag);
    }

    public void dismiss() {
        host().dismiss();
    }

    public Dialog getDialog() {
        return mHost == null ? null : mHost.getDialog();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return host().createPlainDialog(savedInstanceState);
    }

    public void onCancel(DialogInterface dialog) {
    }

    public void onDismiss(DialogInterface dialog) {
        host().dismissed(dialog);
    }
}
