package com.zalnelia.android.library.base.device;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.zalnelia.android.library.base.app.DeviceApplication;

import java.util.List;

/**
 * Device description that Gson turns into JSON. The SerializedName values are the JSON keys, so
 * changing one changes the payload format. Renaming a Java field does not.
 */
public final class Device {

    /**
     * The constructor and builder never set id. It holds a value only when Gson fills it while
     * reading JSON into a Device.
     */
    @Nullable
    @SerializedName("id")
    private String id;

    @Nullable
    @SerializedName("description")
    private String description;

    /**
     * Like id, this field and dateUpdate are never set by the constructor or builder. They stay
     * null unless Gson fills them from JSON.
     */
    @Nullable
    @SerializedName("date_creation")
    private String dateCreation;

    @Nullable
    @SerializedName("date_update")
    private String dateUpdate;

    /**
     * This field is not final, unlike the device fields below, and it is never taken from the
     * builder.
     */
    @Nullable
    @SerializedName("base_version")
    private String baseVersion;

    @Nullable
    @SerializedName("operating_system")
    private final String operatingSystem;

    @Nullable
    @SerializedName("android_app_name")
    private final String androidAppName;

    @Nullable
    @SerializedName("android_app_gcm_id")
    private final String androidAppGcmId;

    /**
     * This is a primitive, so it is never null. When the builder's setter is not called, it
     * serializes as 0.
     */
    @SerializedName("android_app_version_code")
    private final int androidAppVersionCode;

    @Nullable
    @SerializedName("android_app_version_name")
    private final String androidAppVersionName;

    @Nullable
    @SerializedName("android_app_package")
    private final String androidAppPackage;

    @Nullable
    @SerializedName("android_device_id")
    private final String androidDeviceId;

    /**
     * This key is fed by the builder method androidDeviceFirstUniqueId, not by a method named
     * after the field.
     */
    @Nullable
    @SerializedName("android_device_id_u1")
    private final String androidDeviceIdU1;

    @Nullable
    @SerializedName("android_device_model")
    private final String androidDeviceModel;

    @Nullable
    @SerializedName("android_device_manufacturer")
    private final String androidDeviceManufacturer;

    /**
     * Held as text even though the builder takes an int. For example, 23 is stored as "23".
     */
    @Nullable
    @SerializedName("android_device_version_sdk")
    private final String androidDeviceVersionSdk;

    @Nullable
    @SerializedName("android_device_language")
    private final String androidDeviceLanguage;

    @Nullable
    @SerializedName("android_device_display_language")
    private final String androidDeviceDisplayLanguage;

    @Nullable
    @SerializedName("android_device_country")
    private final String androidDeviceCountry;

    @Nullable
    @SerializedName("android_device_timezone")
    private final String androidDeviceTimeZone;

    /**
     * The builder stores the int as text. For example, 2014 becomes "2014".
     */
    @Nullable
    @SerializedName("android_device_year")
    private final String androidDeviceYear;

    /**
     * The builder stores the boolean as text, so the value is exactly "true" or "false", or null
     * if never set.
     */
    @Nullable
    @SerializedName("android_device_rooted")
    private final String androidDeviceRooted;

    @Nullable
    @SerializedName("android_device_advertising_id")
    private final String androidDeviceAdvertisingId;

    /**
     * The list is only reachable through serialization, since no getter returns it.
     */
    @Nullable
    @SerializedName("android_device_apps")
    private final List<DeviceApplication> androidDeviceApps;

    /**
     * Private so that instances come only from DeviceBuilder.build(), or from Gson when reading
     * JSON. Almost every parameter is a String. Swapping two of them, here or in build(), still
     * compiles but silently moves values under the wrong JSON key.
     */
    private Device(
            @Nullable final String description,
            @Nullable final String operatingSystem,
            @Nullable final String androidAppName,
            @Nullable final String androidAppGcmId,
            final int androidAppVersionCode,
            @Nullable final String androidAppVersionName,
            @Nullable final String androidAppPackage,
            @Nullable final String androidDeviceId,
            @Nullable final String androidDeviceIdU1,
            @Nullable final String androidDeviceModel,
            @Nullable final String androidDeviceManufacturer,
            @Nullable final String androidDeviceVersionSdk,
            @Nullable final String androidDeviceLanguage,
            @Nullable final String androidDeviceDisplayLanguage,
            @Nullable final String androidDeviceCountry,
            @Nullable final String androidDeviceTimeZone,
            @Nullable final String androidDeviceYear,
            @Nullable final String androidDeviceRooted,
            @Nullable final String androidDeviceAdvertisingId,
            @Nullable final List<DeviceApplication> androidDeviceApps
    ) {
        this.description = description;
        // Always overwritten with this fixed string on construction. The builder cannot change it.
        this.baseVersion = "1.0.0-beta25";
        this.operatingSystem = operatingSystem;
        this.androidAppName = androidAppName;
        this.androidAppGcmId = androidAppGcmId;
        this.androidAppVersionCode = androidAppVersionCode;
        this.androidAppVersionName = androidAppVersionName;
        this.androidAppPackage = androidAppPackage;
        this.androidDeviceId = androidDeviceId;
        this.androidDeviceIdU1 = androidDeviceIdU1;
        this.androidDeviceModel = androidDeviceModel;
        this.androidDeviceManufacturer = androidDeviceManufacturer;
        this.androidDeviceVersionSdk = androidDeviceVersionSdk;
        this.androidDeviceLanguage = androidDeviceLanguage;
        this.androidDeviceDisplayLanguage = androidDeviceDisplayLanguage;
        this.androidDeviceCountry = androidDeviceCountry;
        this.androidDeviceTimeZone = androidDeviceTimeZone;
        this.androidDeviceYear = androidDeviceYear;
        this.androidDeviceRooted = androidDeviceRooted;
        this.androidDeviceAdvertisingId = androidDeviceAdvertisingId;
        // The list reference is kept as given. Later changes to the caller's list appear in this
        // Device and in its JSON.
        this.androidDeviceApps = androidDeviceApps;
    }

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Nullable
    public String getDateCreation() {
        return dateCreation;
    }

    @Nullable
    public String getDateUpdate() {
        return dateUpdate;
    }

    @Nullable
    public String getBaseVersion() {
        return baseVersion;
    }

    @Nullable
    public String getAndroidAppName() {
        return androidAppName;
    }

    @Nullable
    public String getAndroidAppGcmId() {
        return androidAppGcmId;
    }

    public int getAndroidAppVersionCode() {
        return androidAppVersionCode;
    }

    @Nullable
    public String getAndroidAppVersionName() {
        return androidAppVersionName;
    }

    @Nullable
    public String getAndroidAppPackage() {
        return androidAppPackage;
    }

    @Nullable
    public String getAndroidDeviceTimeZone() {
        return androidDeviceTimeZone;
    }

    @Nullable
    public String getAndroidDeviceId() {
        return androidDeviceId;
    }

    @Nullable
    public String getAndroidDeviceIdU1() {
        return androidDeviceIdU1;
    }

    /**
     * Returns the field serialized as android_device_model. The getter name differs from the field
     * name.
     */
    @Nullable
    public String getAndroidDeviceBuildModel() {
        return androidDeviceModel;
    }

    @Nullable
    public String getAndroidDeviceManufacturer() {
        return androidDeviceManufacturer;
    }

    @Nullable
    public String getOperatingSystem() {
        return operatingSystem;
    }

    @Nullable
    public String getAndroidDeviceVersionSdk() {
        return androidDeviceVersionSdk;
    }

    @Nullable
    public String getAndroidDeviceLanguage() {
        return androidDeviceLanguage;
    }

    @Nullable
    public String getAndroidDeviceDisplayLanguage() {
        return androidDeviceDisplayLanguage;
    }

    @Nullable
    public String getAndroidDeviceCountry() {
        return androidDeviceCountry;
    }

    @Nullable
    public String getAndroidDeviceYear() {
        return androidDeviceYear;
    }

    @Nullable
    public String getAndroidDeviceRooted() {
        return androidDeviceRooted;
    }

    /**
     * Every String setting starts as null and the version code starts as 0. Any setter left
     * uncalled carries that default into the built Device. Setters can be called in any order, and
     * the last call wins.
     */
    public static final class DeviceBuilder {

        private String description;
        private String operatingSystem;
        private String androidAppName;
        private String androidAppGcmId;
        /**
         * Stays 0 if androidAppVersionCode is never called.
         */
        private int androidAppVersionCode;
        private String androidAppVersionName;
        private String androidAppPackage;
        private String androidDeviceId;
        private String androidDeviceIdU1;
        private String androidDeviceModel;
        private String androidDeviceManufacturer;
        private String androidDeviceVersionSdk;
        private String androidDeviceLanguage;
        private String androidDeviceDisplayLanguage;
        private String androidDeviceCountry;
        private String androidDeviceTimeZone;
        private String androidDeviceYear;
        private String androidDeviceRooted;
        private String androidDeviceAdvertisingId;
        private List<DeviceApplication> androidDeviceApps;

        @NonNull
        public DeviceBuilder description(final String description) {
            this.description = description;
            return this;
        }

        @NonNull
        public DeviceBuilder operatingSystem(final String operatingSystem) {
            this.operatingSystem = operatingSystem;
            return this;
        }

        @NonNull
        public DeviceBuilder androidAppName(@NonNull final String appName) {
            this.androidAppName = appName;
            return this;
        }

        @NonNull
        public DeviceBuilder androidAppGcmId(@Nullable final String gcmId) {
            this.androidAppGcmId = gcmId;
            return this;
        }

        @NonNull
        public DeviceBuilder androidAppVersionCode(final int androidAppVersionCode) {
            this.androidAppVersionCode = androidAppVersionCode;
            return this;
        }

        @NonNull
        public DeviceBuilder androidAppVersionName(@NonNull final String androidAppVersionName) {
            this.androidAppVersionName = androidAppVersionName;
            return this;
        }

        @NonNull
        public DeviceBuilder androidAppPackage(@NonNull final String androidAppPackage) {
            this.androidAppPackage = androidAppPackage;
            return this;
        }

        /**
         * Fills androidDeviceIdU1, not androidDeviceId. Those are two separate JSON keys.
         */
        @NonNull
        public DeviceBuilder androidDeviceFirstUniqueId(
                @NonNull final String androidDeviceFirstUniqueId
        ) {
            this.androidDeviceIdU1 = androidDeviceFirstUniqueId;
            return this;
        }

        @NonNull
        public DeviceBuilder androidDeviceId(@NonNull final String id) {
            this.androidDeviceId = id;
            return this;
        }

        @NonNull
        public DeviceBuilder androidDeviceModel(final String model) {
            this.androidDeviceModel = model;
            return this;
        }

        @NonNull
        public DeviceBuilder androidDeviceManufacturer(final String androidDeviceManufacturer) {
            this.androidDeviceManufacturer = androidDeviceManufacturer;
            return this;
        }

        @NonNull
        public DeviceBuilder androidDeviceVersionSdk(final int androidDeviceVersionSdk) {
            // String.valueOf turns the SDK level into text, for example 26 into "26".
            this.androidDeviceVersionSdk = String.valueOf(androidDeviceVersionSdk);
            return this;
        }

        @NonNull
        public DeviceBuilder androidDeviceLanguage(final String androidDeviceLanguage) {
            this.androidDeviceLanguage = androidDeviceLanguage;
            return this;
        }

        @NonNull
        public DeviceBuilder androidDeviceDisplayLanguage(
                final String androidDeviceDisplayLanguage
        ) {
            this.androidDeviceDisplayLanguage = androidDeviceDisplayLanguage;
            return this;
        }

        @NonNull
        public DeviceBuilder androidDeviceCountry(final String androidDeviceCountry) {
            this.androidDeviceCountry = androidDeviceCountry;
            return this;
        }

        @NonNull
        public DeviceBuilder androidDeviceTimeZone(final String androidDeviceTimeZone) {
            this.androidDeviceTimeZone = androidDeviceTimeZone;
            return this;
        }

        @NonNull
        public DeviceBuilder androidDeviceYear(final int androidDeviceYear) {
            // Same conversion as the SDK level: the year class int becomes its decimal text.
            this.androidDeviceYear = String.valueOf(androidDeviceYear);
            return this;
        }

        @NonNull
        public DeviceBuilder androidDeviceRooted(final boolean androidDeviceRooted) {
            // Produces "true" or "false", never null, once this method is called.
            this.androidDeviceRooted = String.valueOf(androidDeviceRooted);
            return this;
        }

        @NonNull
        public DeviceBuilder androidDeviceAdvertisingId(final String androidDeviceAdvertisingId) {
            this.androidDeviceAdvertisingId = androidDeviceAdvertisingId;
            return this;
        }

        @NonNull
        public DeviceBuilder androidDeviceApps(
                final List<DeviceApplication> androidDeviceApps
        ) {
            this.androidDeviceApps = androidDeviceApps;
            return this;
        }

        @NonNull
        public Device build() {
            // The argument order must match the Device constructor exactly, because the compiler
            // cannot catch swapped String arguments.
            return new Device(
                    description,
                    operatingSystem,
                    androidAppName,
                    androidAppGcmId,
                    androidAppVersionCode,
                    androidAppVersionName,
                    androidAppPackage,
                    androidDeviceId,
                    androidDeviceIdU1,
                    androidDeviceModel,
                    androidDeviceManufacturer,
                    androidDeviceVersionSdk,
                    androidDeviceLanguage,
                    androidDeviceDisplayLanguage,
                    androidDeviceCountry,
                    androidDeviceTimeZone,
                    androidDeviceYear,
                    androidDeviceRooted,
                    androidDeviceAdvertisingId,
                    androidDeviceApps
            );
        }

    }
}
