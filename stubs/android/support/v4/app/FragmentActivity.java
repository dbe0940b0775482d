// Stands in for android.support.v4.app.FragmentActivity (Android support library): a platform
// Activity whose platform FragmentManager carries the support fragments.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    /**
     * A new wrapper on each call, where the support activity always returns one manager.
     */
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }

    public void onAttachFragment(Fragment fragment) {
    }

    /**
     * Back first pops the fragment back stack, as the support activity does.
     */
    @Override
    public void onBackPressed() {
        if (!getFragmentManager().isStateSaved() && getFragmentManager().popBackStackImmediate()) {
            return;
        }
        super.onBackPressed();
    }
}
