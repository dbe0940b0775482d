/*
 * Hosts the login or registration fragment, chosen from the intent action, and forwards menu taps
 * and activity results to it. onCreate reads the action and the stored purchase token, then
 * setupActionBar and setupFragment apply the same three-way choice: the "sa_action_login" action
 * shows LoginFragment; any other action, for a logged-in user with a stored purchase token, asks
 * the sync helper to update the subscription and closes at once; otherwise RegistrationFragment is
 * shown. The chosen title is also reported to analytics as the screen name.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.logging.DebugLog;

public class LoginActivity extends SshBaseFragmentActivity {

    /**
     * Set by setupFragment; it stays null on the subscription-update path, where the activity
     * finishes instead.
     */
    private BaseLoginFragment fragment;
    private String action;
    private String purchaseToken;

    /**
     * Runs before setupFragment. The title it picks is sent to AnalyticsTracker as the screen
     * name, so with the "sa_action_login" action the screen is reported under the login_screen
     * string.
     */
    private void setupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if ("sa_action_login".equals(action)) {
                actionBar.setTitle(R.string.login_screen);
            } else {

                if (com.server.auditor.ssh.client.app.AppSession.getInstance().isLoggedIn() &&
                        !TextUtils.isEmpty(purchaseToken)) {
                    actionBar.setTitle(R.string.update_subscription_screen);
                } else {
                    actionBar.setTitle(R.string.registration_screen);
                }
            }
            actionBar.setDisplayHomeAsUpEnabled(true);

            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
            analyticsTracker.sendScreen(actionBar.getTitle().toString());
        }
    }

    private void setupFragment() {
        // Like setupActionBar, a null action falls through to registration.
        if ("sa_action_login".equals(this.action)) {
            // The "is_need_update_subscription" extra is false when absent.
            fragment = LoginFragment.newInstance(getIntent().getBooleanExtra("is_need_update_subscription",
                    false));
        } else {

            if (com.server.auditor.ssh.client.app.AppSession.getInstance().isLoggedIn() &&
                    !TextUtils.isEmpty(purchaseToken)) {
                DebugLog.logDebug("SubscriptionTest", "Update subscription after buy");
                // The stored purchase token is passed with this activity as context, and the
                // activity then finishes without a fragment or a result.
                AppComponent
                        .getInstance()
                        .getSyncServiceHelper()
                        .updateSubscription(this, purchaseToken);
                finish();
                return;
            }
            fragment = RegistrationFragment.newInstance();
        }

        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.container, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the fragment sees Smart Lock results, such as the credential read it
        // handles under request code 2.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_container);

        Intent intent = getIntent();
        if (intent != null) {
            action = intent.getAction();
        }
        // An absent token reads as empty, which the TextUtils.isEmpty checks treat as no purchase.
        purchaseToken = AppComponent.getInstance().getPreferences().getString("sa_pro_purchase_tooken", "");

        setupActionBar();
        setupFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.login_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value;
        switch (item.getItemId()) {
            case R.id.login:
                // The login item only runs the fragment's validation and input collection; its
                // return value is not used here.
                fragment.validateAndCollectInput();
                value = true;
                break;

            default:
                value = super.onOptionsItemSelected(item);
                break;
        }
        return value;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // A null action means registration; the login item is always visible, and on registration it
        // becomes a check icon titled for registration.
        if ("sa_action_login".equals(action)) {
            menu.findItem(R.id.login).setVisible(true);
        } else {
            menu.findItem(R.id.login).setVisible(true)
                    .setIcon(R.drawable.ic_check_white)
                    .setTitle(R.string.registration_screen);
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
