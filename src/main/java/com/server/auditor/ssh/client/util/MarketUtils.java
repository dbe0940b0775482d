/*
 * Builds a Play Store market link for the running app from the package name the package manager
 * reports.
 */
package com.server.auditor.ssh.client.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class MarketUtils {
    public static String getMarketUrl(Context context) {
        String pakageName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            pakageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "market://details?id=" + pakageName;
    }
}
