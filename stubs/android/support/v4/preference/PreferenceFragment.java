// Stands in for android.support.v4.preference.PreferenceFragment (support-v4 preference fragment
// library). A platform android.preference.PreferenceFragment, added as its child, holds and shows
// the preferences.
package android.support.v4.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class PreferenceFragment extends Fragment {
    private static final String TAG = "android.support:preferences";

    private android.preference.PreferenceFragment mPreferences;

    /** The platform fragment that holds the preferences. */
    public static class PlatformPreferences extends android.preference.PreferenceFragment {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.app.FragmentManager manager = getPlatformChildFragmentManager();
        mPreferences = (android.preference.PreferenceFragment) manager.findFragmentByTag(TAG);
        if (mPreferences == null) {
            mPreferences = new PlatformPreferences();
            manager.beginTransaction().add(android.R.id.list_container, mPreferences, TAG).commitNow();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(android.R.id.list_container);
        return frame;
    }

    public void addPreferencesFromResource(int preferencesResId) {
        mPreferences.addPreferencesFromResource(preferencesResId);
    }

    public Preference findPreference(CharSequence key) {
        return mPreferences.findPreference(key);
    }
}
