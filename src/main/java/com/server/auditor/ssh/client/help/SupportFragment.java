/*
 * Drives the help and feedback screen: a list of four support entries with a footer of share
 * buttons. It also sets up the UserVoice SDK each time the fragment is attached. onAttach builds a
 * config that carries the user's identity and device metadata, which happens before onCreateView
 * builds the list. onCreateView then wires the list rows to SupportItemClickListener and the
 * footer buttons to ShareClickListener. Both listeners read screenName from this fragment, so the
 * screen view and its click events share one analytics label.
 */
package com.server.auditor.ssh.client.help;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.fragments.containers.FloatingActionFragment;
import com.server.auditor.ssh.client.fragments.layout.LayoutUtils;
import com.server.auditor.ssh.client.interfaces.Countable;
import com.server.auditor.ssh.client.util.analytics.AnalyticsTracker;
import com.uservoice.uservoicesdk.a_2;
import com.uservoice.uservoicesdk.d_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SupportFragment extends FloatingActionFragment implements Countable {
    /**
     * Computed once when the class loads, for example "Acme X1 on Android 7.0". It is static so
     * that addDeviceMetadata can use it without a fragment instance.
     */
    public static final String deviceInfo = getDeviceName()+" on Android "+Build.VERSION.RELEASE;

    /**
     * Package-private so the two click listeners in this package can tag their events with it.
     */
    String screenName = "Help & Feedback";

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        configureUserVoice(context);
    }

    /**
     * Returns the same config object it was given, after the metadata map is passed to config.a.
     * Status is read from AppSession's pro flag at call time, so it reflects the state when this
     * method runs.
     */
    public static a_2 addDeviceMetadata(a_2 config) {
        final Map<String, String> deviceMetadata = new HashMap<>();
        String versionName = "2.6.26";
        deviceMetadata.put("App version",versionName);
        deviceMetadata.put("Status",AppSession.getInstance().isProMode() ? "Premium" : "Regular");
        deviceMetadata.put("Device", deviceInfo);
        config.a(deviceMetadata);

        return config;
    }

    private void configureUserVoice(Context context){
        a_2 config = new a_2("support.sshapp.example");

        // The user is anonymous when there is no API key or its username is empty. Otherwise the
        // username fills all three identity arguments.
        if ((AppSession.getInstance().getApiKey() == null) || TextUtils.isEmpty(AppSession.getInstance().getApiKey().getUsername())){
            config.a(null, "anonymous", null);
        } else {
            final String identifier = AppSession.getInstance().getApiKey().getUsername();
            config.a(identifier, identifier, identifier);
        }

        config.b(false);
        config.a(243650);
        config.c(false);

        // Metadata has to be added here, before d_2.a receives the config.
        addDeviceMetadata(config);

        d_2.a(config, context);
    }

    /**
     * Avoids printing the brand twice: manufacturer "acme" with model "acme X1" gives "Acme X1",
     * and model "X1" also gives "Acme X1". startsWith is case-sensitive, so manufacturer "Acme"
     * with model "acme X1" gives "Acme acme X1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return StringUtils.capitalize(model);
        } else {
            return StringUtils.capitalize(manufacturer) + " " + model;
        }
    }

    private View createFooterView() {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // Each of the three image views must exist in footer_support, or the setOnClickListener
        // calls below fail on null.
        View footerView = layoutInflater.inflate(R.layout.footer_support, null);

        ImageView facebookImg = (ImageView) footerView.findViewById(R.id.ImageButtonFacebook);
        ImageView twitterImg = (ImageView) footerView.findViewById(R.id.ImageButtonTwitter);
        ImageView googlePlusImg = (ImageView) footerView.findViewById(R.id.ImageButtonGPlus);

        // One listener serves all three buttons and tells them apart by view id.
        View.OnClickListener clickListener = ShareClickListener.create(this);

        facebookImg.setOnClickListener(clickListener);
        twitterImg.setOnClickListener(clickListener);
        googlePlusImg.setOnClickListener(clickListener);

        return footerView;
    }

    @Override
    public int getTitleResId() {
        return R.string.support_and_feedback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The view returned by super is not used; this screen inflates its own layout below.
        super.onCreateView(inflater, container, savedInstanceState);

        AnalyticsTracker.getInstance().sendScreen(screenName);

        View rootView = inflater.inflate(R.layout.support_activity, container, false);

        ListView listViewSupportItems = (ListView) rootView.findViewById(R.id.listViewSupportItems);
        // The footer takes the row after the four items, position 4, so item clicks can report
        // that position. Older Android versions also require footers to be added before
        // setAdapter.
        listViewSupportItems.addFooterView(createFooterView());

        // The order of these four strings fixes positions 0 to 3, which SupportItemClickListener
        // switches on. Reordering them changes which action each row runs.
        List<String> supportItemsArray = new ArrayList<>();

        supportItemsArray.add(getString(R.string.faq));
        supportItemsArray.add(getString(R.string.contact_support));
        supportItemsArray.add(getString(R.string.user_voice));
        supportItemsArray.add(getString(R.string.changelog));

        // The listener and the adapter get the same list, so the labels sent to analytics match
        // the rows shown.
        listViewSupportItems.setOnItemClickListener(SupportItemClickListener.create(this, supportItemsArray));
        listViewSupportItems.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, supportItemsArray));
        LayoutUtils.setFadeInAnimation(rootView);
        return rootView;
    }
}
