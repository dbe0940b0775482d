/*
 * Screen that offers login, subscription restore and subscription purchase buttons, all routed
 * through one click handler. onCreateView inflates the layout, wires the three buttons to this
 * fragment, reports the screen to analytics and creates the billing helper that the restore button
 * later queries, so clicks rely on the view having been created first. Login and restore launch
 * LoginActivity through the host activity with request code 1. The purchase paths call into the
 * host, which must be an SshNavigationDrawerActivity.
 */
package com.server.auditor.ssh.client.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.containers.FloatingActionFragment;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.interfaces.Countable;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.purchase.BillingHelper;
import com.server.auditor.ssh.client.purchase.BillingHelperFactory;
import com.server.auditor.ssh.client.purchase.SubscriptionSkus;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;

public class UserInfoFragment extends FloatingActionFragment implements View.OnClickListener, Countable {
    /**
     * Created in onCreateView and read only when the restore button is clicked.
     */
    private BillingHelper subscriptionHelper;

    private void bindButtons(View view) {
        Button btn_login = (Button) view.findViewById(R.id.buttonLogin);
        Button btn_restore_subscription = (Button) view.findViewById(R.id.buttonRestoreSubscription);
        Button btn_buy_subscription = (Button) view.findViewById(R.id.buttonBuySubscription);
        btn_login.setOnClickListener(this);
        btn_restore_subscription.setOnClickListener(this);
        btn_buy_subscription.setOnClickListener(this);
    }

    @Override
    public int getTitleResId() {
        return R.string.user_info_title;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.buttonLogin:
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.setAction("sa_action_login");
                // Started from the activity, not the fragment, so the result with request code 1
                // is delivered to the activity's onActivityResult.
                getActivity().startActivityForResult(intent, 1);
                break;
            case R.id.buttonRestoreSubscription:
                String purchaseToken = subscriptionHelper.getPurchaseToken();
                // A non-empty token means an existing purchase was found. It and the annual SKU
                // are saved to default preferences before re-registration starts, so the login
                // screen can read them. An empty or null token falls back to the purchase dialog.
                if (!TextUtils.isEmpty(purchaseToken)) {
                    SharedPreferences sPreference = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    sPreference.edit().putString("sa_pro_purchase_tooken", purchaseToken).apply();
                    sPreference.edit().putString("sa_pro_subscription_sku", SubscriptionSkus.annualSkuId).apply();
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    loginIntent.setAction("sa_action_re-registration");
                    getActivity().startActivityForResult(loginIntent, 1);
                } else {
                    ((SshNavigationDrawerActivity) getActivity()).showPurchaseDialog();
                }
                break;
            case R.id.buttonBuySubscription:
                ((SshNavigationDrawerActivity) getActivity()).showPurchaseDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Stretches the parent container to fill both dimensions before inflating; container must
        // be non-null here.
        ViewGroup.LayoutParams containerLayoutParams = container.getLayoutParams();
        containerLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        containerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        container.setLayoutParams(containerLayoutParams);
        View infoView = inflater.inflate(R.layout.login_fragment, container, false);
        bindButtons(infoView);
        AnalyticsTracker.getInstance().sendScreen(getString(getTitleResId()));
        subscriptionHelper = BillingHelperFactory.create(getActivity());
        return infoView;
    }
}
