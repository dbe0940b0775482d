/*
 * Compound view for choosing an SSH proxy in a host or group editor. It inflates its row and wires
 * one shared listener to the row and to the attach and detach buttons. It shows the proxy held in
 * the SshProperties given to setConfig, which must be set before the user picks or detaches a
 * proxy. setHostModels supplies the fragment manager used by the chooser and an optional group. A
 * group's proxy is merged in only as a hint when there is no own proxy. ProxyEnabledListener hears
 * only about changes to the own proxy.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSession;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.proxy.ProxyEditFragment;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.util.animation.CheckIconAnimation;
import com.server.auditor.ssh.client.groupconfig.GroupSshConfigurator;

public class ProxyEditorLayout extends LinearLayout {
    private LinearLayout contentView;
    private ImageButton attachButton;
    private ImageButton detachButton;
    private LinearLayout proxyLayout;
    private RelativeLayout flipAnimationLayout;
    private TextView proxyTextView;
    /**
     * Holds the own proxy; user picks and detaches write into it through setProxy.
     */
    private SshProperties config;
    private FragmentManager fragmentManager;
    private final Context context;
    /**
     * May be null; then detaching leaves the row empty instead of falling back to the group's
     * proxy.
     */
    private GroupDBModel groupModel;
    /**
     * Optional; when null, changes to the proxy are simply not reported.
     */
    private ProxyEnabledListener proxyEnabledListener;

    public ProxyEditorLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ProxyEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public ProxyEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * When animated, the icon flips from attach to detach, and the animation is reversed for a
     * null proxy. When not animated, only a present proxy switches the buttons; a null proxy
     * leaves them as they are.
     */
    private void showProxyState(Proxy proxy, boolean isAnimated) {
        if(isAnimated) {
            CheckIconAnimation checkIconAnimation = new CheckIconAnimation(attachButton, detachButton);
            if(proxy == null) {
                checkIconAnimation.reverse();
            }
            flipAnimationLayout.startAnimation(checkIconAnimation);
        } else {
            if(proxy != null) {
                attachButton.setVisibility(GONE);
                detachButton.setVisibility(VISIBLE);
            }
        }
    }

    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Because this view is passed as the root, the inflated layout is attached here and
        // inflate returns this view itself, so hiding contentView hides the whole widget.
        contentView = (LinearLayout) layoutInflater.inflate(R.layout.proxy_editor_item_layout, this);

        // The row is shown only when the feature is both available and enabled;
        // setVisibilityProxyLayout checks the enabled flag once more.
        if (AppSession.getInstance().isFeatureAvailable()
                && AppSession.getInstance().isFeatureEnabled()) {
            setVisibilityProxyLayout(VISIBLE);
        } else {
            setVisibilityProxyLayout(GONE);
        }

        proxyLayout = (LinearLayout) contentView.findViewById(R.id.ssh_proxy_layout);
        proxyTextView = (TextView) contentView.findViewById(R.id.ssh_proxy_text_view);

        flipAnimationLayout = (RelativeLayout) contentView.findViewById(R.id.ssh_flip_animation_proxy_layout);
        attachButton = (ImageButton) contentView.findViewById(R.id.ssh_attach_proxy_button);
        detachButton = (ImageButton) contentView.findViewById(R.id.ssh_detach_proxy_button);
        // One listener serves all three views and tells them apart by view id.
        ProxyClickListener proxyClickListener = new ProxyClickListener();
        proxyLayout.setOnClickListener(proxyClickListener);
        attachButton.setOnClickListener(proxyClickListener);
        detachButton.setOnClickListener(proxyClickListener);
    }

    private void loadGroupProxy() {
        // Reads the group's effective SSH properties by its database id and offers that proxy
        // through setMergeProxy, so it appears only as a hint when no own proxy is set. Callers
        // must make sure groupModel is not null.
        setMergeProxy(GroupSshConfigurator.getSshPropertiesForGroup(groupModel.getIdInDatabase()).getProxy());
    }

    protected void openProxyChooser(){
        // The chooser starts from the current own proxy, so config must already be set.
        ProxyEditFragment proxyEditFragment = ProxyEditFragment.newInstance(config.getProxy());
        proxyEditFragment.setListener(proxy -> {
            // A null result is ignored and the current proxy stays. A chosen proxy is stored as
            // the own proxy, with animation.
            if (proxy != null) {
                setProxy(proxy, false, true);
            }
        });

        // The chooser replaces the main content frame and is added to the back stack, so Back
        // returns to this editor.
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(R.id.content_frame, proxyEditFragment)
                .addToBackStack(null);

        transaction.commit();
    }

    public void setHostModels(FragmentManager fragmentManager, GroupDBModel groupModel) {
        this.fragmentManager = fragmentManager;
        this.groupModel = groupModel;
    }

    /**
     * Only the own proxy counts; a group hint shown in the row does not make this true.
     */
    public boolean hasProxy() {
        return config != null && config.getProxy() != null;
    }

    public void setConfig(SshProperties config) {
        this.config = config;
    }

    /**
     * Applies only when there is no own proxy, and shows the given proxy as a group hint without
     * animation. For a null proxy the else branch of setProxy clears the hint and text but leaves
     * config alone, because isFromGroup is true.
     */
    public void setMergeProxy(Proxy proxy) {
        if (config == null || config.getProxy() == null) {
            setProxy(proxy, true, false);
        }
    }

    public void setOnProxyEnabledListener(ProxyEnabledListener listener) {
        this.proxyEnabledListener = listener;
    }

    // A proxy inherited from the group is only shown as a hint.
    public void setProxy(Proxy proxy, boolean isFromGroup, boolean isAnimated) {
        // Group proxy with a value: only the hint changes, while text, tag, config and buttons
        // stay as they were. Example: host jump with port 2222 gives the hint jump:2222; a port of
        // 0 or below gives just jump.
        if (isFromGroup && proxy != null) {
            String proxyValue = proxy.getHost();
            if (proxy.getPort() > 0) {
                proxyValue = proxyValue.concat(":").concat(String.valueOf(proxy.getPort()));
            }
            proxyTextView.setHint(proxyValue);
        } else {
            // Every other case clears the hint first, so an own proxy or an empty row never keeps
            // an old group hint.
            proxyTextView.setHint("");
            // Only a user-side change updates config and tells the listener whether a proxy is now
            // set. A null group proxy reaches this branch but changes neither.
            if(!isFromGroup) {
                config.setProxy(proxy);
                if (proxyEnabledListener != null) {
                    proxyEnabledListener.onProxyEnabledChanged(proxy != null);
                }
            }
            if (proxy != null) {
                String proxyValue = proxy.getHost();
                if (proxy.getPort() > 0) {
                    proxyValue = proxyValue.concat(":").concat(String.valueOf(proxy.getPort()));
                }

                proxyTextView.setText(proxyValue);
                // The Proxy object is kept as the text view's tag; the null branch below clears
                // only the text.
                proxyTextView.setTag(proxy);
            } else {
                proxyTextView.setText("");
            }

            showProxyState(proxy, isAnimated);
        }
    }


    /**
     * The enabled flag overrides the requested value: when the feature is disabled the row is
     * hidden, so a request for VISIBLE still gives GONE. Availability is not checked here.
     */
    public void setVisibilityProxyLayout(int visibilityProxyLayout) {
        if (!AppSession.getInstance().isFeatureEnabled()) {
            contentView.setVisibility(GONE);
        } else {
            contentView.setVisibility(visibilityProxyLayout);
        }
    }

    private class ProxyClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The row and the attach button both open the chooser.
            switch (v.getId()) {
                case R.id.ssh_proxy_layout:
                case R.id.ssh_attach_proxy_button: {
                    openProxyChooser();
                    break;
                }
                case R.id.ssh_detach_proxy_button: {
                    // Detaching clears the own proxy with animation and reports false to the
                    // listener. For a group-bound editor it then shows the group's proxy as a
                    // hint, since the own proxy has just been cleared.
                    setProxy(null, false, true);
                    if(groupModel != null) {
                        loadGroupProxy();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Called with true when an own proxy is set and with false when it is cleared; group hints
     * never trigger it.
     */
    public interface ProxyEnabledListener {
        void onProxyEnabledChanged(boolean enabled);
    }
}
