package com.zalnelia.android.library.base.app;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * One installed application inside the device JSON.
 */
public final class DeviceApplication {

    @Nullable
    @SerializedName("android_app_package")
    private final String androidAppPackage;

    @Nullable
    @SerializedName("date_first_install")
    private final String dateFirstInstall;

    @Nullable
    @SerializedName("date_last_update")
    private final String dateLastUpdate;

    public DeviceApplication(
            @Nullable final String androidAppPackage,
            @Nullable final String dateFirstInstall,
            @Nullable final String dateLastUpdate) {
        this.androidAppPackage = androidAppPackage;
        this.dateFirstInstall = dateFirstInstall;
        this.dateLastUpdate = dateLastUpdate;
    }
}
