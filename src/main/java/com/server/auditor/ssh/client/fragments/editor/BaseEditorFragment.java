/*
 * Puts a save item from R.menu.save_menu in the toolbar and sends its tap to the subclass's
 * onSave. onCreate turns the options menu on, onCreateOptionsMenu adds the item and
 * onOptionsItemSelected routes it; getTitleResId returns the subclass's getTitleRes.
 */
package com.server.auditor.ssh.client.fragments.editor;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.layout.BackgroundFragment;
import com.server.auditor.ssh.client.interfaces.Countable;

/**
 * Base of the host, group and chain editors: the toolbar's save action calls onSave.
 */
public abstract class BaseEditorFragment extends BackgroundFragment implements Countable {

    protected abstract void onSave();

    public abstract int getTitleRes();

    @Override
    public int getTitleResId() {
        return getTitleRes();
    }

    protected View prepareView(View view) {
        return wrapWithLayout(view, R.layout.fragment_background);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call Android never calls onCreateOptionsMenu, so the save item would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.save_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            onSave();
            // Returning true marks the tap as handled; every other item goes on to the superclass.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
