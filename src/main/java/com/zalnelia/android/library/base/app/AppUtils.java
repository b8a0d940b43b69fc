package com.zalnelia.android.library.base.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class AppUtils {

    private AppUtils() {
        // Unused
    }

    /**
     * @return The installed applications without the native (system) ones, so the user's own apps,
     * each with its install and update dates written by {@code dateFormat}.
     */
    @NonNull
    public static List<DeviceApplication> sortingNativeFromUserApp(
            @NonNull final PackageManager packageManager,
            @NonNull final SimpleDateFormat dateFormat) {
        final List<DeviceApplication> userApps = new ArrayList<>();
        for (final PackageInfo packageInfo : packageManager.getInstalledPackages(0)) {
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            userApps.add(new DeviceApplication(
                    packageInfo.packageName,
                    dateFormat.format(new Date(packageInfo.firstInstallTime)),
                    dateFormat.format(new Date(packageInfo.lastUpdateTime))));
        }
        return userApps;
    }
}
