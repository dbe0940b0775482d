/*
 * Shows the premium upgrade dialog, which holds an expandable list of premium features, a price
 * line and a yearly button, and records analytics around each step. A billing helper is created in
 * onCreate and wired up in onCreateView. When the helper is ready, the fragment may resume an
 * existing purchase token as a subscription update, and it fills in the price. A yearly-button
 * click does one of three things: it starts that update, it starts a new subscription through the
 * helper after a network check, or it opens a web page. The fragment receives event-bus events
 * only between onStart and onStop, and it dismisses itself when a purchase completes or a
 * subscription-restored event arrives.
 */
package com.server.auditor.ssh.client.purchase;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.idunnololz.widgets.AnimatedExpandableListView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.app.AppComponent;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.purchase.AmazonPurchaseListener.AmazonTokenEvent;
import com.server.auditor.ssh.client.synchronization.SubscriptionRestoredEvent;
import com.server.auditor.ssh.client.util.AppUtils;
import com.server.auditor.ssh.client.util.EventBusHolder;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

public class PurchaseDialogFragment extends android.support.v4.app.DialogFragment {
    /**
     * Rows for the expandable list. populateFeatures rebuilds them, and the group click listener
     * indexes them by group position.
     */
    ArrayList<PremiumFeature> features = new ArrayList<>();
    private ProgressDialog progressDialog;
    private BillingHelper billingHelper;
    private TextView priceView;
    /**
     * Wall-clock milliseconds at the latest onStart. Both dialog timing events measure from this
     * value.
     */
    private long dialogOpenedAt;
    private SharedPreferences prefs;
    /**
     * Zero means the dialog-to-click delay has not been sent yet. Once it is nonzero, later clicks
     * on this instance skip that event.
     */
    private long goPremiumClickDelay = 0;

    /**
     * Takes the token path only when three things hold: a purchase token exists, the session is
     * logged in, and canPurchase is true. It is reached both from billing readiness and from
     * Amazon token events, so the monitor on the fragment stops two such calls from running the
     * check and startPurchase at the same time.
     */
    private void restorePurchaseIfNeeded() {
        synchronized (this) {
            if (!TextUtils.isEmpty(billingHelper.getPurchaseToken()) && AppSession.getInstance().isLoggedIn()) {
                if (canPurchase()) {
                    startPurchase();
                }
            }
        }
    }

    /**
     * Registers the billing callbacks before checking readiness. This way the restore and the
     * price update run whether the helper is already initialized or becomes initialized later.
     */
    private void initBilling(final View rootView) {
        priceView = (TextView) rootView.findViewById(R.id.tvGoPremiumDescr);

        billingHelper.setCallback(new BillingListener() {
            @Override
            public void onBillingInitialized() {
                // Callbacks may arrive after the fragment has left its activity, and getString and
                // dismiss need it attached.
                if (PurchaseDialogFragment.this.isAdded()) {
                    restorePurchaseIfNeeded();
                    updatePriceText();
                }
            }

            @Override
            public void onPurchaseCompleted() {
                if (PurchaseDialogFragment.this.isAdded()) {
                    dismiss();
                }
            }
        });

        // Handles a helper that is already initialized at the moment the callback is set.
        if (billingHelper.isInitialized()) {
            restorePurchaseIfNeeded();
            updatePriceText();
        }
    }

    /**
     * Waits for the first layout pass, when the list has real bounds, before placing the expand
     * indicators in the rightmost 50dp. It then sets the dialog window to the decor view's
     * measured size and removes itself, so the work runs once.
     */
    private void positionGroupIndicators(final AnimatedExpandableListView listView) {
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                if (PurchaseDialogFragment.this.isAdded()) {
                    // The relative setter exists only from API 18, so older versions use the
                    // absolute one. Example: right edge 1000px at density 2 gives an indicator
                    // from 900 to the list width.
                    if (Build.VERSION.SDK_INT < 18) {
                        listView.setIndicatorBounds(listView.getRight() - dpToPx(50), listView.getWidth());
                    } else {
                        listView.setIndicatorBoundsRelative(listView.getRight() - dpToPx(50), listView.getWidth());
                    }
                }

                int decorViewWidth = getDialog().getWindow().getDecorView().getWidth();
                int decorViewHeight = getDialog().getWindow().getDecorView().getHeight();
                getDialog().getWindow().setLayout(decorViewWidth, decorViewHeight);

                ViewTreeObserver obs = listView.getViewTreeObserver();
                // The listener-removal method was renamed in API 16, and versions below that use
                // the older name.
                if (Build.VERSION.SDK_INT >= 16) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }
            }

        });
    }

    /**
     * With no price from the helper, the layout's default description stays. The formatted string
     * is parsed as HTML.
     */
    private void updatePriceText() {
        String price = billingHelper.getPrice();
        if (!TextUtils.isEmpty(price)) {
            priceView.setText(Html.fromHtml(PurchaseDialogFragment.this.getString(R.string.go_premius_dest_wtih_price, price)));
        }
    }

    private void bindYearlyButton(View rootView) {
        View yearlyButton = rootView.findViewById(R.id.buttonYearly);

        yearlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlePurchaseClick();
            }
        });
    }

    private void startSubscriptionUpdate(String subscriptionSku) {
        showProgressDialog();
        AppComponent.getInstance().getSyncServiceHelper().updateSubscription(getActivity(), subscriptionSku);
    }

    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * True only when billing is available and the helper reports a subscription. Both the click
     * handler and the restore path check this.
     */
    private boolean canPurchase() {
        return billingHelper.isBillingAvailable() && billingHelper.isSubscribed();
    }

    /**
     * Three outcomes. With canPurchase and a logged-in session, it takes the token path in
     * startPurchase. With canPurchase but no session, it starts a new subscription flow through
     * logGoPremiumClick. Otherwise it opens the subscription page in a browser.
     */
    final void handlePurchaseClick() {
        if (canPurchase()) {
            if (AppSession.getInstance().isLoggedIn()) {
                startPurchase();
            } else {
                logGoPremiumClick();
            }
        } else {
            // Show the subscriptions dashboard in a web browser
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://app.example/subscription"));
            startActivity(intent);
        }
    }

    /**
     * Does nothing unless the helper is initialized. An existing token is sent as a subscription
     * update, and an empty token falls through to a new purchase.
     */
    private void startPurchase() {
        if (billingHelper.isInitialized() && !TextUtils.isEmpty(billingHelper.getPurchaseToken())) {
            startSubscriptionUpdate(billingHelper.getPurchaseToken());
        } else if (billingHelper.isInitialized() && TextUtils.isEmpty(billingHelper.getPurchaseToken())) {
            logGoPremiumClick();
        }
    }


    /**
     * Records the click with a zero timing value, then calls proceedWithPurchase, which can still
     * stop when there is no network.
     */
    private void logGoPremiumClick() {
        AnalyticsTracker.getInstance().sendTimingLabelled("Purchase Dialog", "Go Premium button", "Go Premium clicked", 0);

        proceedWithPurchase();
    }

    /**
     * Clears the list first, so a recreated view does not append a second copy. Some entries pass
     * a fifth argument with an extra drawable; the others pass only an icon, a title and two
     * descriptions.
     */
    private void populateFeatures() {
        features.clear();
        features.add(new PremiumFeature(R.drawable.ic_go_premium_sync, R.string.sync_feature, R.string.sync_feature_desc, R.string.sync_feature_desc_child, R.drawable.pro_sync_screen_framed));
        features.add(new PremiumFeature(R.drawable.ic_go_premium_sftp, R.string.path_picker_feature, R.string.path_picker_feature_desc, R.string.path_picker_feature_desc_child, R.drawable.pro_sftp_screen_framed));
        features.add(new PremiumFeature(R.drawable.ic_go_premium_dns, R.string.dns_feature, R.string.dns_feature_desc, R.string.dns_feature_desc_child));
        features.add(new PremiumFeature(R.drawable.ic_go_premium_proxy, R.string.proxy_feature, R.string.proxy_feature_desc, R.string.proxy_feature_desc_child));
        features.add(new PremiumFeature(R.drawable.ic_go_premium_snippets, R.string.snippets_feature, R.string.snippets_feature_desc, R.string.snippets_feature_desc_child));
        features.add(new PremiumFeature(R.drawable.ic_go_premium_terminal_tabs, R.string.tabs_feature, R.string.tabs_feature_desc, R.string.tabs_feature_desc_child, R.drawable.pro_tabs_screen_framed));
        features.add(new PremiumFeature(R.drawable.ic_password_paste_premium, R.string.paste_password_feature, R.string.paste_password_feature_desc, R.string.paste_password_feature_desc_child));
        features.add(new PremiumFeature(R.drawable.ic_go_premium_ac, R.string.autocomplete_feature, R.string.autocomplete_feature_desc, R.string.autocomplete_feature_desc_child));
        features.add(new PremiumFeature(R.drawable.ic_go_premium_aws_do, R.string.iaas_feature, R.string.iaas_desc, R.string.iaas_desc_child));
        features.add(new PremiumFeature(R.drawable.ic_go_premium_agent_forwarding, R.string.ssh_agent_forwarding, R.string.ssh_agent_forwarding_desc, R.string.ssh_agent_forwarding_desc_child));
        features.add(new PremiumFeature(R.drawable.ic_env_var_premium, R.string.env_variables_premium, R.string.env_variables_premium_desc, R.string.env_variables_premium_desc_child));
        features.add(new PremiumFeature(R.drawable.ic_go_premium_chain, R.string.chaining_hosts, R.string.chaining_hosts_desc, R.string.chaining_hosts_desc_child));
        features.add(new PremiumFeature(R.drawable.ic_go_premium_touch_id, R.string.fingerprint_feature, R.string.fingerprint_feature_desc, R.string.fingerprint_feature_desc_child));
        features.add(new PremiumFeature(R.drawable.ic_go_premium_lockpattern, R.string.lock_feature, R.string.lock_feature_desc, R.string.lock_feature_desc_child, R.drawable.pro_lock_screen_framed));
        features.add(new PremiumFeature(R.drawable.ic_go_premium_widget, R.string.widget_feature, R.string.widget_feature_desc, R.string.widget_feature_desc_child, R.drawable.pro_widget_screen_framed));
        features.add(new PremiumFeature(R.drawable.ic_go_premium_desktop_export, R.string.export_feature, R.string.export_feature_desc, R.string.export_feature_desc_child));
    }

    /**
     * Shows an indeterminate, cancelable progress dialog, and cancelling it also dismisses this
     * dialog if it is still attached. The dialog is kept in progressDialog so that onDismiss and
     * the empty-receipt event can close it.
     */
    private void showProgressDialog() {
        progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.update_subscription_screen), true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (isAdded()) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Sends the install-to-first-open delay only while the preference flag is true, then clears
     * the flag so the event fires once. If the install time is unavailable, the flag stays set and
     * the next start tries again.
     */
    private void trackFirstOpen() {
        if (prefs.getBoolean("should_send_purchase_dialog_open_event", false)) {
            Long firstInstallTime = AppUtils.getFirstInstallTime(getActivity());
            if (firstInstallTime != null) {
                long deltaMilis = (dialogOpenedAt - firstInstallTime);
                AnalyticsTracker.getInstance().sendTiming("Purchase Dialog", "Time Before Opened First Time", deltaMilis);
                prefs.edit().putBoolean("should_send_purchase_dialog_open_event", false).apply();
            }
        }
    }

    /**
     * Width is the smaller of the dimension resource and the display width. Available height is
     * the display height minus the top offset of the visible frame.
     */
    private void resizeDialog() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        Rect displayrect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(displayrect);

        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float density = displaymetrics.density;
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels - displayrect.top;

        int purchaseDialogWidth = (int) getResources().getDimension(R.dimen.purchase_dialog_width);
        int purchaseDialogHeight = (int) getResources().getDimension(R.dimen.purchase_dialog_height);

        int newWidth = (purchaseDialogWidth < width) ? purchaseDialogWidth : width;
        // A zero or too-tall dimension falls back to the available height minus 10dp. Example:
        // height 1200px, density 2 and dimension 1500px give 1200 - 20 = 1180.
        int newHeight = (purchaseDialogHeight < height && purchaseDialogHeight != 0) ? purchaseDialogHeight : (int) (height - 10 * density);

        getDialog().getWindow().setLayout(newWidth, newHeight);
    }

    /**
     * Without a network, hasInternetConnection shows a toast and sends an analytics event, and
     * subscribe is not called.
     */
    private void proceedWithPurchase() {
        if (hasInternetConnection()) {
            trackGoPremiumTiming();
            billingHelper.subscribe();
        }
    }

    /**
     * Sends two separate timings. Dialog-open-to-click is sent once per fragment instance, and
     * install-to-click is sent once per installation through the go_premium_was_used flag. An
     * install time of zero skips the second timing.
     */
    private void trackGoPremiumTiming() {
        if (goPremiumClickDelay == 0) {
            goPremiumClickDelay = System.currentTimeMillis() - dialogOpenedAt;
            AnalyticsTracker.getInstance().sendTiming("Purchase Dialog", "Time Before Clicked \u201cGo Premium\u201d", goPremiumClickDelay);
        }
        try {
            long installTime = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).firstInstallTime;
            if (!prefs.getBoolean("go_premium_was_used", false) && installTime != 0) {
                long deltaInstallAndClick = System.currentTimeMillis() - installTime;
                AnalyticsTracker.getInstance().sendTiming("Purchase Dialog", "Time Before Clicked \u201cGo Premium\u201d First Time", deltaInstallAndClick);
                prefs.edit().putBoolean("go_premium_was_used", true).apply();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package only loses the second timing: the exception is reported and the
            // purchase continues.
            Crashlytics.logException(e);
        }
    }

    /**
     * The host activity must be an SshBaseFragmentActivity, or the cast fails. The label of the
     * event sent on failure comes from source.
     */
    private boolean hasInternetConnection() {
        if (((SshBaseFragmentActivity) getActivity()).isNetworkConnected()) {
            return true;
        }
        showToast(getString(R.string.toast_internet_available));
        AnalyticsTracker.getInstance().sendTimingLabelled("Purchase Dialog", source, "No Internet Connection", 0);
        return false;
    }

    /**
     * Label for the no-connection event. It stays Purchase Flow until setSource replaces it.
     */
    private String source = "Purchase Flow";

    /**
     * Example: 50dp at density 2.625 is 131.25px; adding 0.5 gives 131.75, which truncates to 131.
     */
    public int dpToPx(float dp) {
        float px = dp * getResources().getDisplayMetrics().density;
        int pixels = (int) (px + 0.5f); // round to closest integer
        return pixels;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every activity result unchanged to the billing helper.
        billingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void onAmazonTokenUpdate(AmazonTokenEvent event) {
        // A non-empty receipt retries the token path. An empty one only closes a progress dialog
        // left over from a subscription update.
        if (!TextUtils.isEmpty(event.getReceiptId())) {
            restorePurchaseIfNeeded();
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation changes the screen size, so the window limits are recomputed.
        resizeDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One helper lives for the whole fragment and is released in onDestroy.
        billingHelper = BillingHelperFactory.create(getActivity());
        AnalyticsTracker.getInstance().sendScreen("Purchase Dialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes before
        // inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getDialog().getWindow().getAttributes().windowAnimations = android.R.style.Animation_Toast;
        super.onCreateView(inflater, container, savedInstanceState);
        populateFeatures();
        View view;
        view = inflater.inflate(R.layout.in_app_billing_fragment_old, null);

        final AnimatedExpandableListView listView = (AnimatedExpandableListView) view.findViewById(R.id.in_app_billing_listView);
        // The footer is not a group, so group positions still match entries in features one to
        // one.
        listView.addFooterView((LinearLayout) inflater.inflate(R.layout.footer_go_premium_list, null));
        listView.setAdapter(new PremiumFeatureAdapter(getActivity(), features));
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                if (listView.isGroupExpanded(groupPosition)) {
                    listView.collapseGroupWithAnimation(groupPosition);
                } else {
                    listView.expandGroupWithAnimation(groupPosition);
                    AnalyticsTracker.getInstance().sendTimingLabelled("Purchase Dialog", "Item Expanded", getString(features.get(groupPosition).getTitleResId()), 0);
                }
                // Returning true consumes the click, so the list does not also run its own
                // non-animated expand or collapse.
                return true;
            }

        });

        initBilling(view);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        positionGroupIndicators(listView);

        // A single stateless listener serves all four platform images by switching on the view id.
        PlatformIconClickListener platformIconClickListener = new PlatformIconClickListener();
        view.findViewById(R.id.premium_android_image).setOnClickListener(platformIconClickListener);
        view.findViewById(R.id.premium_desktop_image).setOnClickListener(platformIconClickListener);
        view.findViewById(R.id.premium_ipad_image).setOnClickListener(platformIconClickListener);
        view.findViewById(R.id.premium_iphone_image).setOnClickListener(platformIconClickListener);

        bindYearlyButton(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the helper created in onCreate.
        billingHelper.release();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Closes any progress dialog from a subscription update, so it does not stay on screen
        // after this dialog is gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item closes the dialog.
        dismiss();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        resizeDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reset on every start, so timings measure from the most recent start, not the first one.
        dialogOpenedAt = System.currentTimeMillis();
        trackFirstOpen();
        // Registered only while the fragment is started, and onStop unregisters it. Token and
        // subscription events are therefore handled here only in that window.
        EventBusHolder.getEventBus().register(PurchaseDialogFragment.this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusHolder.getEventBus().unregister(PurchaseDialogFragment.this);
    }

    @Subscribe
    public void onSubscriptionUpdated(SubscriptionRestoredEvent event) {
        // A restored subscription ends the flow. The isAdded check keeps a detached fragment from
        // calling dismiss.
        if (isAdded()) {
            dismiss();
        }
    }

    /**
     * Maps the four platform image ids to labels for an analytics event. Any other id sends
     * nothing.
     */
    private static class PlatformIconClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String clickedPlatform = null;
            switch (v.getId()) {
                case R.id.premium_desktop_image:
                    clickedPlatform = "Desktop";
                    break;
                case R.id.premium_iphone_image:
                    clickedPlatform = "iPhone";
                    break;
                case R.id.premium_ipad_image:
                    clickedPlatform = "iPad";
                    break;
                case R.id.premium_android_image:
                    clickedPlatform = "Android";

            }
            if (clickedPlatform != null) {
                AnalyticsTracker.getInstance().sendTimingLabelled("Purchase Dialog", "The Platform Icon Clicked", clickedPlatform, 0);
            }
        }
    }
}
