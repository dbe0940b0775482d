/*
 * Runs the sign-up screen as a chain of three service actions: check the username, register, then
 * log in. After the base validation it shows progress, saves the sync-identities checkbox choice
 * and asks whether the email is free. A free email is registered with the stored purchase token
 * and subscription SKU, and a 201 reply clears those preferences and starts a login. A successful
 * login goes through handleApiKey, and only once the key is stored are the first settings pushed.
 * The screen also shows a yearly-price banner for the annual SKU and animates the password hint on
 * focus changes.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.keystore.events.KeyStoredListener;
import com.server.auditor.ssh.client.purchase.SubscriptionSkus;
import com.server.auditor.ssh.client.util.EmailUtils;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.synchronization.api.models.CheckUserName;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.synchronization.api.models.user.User;

import java.net.HttpURLConnection;

public class RegistrationFragment extends BaseLoginFragment {

    /**
     * Bound in bindViews; its state is saved as a preference in checkUserName.
     */
    private CheckBox syncSshKeyCheckBox;

    public static RegistrationFragment newInstance() {
        Bundle args = new Bundle();
        RegistrationFragment registrationFragment = new RegistrationFragment();
        registrationFragment.setArguments(args);
        return registrationFragment;
    }

    private void checkUserName() {
        // An invalid email closes the progress dialog that validateAndCollectInput opened and
        // stops the chain here.
        if (EmailUtils.isValidEmail(username)) {
            // The checkbox choice is saved before the availability request, so it stays saved even
            // if registration later fails.
            preferences.edit().putBoolean(getString(R.string.settings_key_sync_identities),
                    syncSshKeyCheckBox.isChecked())
                    .apply();
            AppComponent.getInstance().getSyncServiceHelper().checkUserName(username);
        } else {
            progressDialog.dismiss();
            showFieldError(R.string.error_incorrect_format);
        }
    }

    private void register() {
        // This key has to match the one removed after a 201 reply; with no purchase stored, the
        // token is an empty string.
        String purchaseToken = preferences.getString("sa_pro_purchase_tooken", "");
        // Falls back to the annual SKU, the same default bindViews uses to choose the banner.
        String sub_sku = preferences.getString("sa_pro_subscription_sku", SubscriptionSkus.annualSkuId);
        String appName = getActivity().getPackageName();
        // The same hashedPassword value fills both password arguments of User.
        User user = new User(username, hashedPassword, hashedPassword,
                getStoreName(), purchaseToken, sub_sku, "", appName);
        AppComponent.getInstance().getSyncServiceHelper().registration(user);
    }

    @Override
    protected void bindViews(View rootview) {
        super.bindViews(rootview);
        setupPasswordFocusListener();
        syncSshKeyCheckBox = (CheckBox) rootview.findViewById(R.id.checkBoxSyncSshKeyPassword);
        syncSshKeyCheckBox.setVisibility(View.VISIBLE);
        rootview.findViewById(R.id.buttonForgotPassword).setVisibility(View.GONE);
        TextView topLevelTextView = (TextView) rootview.findViewById(R.id.topLevelTextView);
        View topLevelLayout = rootview.findViewById(R.id.topLevelLayout);
        // With no SKU stored the default is annual, so the yearly price is shown.
        String subSku = preferences.getString("sa_pro_subscription_sku", SubscriptionSkus.annualSkuId);
        if(subSku.equals(SubscriptionSkus.annualSkuId)){
            topLevelTextView.setText(getString(R.string.yearly_price));
        }else{
            topLevelLayout.setVisibility(View.GONE);
        }
        setupLoginLink(rootview);
    }

    private void setupLoginLink(View rootLayout) {
        Button alreadyHaveAnAccount = (Button) rootLayout.findViewById(R.id.alreadyHaveAnAccount);
        alreadyHaveAnAccount.setVisibility(View.VISIBLE);
        alreadyHaveAnAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra uses the same key LoginFragment.newInstance stores, and
                // FLAG_ACTIVITY_FORWARD_RESULT hands any result owed by this activity on to
                // LoginActivity before this one finishes.
                Intent intent = new Intent(getContext(), LoginActivity.class);
                intent.setAction("sa_action_login");
                intent.putExtra("is_need_update_subscription", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                getActivity().finish();
            }
        });
    }

    @Override
    protected void onServiceAction(String action, int resultCode, Bundle resultData) {
        switch (action) {
            case "action_check_username":
                if (resultCode == HttpURLConnection.HTTP_OK) {
                    CheckUserName checkUserName = resultData.getParcelable("bundle_result");
                    // A true result is taken as the email being free and moves on to registration;
                    // false puts the "already used" error on the password field.
                    if (checkUserName.getResult()) {
                        register();
                    } else {
                        progressDialog.dismiss();
                        passwordField.setError(getString(R.string.this_email_already_used));
                    }
                } else {
                    // A non-200 reply ends the chain with a generic toast.
                    progressDialog.dismiss();
                    showToast(R.string.unexcpected_error);
                }
                break;
            case "action_registration":

                // Only 201 Created counts as registered; any other code just closes the progress
                // dialog with no message.
                if (resultCode == HttpURLConnection.HTTP_CREATED) {
                    AnalyticsTracker.getInstance().sendTimingLabelled("Purchase Dialog", "Registration Flow", "Registered", 0L);
                    // The purchase preferences are cleared only after a confirmed registration, so
                    // a failed attempt can reuse them.
                    preferences.edit().remove("sa_pro_purchase_tooken").commit();
                    preferences.edit().remove("sa_pro_subscription_sku").commit();
                    // Logs in with the credentials just registered, and its reply returns as
                    // action_login.
                    startLogin();
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                break;
            case "action_login":
                if (resultCode == HttpURLConnection.HTTP_OK) {
                    // The progress dialog is not closed in this branch.
                    continueRegistration(resultData);
                } else {
                    showLoginError();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
        }
    }

    private void continueRegistration(final Bundle resultData) {
        handleApiKey(new KeyStoredListener() {
            @Override
            public void onKeyStored() {
                SASettings settings = new SASettings(TermiusApplication.getAppContext());
                // The first settings are pushed only after the API key is stored.
                syncServiceHelper.putSettingsFirstly(settings);
            }
        }, resultData);
    }

    private void showLoginError() {
        showFieldError(R.string.error_wrong_login_password);
        passwordField.setHideUnderline(false);
        passwordField.setError(getString(R.string.error_wrong_login_password));
    }

    private void setupPasswordFocusListener() {
        android.view.View.OnFocusChangeListener focusListener = new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                int viewId = view.getId();
                // The listener is attached only to passwordField, but it still checks the id
                // before animating.
                if (viewId == R.id.editTextPassword) {
                    animatePasswordInfo(hasFocus);
                }
            }
        };
        passwordField.setOnFocusChangeListener(focusListener);
    }

    @Override
    protected boolean validateAndCollectInput() {
        if (super.validateAndCollectInput()) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

            checkUserName();
        }
        // Always returns true, whether or not validation passed.
        return true;
    }

    /**
     * Slides the login and password block down by the hint's measured height and fades the hint in
     * on focus, then reverses both on blur. For a 48 px hint, focus moves the block from 0 to 48
     * and sets topMargin to 48 at the end; blur moves it from there by -48 and resets topMargin to
     * 0. A height of 0, as before layout, skips the animation entirely.
     */
    private void animatePasswordInfo(final boolean IsVisible) {
        float fromAlpha;
        float toAlpha;
        final TextView passwordInfo = (TextView) getView().findViewById(R.id.textViewPasswordInformation);
        final LinearLayout passwordAndLoginViews = (LinearLayout) getView().findViewById(R.id.passwordAndLoginViews);
        final int animationDistance = passwordInfo.getMeasuredHeight();
        if (animationDistance > 0) {
            TranslateAnimation moveOfInfoText;
            int fromY = 0;
            int toY = 0;
            if (IsVisible) {
                fromAlpha = 0.0f;
                toAlpha = 1.0f;
                toY = animationDistance;
            } else {
                toY = -animationDistance;
                fromAlpha = 1.0f;
                toAlpha = 0.0f;
            }

            moveOfInfoText = new TranslateAnimation(0, 0, fromY, toY);
            int ANIMATION_DURATION = 500;
            moveOfInfoText.setDuration(ANIMATION_DURATION);
            // No fill on the translation, because the end listener moves the block with topMargin;
            // a kept transform would add the offset twice.
            moveOfInfoText.setFillAfter(false);
            moveOfInfoText.setFillEnabled(true);

            AlphaAnimation appearanceAnim = new AlphaAnimation(fromAlpha, toAlpha);
            appearanceAnim.setDuration(ANIMATION_DURATION);
            // The fade keeps its end alpha, so the hint stays visible or transparent after it
            // ends.
            appearanceAnim.setFillAfter(true);

            // Both animations last 500 ms, so this listener on the fade also sets the block's
            // final layout when the slide finishes.
            appearanceAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The hint becomes visible when the fade-in starts, while hiding waits until
                    // the fade-out has ended.
                    if (IsVisible) {
                        passwordInfo.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The cast requires the block's parent to be a FrameLayout.
                    FrameLayout.LayoutParams relativeParams = (FrameLayout.LayoutParams) passwordAndLoginViews.getLayoutParams();
                    if (!IsVisible) {
                        relativeParams.topMargin = 0;
                        passwordAndLoginViews.setLayoutParams(relativeParams);
                        passwordInfo.setVisibility(View.INVISIBLE);
                    } else {
                        relativeParams.topMargin = animationDistance;
                        passwordAndLoginViews.setLayoutParams(relativeParams);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            passwordAndLoginViews.setAnimation(moveOfInfoText);
            passwordAndLoginViews.startAnimation(moveOfInfoText);

            passwordInfo.setAnimation(appearanceAnim);
            passwordInfo.startAnimation(appearanceAnim);
        }
    }

}
