package com.server.auditor.ssh.client.models.portforwarding;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * The fields of the port forwarding rule form, bound both ways to its views. The numbers given to
 * notifyPropertyChanged are the binding ids of the properties.
 */
public class PortForwardingFormModel extends BaseObservable {

    private String mType;
    private String mHost;
    private String mPort;
    private Integer mLocalPort;
    private Integer mRemotePort;

    /**
     * The number in the field, or null when it holds none.
     */
    public static Integer getIntText(MaterialEditText editText) {
        try {
            // Surrounding spaces are allowed. Empty text, non-digits and numbers outside the int
            // range all give null.
            return Integer.valueOf(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Rewrites the field only when it shows another number, so typing is not disturbed.
     */
    public static void setIntText(MaterialEditText editText, Integer value) {
        Integer current = getIntText(editText);
        // Compares numbers, not text, so "08" against 8 is left alone. Null clears the field only
        // when it holds a number.
        if (value == null ? current != null : !value.equals(current)) {
            editText.setText(value == null ? "" : String.valueOf(value));
        }
    }

    @Bindable
    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
        // These ids are fixed literals. If the generated binding ids change, the wrong property is
        // notified.
        notifyPropertyChanged(23);
    }

    @Bindable
    public String getHost() {
        return mHost;
    }

    public void setHost(String host) {
        mHost = host;
        notifyPropertyChanged(3);
    }

    @Bindable
    public String getPort() {
        return mPort;
    }

    public void setPort(String port) {
        mPort = port;
        notifyPropertyChanged(9);
    }

    @Bindable
    public Integer getLocalPort() {
        return mLocalPort;
    }

    public void setLocalPort(Integer localPort) {
        mLocalPort = localPort;
        notifyPropertyChanged(12);
    }

    @Bindable
    public Integer getRemotePort() {
        return mRemotePort;
    }

    public void setRemotePort(Integer remotePort) {
        mRemotePort = remotePort;
        notifyPropertyChanged(17);
    }
}
