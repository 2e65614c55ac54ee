/*
 * Reads facts about the app and device from the system. The app label, IPv4 address, market
 * channel and versionName come from the package manager or connectivity service, and each lookup
 * answers "" rather than failing when the package or data is missing.
 */
package com.calledor.consultant.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.os.Build;
import android.os.Bundle;

import java.net.Inet4Address;

public class SystemInfo {
    public static String getAppName(Context context) {
        // loadLabel resolves the label whether the manifest gives it as text or as a resource.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** The device's IPv4 address on its active network, or "" when there is none. */
    public static String getIPAddress(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties properties = manager.getLinkProperties(manager.getActiveNetwork());
        if (properties != null) {
            for (LinkAddress address : properties.getLinkAddresses()) {
                // IPv6 addresses are skipped; the first IPv4 address in the link's list is
                // answered.
                if (address.getAddress() instanceof Inet4Address) {
                    return address.getAddress().getHostAddress();
                }
            }
        }
        return "";
    }

    /** The market channel from the manifest's MARKET meta-data, or "". */
    public static String getMarket(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A manifest with no meta-data block, or none named MARKET, answers "".
            return meta == null ? "" : meta.getString("MARKET", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The versionName, or "" when the package lookup fails. */
    public static String getVersion(Context context) {
        try {
            // versionName is null when the manifest sets none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getSdkVersion(Context context) {
        return Build.VERSION.SDK_INT;
    }
}
