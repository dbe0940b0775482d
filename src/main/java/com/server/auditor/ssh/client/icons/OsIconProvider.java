/*
 * Links each OS icon pair, normal and connected, to an OsModelType, and converts detected OS types
 * to model types. getOsModelType turns an OsType into a model type, and fromOsModelType maps that
 * type back to the constant whose drawables are shown.
 */
package com.server.auditor.ssh.client.icons;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.server.auditor.ssh.client.R;
import com.valmenex.terminal.transport.model.OsType;

import java.util.Locale;

/**
 * Icons of the operating systems a host can run; the names of the OS constants are the OS names
 * that the old data scheme stored.
 */
public enum OsIconProvider {
    /**
     * Each of the 17 constants has its own model type, and all 17 model types appear once, so the
     * lookup in fromOsModelType is one-to-one.
     */
    DEFAULT(OsModelType.none, R.drawable.os_default, R.drawable.os_default_active),
    LOCAL(OsModelType.android, R.drawable.os_android, R.drawable.os_android_active),
    raspbian(OsModelType.raspbian, R.drawable.os_raspbian, R.drawable.os_raspbian_active),
    centos(OsModelType.centos, R.drawable.os_centos, R.drawable.os_centos_active),
    osx(OsModelType.osx, R.drawable.os_osx, R.drawable.os_osx_active),
    ubuntu(OsModelType.ubuntu, R.drawable.os_ubuntu, R.drawable.os_ubuntu_active),
    openbsd(OsModelType.openbsd, R.drawable.os_openbsd, R.drawable.os_openbsd_active),
    netbsd(OsModelType.netbsd, R.drawable.os_netbsd, R.drawable.os_netbsd_active),
    freebsd(OsModelType.freebsd, R.drawable.os_freebsd, R.drawable.os_freebsd_active),
    suse(OsModelType.suse, R.drawable.os_suse, R.drawable.os_suse_active),
    redhat(OsModelType.redhat, R.drawable.os_redhat, R.drawable.os_redhat_active),
    fedora(OsModelType.fedora, R.drawable.os_fedora, R.drawable.os_fedora_active),
    mageia(OsModelType.mageia, R.drawable.os_mageia, R.drawable.os_mageia_active),
    arch(OsModelType.arch, R.drawable.os_arch, R.drawable.os_arch_active),
    gentoo(OsModelType.gentoo, R.drawable.os_gentoo, R.drawable.os_gentoo_active),
    debian(OsModelType.debian, R.drawable.os_debian, R.drawable.os_debian_active),
    linux(OsModelType.linux, R.drawable.os_linux, R.drawable.os_linux_active);

    /**
     * Model type names are lowercase because getOsModelType finds them by lower-casing OsType
     * names.
     */
    public enum OsModelType {
        none, android, raspbian, centos, osx, ubuntu, openbsd, netbsd, freebsd, suse, redhat,
        fedora, mageia, arch, gentoo, debian, linux
    }

    private final OsModelType mModelType;
    private final int mIconRes;
    private final int mConnectedIconRes;

    OsIconProvider(OsModelType modelType, int iconRes, int connectedIconRes) {
        mModelType = modelType;
        mIconRes = iconRes;
        mConnectedIconRes = connectedIconRes;
    }

    public OsModelType getModelType() {
        return mModelType;
    }

    public Drawable getDrawable(Context context) {
        // Drawables are resolved against the context's theme each time, so theme-dependent
        // attributes follow the current theme.
        return context.getResources().getDrawable(mIconRes, context.getTheme());
    }

    public Drawable getConnectedIcon(Context context) {
        return context.getResources().getDrawable(mConnectedIconRes, context.getTheme());
    }

    /**
     * The provider of a model type; none and a null type give DEFAULT.
     */
    public static OsIconProvider fromOsModelType(OsModelType modelType) {
        // A linear search in declaration order. A null type matches no constant, since no constant
        // holds a null type, and falls through to DEFAULT.
        for (OsIconProvider provider : values()) {
            if (provider.mModelType == modelType) {
                return provider;
            }
        }
        return DEFAULT;
    }

    /**
     * The model type of an OS detected on a connection; an unknown or null OS gives none.
     */
    public static OsModelType getOsModelType(OsType osType) {
        if (osType == null || osType == OsType.Unknown) {
            return OsModelType.none;
        }
        // Locale.US keeps the lower-casing independent of the device language; for example, a name
        // such as Ubuntu becomes ubuntu. valueOf throws IllegalArgumentException for a name that
        // is not a model type.
        return OsModelType.valueOf(osType.name().toLowerCase(Locale.US));
    }
}
