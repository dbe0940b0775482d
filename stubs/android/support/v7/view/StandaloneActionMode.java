// Stands in for android.support.v7.view.StandaloneActionMode (Android support library): runs a
// support ActionMode.Callback through the platform action mode of the activity; mContextView is
// the platform bar that shows the mode.
package android.support.v7.view;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class StandaloneActionMode extends ActionMode implements android.view.ActionMode.Callback {
    private final Callback mCallback;
    private android.view.ActionMode mMode;
    private View mDecor;
    private View mContextView;

    public StandaloneActionMode(Callback callback) {
        mCallback = callback;
    }

    public boolean start(Activity activity) {
        mDecor = activity.getWindow().getDecorView();
        return activity.startActionMode(this) != null;
    }

    @Override
    public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
        mMode = mode;
        mContextView = findContextView(mDecor);
        return mCallback.onCreateActionMode(this, menu);
    }

    private static View findContextView(View view) {
        if (view instanceof com.android.internal.widget.ActionBarContextView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findContextView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
        return mCallback.onPrepareActionMode(this, menu);
    }

    @Override
    public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
        return mCallback.onActionItemClicked(this, item);
    }

    @Override
    public void onDestroyActionMode(android.view.ActionMode mode) {
        mCallback.onDestroyActionMode(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        mMode.setTitle(title);
    }

    @Override
    public void invalidate() {
        mMode.invalidate();
    }

    @Override
    public void finish() {
        mMode.finish();
    }

    @Override
    public MenuInflater getMenuInflater() {
        return mMode.getMenuInflater();
    }
}
