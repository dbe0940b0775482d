/*
 * Wires a toolbar save item to the subclass's saveChanges. The options menu is turned on in
 * onCreate, the item is added in onCreateOptionsMenu, and its tap is matched by id in
 * onOptionsItemSelected; wrapView puts a screen inside the background layout.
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
 * Editor screen with a save action in the toolbar.
 */
public abstract class BaseSaveMenuFragment extends BackgroundFragment implements Countable {

    protected abstract void saveChanges();

    protected View wrapView(View view) {
        return wrapWithLayout(view, R.layout.fragment_background);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns the options menu on so that onCreateOptionsMenu runs and the save item appears.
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
            saveChanges();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
