/*
 * Forwards each broadcast it receives to one VisibilityListener, choosing onShow or onHide by
 * asking AppUtils.isNetworkAvailable at that moment rather than reading the intent.
 */
package com.server.auditor.ssh.client.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.server.auditor.ssh.client.interfaces.VisibilityListener;
import com.server.auditor.ssh.client.util.AppUtils;

/**
 * Tells its listener when the network comes back (onShow) or goes away (onHide).
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

    private VisibilityListener mListener;

    public void setListener(VisibilityListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before setListener, or after the listener was set to null, are
        // dropped.
        if (mListener == null) {
            return;
        }
        if (AppUtils.isNetworkAvailable(context)) {
            mListener.onShow();
        } else {
            mListener.onHide();
        }
    }
}
