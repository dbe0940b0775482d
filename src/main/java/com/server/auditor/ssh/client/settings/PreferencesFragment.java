/*
 * Builds the settings screen from R.xml.preferences and gives each category to its own handler,
 * which CategoryFactory picks by the category's key. Only the security handler is kept in a field,
 * because results for its activity requests arrive at this fragment and are forwarded to it. That
 * handler also gets a launcher, so its intents start through this fragment's
 * startActivityForResult and their results return here. onCreateView hides the host activity's
 * floating action menu and button before the preference list view is built.
 */
package com.server.auditor.ssh.client.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceCategory;
import android.support.v4.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.interfaces.Countable;
import com.server.auditor.ssh.client.preferences.ConnectionPreferences;
import com.server.auditor.ssh.client.preferences.FeedbackPreferences;
import com.server.auditor.ssh.client.preferences.NotificationPreferences;
import com.server.auditor.ssh.client.preferences.PinCodePreferences;
import com.server.auditor.ssh.client.preferences.TerminalSettingsPreferences;
import com.server.auditor.ssh.client.settings.preferences.handler.ShakePreferenceHandler;
import com.server.auditor.ssh.client.settings.preferences.handler.VolumePreferenceHandler;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;

public class PreferencesFragment extends PreferenceFragment implements Countable {

    /**
     * Assigned in onCreate; onActivityResult relies on it having been set there.
     */
    private PinCodePreferences categoryHandler;

    @Override
    public int getTitleResId() {
        return R.string.preferences;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 restarts the screen; the others are handled by the security category.
        switch (requestCode) {
            case 1:
                onStart();
                break;
            case 1001:
            case 1002:
            case 1004:
            case 1006:
            case 1003:
                // Only codes 1001 to 1004 and 1006 reach the security handler. Any other code
                // except 1, including 1005, falls through with no action.
                categoryHandler.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be inflated before the factory runs, because each handler looks up
        // its category with findPreference.
        addPreferencesFromResource(R.xml.preferences);
        // The saved bundle, which is null on first creation, is passed to AppSession as it is.
        AppSession.getInstance().restoreInstanceState(savedInstanceState);
        CategoryFactory factory = new CategoryFactory();
        // Each handler runs setup in its own constructor, so creating it here is enough. The
        // returned reference is dropped for every category except security.
        factory.createCategory(R.string.settings_key_category_terminal);
        factory.createCategory(R.string.settings_key_category_session);
        factory.createCategory(R.string.settings_key_notication_category);
        factory.createCategory(R.string.settings_key_volume_category);
        factory.createCategory(R.string.settings_key_shake_category);
        factory.createCategory(R.string.settings_key_about_category);
        // The cast works because the factory's switch builds a PinCodePreferences for this key.
        categoryHandler = (PinCodePreferences) factory.createCategory(R.string.settings_key_security_category);
        // Sends the handler's requests through this fragment, so their results come back to
        // onActivityResult above.
        categoryHandler.setActivityLauncher(new PinCodePreferences.ActivityLauncher() {
            @Override
            public void launchForResult(Intent intent, int requestCode) {
                startActivityForResult(intent, requestCode);
            }
        });

        // The screen name sent is the localized title string, so it changes with the device
        // language.
        AnalyticsTracker.getInstance().sendScreen(getString(getTitleResId()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These floating views belong to the host activity and may be absent, which is why each is
        // checked for null.
        FloatingActionMenu floatingActionMenu = (FloatingActionMenu) getActivity().
                findViewById(R.id.floating_action_menu);
        if(floatingActionMenu != null) {
            floatingActionMenu.removeAllMenuButtons();
            floatingActionMenu.hideMenu(false);
        }

        FloatingActionButton floatingActionButton = (FloatingActionButton) getActivity().
                findViewById(R.id.floating_action_button);
        if(floatingActionButton != null) {
            floatingActionButton.setImageResource(R.drawable.fab_add);
            floatingActionButton.hide(false);
            floatingActionButton.setEnabled(true);
        }

        container.setBackgroundColor(getResources().getColor(R.color.white));

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private class CategoryFactory {
        /**
         * Maps a category key resource to its handler, passing the activity as the context. A key
         * with no case in the switch returns null.
         */
        public BasePreferenceHandler createCategory(int keyId) {
            // The cast requires the key to name a PreferenceCategory in R.xml.preferences.
            PreferenceCategory category = (PreferenceCategory) findPreference(getString(keyId));
            BasePreferenceHandler handler = null;

            switch (keyId) {
                case R.string.settings_key_category_terminal:
                    // Only the terminal handler also receives the fragment manager.
                    handler = new TerminalSettingsPreferences(getActivity(), getFragmentManager(), category);
                    break;
                case R.string.settings_key_security_category:
                    handler = new PinCodePreferences(getActivity(), category);
                    break;
                case R.string.settings_key_category_session:
                    handler = new ConnectionPreferences(getActivity(), category);
                    break;
                case R.string.settings_key_notication_category:
                    handler = new NotificationPreferences(getActivity(), category);
                    break;
                case R.string.settings_key_shake_category:
                    handler = new ShakePreferenceHandler(getActivity(), category);
                    break;
                case R.string.settings_key_volume_category:
                    handler = new VolumePreferenceHandler(getActivity(), category);
                    break;
                case R.string.settings_key_about_category:
                    handler = new FeedbackPreferences(getActivity(), category);
                    break;
            }

            return handler;
        }
    }
}
