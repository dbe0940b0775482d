// Stands in for android.support.v7.app.AppCompatActivity (Android support library): the action
// bar and action modes are the platform ones, under the support types.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.view.StandaloneActionMode;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        // This makes a new wrapper on every call, while AppCompatActivity keeps one instance.
        return actionBar == null ? null : new ActionBar(actionBar);
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionMode startSupportActionMode(ActionMode.Callback callback) {
        StandaloneActionMode mode = new StandaloneActionMode(callback);
        if (!mode.start(this)) {
            return null;
        }
        return mode;
    }
}
