/*
 * Loading overlay fragment placed into the SFTP file-system frame while a connection is made,
 * which can optionally be tapped to cancel. show and hide add and remove it synchronously and
 * record the request in the shown flag. onStart checks that flag, so a hide that arrives before
 * the fragment has started still removes it. While its view exists it listens on the event bus and
 * treats a disconnect of its own file-system connection like a cancel.
 */
package com.server.auditor.ssh.client.sftp.dialogs;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.valmenex.terminal.session2.types.SessionType;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.containers.FloatingActionFragment;
import com.server.auditor.ssh.client.session.events.SessionDisconnectedEvent;
import com.server.auditor.ssh.client.util.EventBusHolder;

import org.greenrobot.eventbus.Subscribe;

public class SftpLoadingFragment extends FloatingActionFragment {

    /**
     * Package-private so CancelClickListener can read them; cancelable is taken from the arguments
     * in onCreateView.
     */
    boolean cancelable;
    CancelCallback cancelListener;
    private long connectionId;
    private boolean shown;
    private Animation fadeInAnimation;

    /**
     * Ignored while already shown or added. Executing pending transactions right away makes the
     * add take effect before returning, and commitAllowingStateLoss lets it run after state was
     * saved. Any exception is printed and swallowed.
     */
    public void show(FragmentManager fragmentManager) {
        if (!shown && !isAdded()) {
            try {
                shown = true;
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(R.id.sftp_file_system_frame_layout, this);
                ft.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setCancelListener(CancelCallback callback) {
        this.cancelListener = callback;
    }

    /**
     * Clears shown even when the fragment is not yet added, so a fragment still being started
     * removes itself in onStart.
     */
    public void hide(FragmentManager fragmentManager) {
        shown = false;
        if (isAdded()) {
            fadeInAnimation.cancel();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(this);
            ft.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.sftp_loading_layout, null);
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_in);
        TextView textViewCancel = (TextView) view.findViewById(R.id.textViewCancel);
        String uri = null;

        // Without arguments the overlay is not cancelable and its connection id stays 0.
        if (getArguments() != null) {
            cancelable = getArguments().getBoolean("Cancelable");
            uri = getArguments().getString("Uri");
            connectionId = getArguments().getLong("ConnectionId");
            if (cancelable)
                textViewCancel.setText(getString(R.string.sftp_connect_to_cancelable, uri));
            else
                textViewCancel.setText(getString(R.string.sftp_connect_to, uri));

        }

        // The cancel text is made visible only when a Uri argument was given; without one the
        // fade-in starts after a 500 ms offset.
        if (uri != null) {
            textViewCancel.setVisibility(View.VISIBLE);
        } else {
            fadeInAnimation.setStartOffset(500);
        }

        view.setAnimation(fadeInAnimation);
        view.setOnClickListener(CancelClickListener.create(this));
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBusHolder.getEventBus().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBusHolder.getEventBus().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onSessionDisconnected(SessionDisconnectedEvent event) {
        // Only file-system sessions whose id equals this overlay's connection id trigger the
        // cancel callback; the overlay does not hide itself here.
        if (event.type == SessionType.FileSystem) {
            if (Long.valueOf(event.connectionId).equals(this.connectionId)) {
                if (cancelListener != null)
                    cancelListener.onCancel();
            }
        }
    }

    @Override
    public void onStart() {
        if (!shown)
            hide(getFragmentManager());
        super.onStart();
    }

    public interface CancelCallback {
        void onCancel();
    }
}
