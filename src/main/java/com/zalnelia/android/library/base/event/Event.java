/*
 * Base record for an event that EventManager uploads as JSON, where Gson writes each field under
 * its SerializedName key. A constructor takes the caller's data and fills in a timestamp when none
 * is given. It also sets a fixed library version string and copies app and device details from the
 * Device that PushManager holds at that moment. The device details are read once, so later device
 * changes never reach an event that is already built. No shown code changes a field after
 * construction.
 */
package com.zalnelia.android.library.base.event;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;

import com.google.gson.annotations.SerializedName;
import com.zalnelia.android.library.base.device.Device;
import com.zalnelia.android.library.base.precondition.Preconditions;
import com.zalnelia.android.library.base.push.PushManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Event {

    /**
     * Marks an id that was never set. Both constructors overwrite it, and the id-less one writes
     * 0.
     */
    public static final long DEFAULT_ID_VALUE_NOT_INIT = -1L;

    public static final @NonNull String KIND_BASIC = "basic";
    public static final @NonNull String KIND_PUSH = "push";


    /**
     * Source-retention lint check that limits annotated strings to the two kinds. Nothing of it
     * exists at runtime, so other strings still pass.
     */
    @StringDef({
            KIND_BASIC,
            KIND_PUSH,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Kind {}

    @SerializedName("id")
    private long localId = DEFAULT_ID_VALUE_NOT_INIT;

    @SerializedName("kind")
    protected final @NonNull String mKind;

    @SerializedName("kind_key")
    protected final @Nullable String mKindKey;

    @SerializedName("properties")
    protected final @Nullable String mProperties;

    @SerializedName("sender_class")
    protected final @Nullable String mSenderClass;

    /**
     * Epoch milliseconds as decimal text, for example 1500 becomes "1500".
     */
    @SerializedName("time")
    protected @Nullable String mTimestamp;

    @SerializedName("base_version")
    protected final @Nullable String mBaseVersion;

    @SerializedName("android_app_version_code")
    private final int androidAppVersionCode;

    @SerializedName("android_app_version_name")
    private final @Nullable String androidAppVersionName;

    @SerializedName("android_app_package")
    private final @Nullable String androidAppPackage;

    @SerializedName("android_device_id")
    private final @Nullable String androidDeviceId;

    @SerializedName("android_device_id_u1")
    private final @Nullable String androidDeviceIdU1;

    public Event(
            final long id,
            @Nullable final String kind,
            @Nullable final String kindKey,
            @Nullable final String senderClass,
            @Nullable final String properties,
            final long timestamp) {
        // Only kind is checked, so every other argument may be null. Because of this check,
        // getKind never returns null despite its annotation.
        Preconditions.checkNotNull(kind);

        localId = id;
        mKind = kind;
        mKindKey = kindKey;
        mProperties = properties;
        mSenderClass = senderClass;
        // A value of zero or below means no time was given, so the current time is used. For
        // example, 0 gives now, while 1500 keeps "1500".
        if (timestamp <= 0L) {
            mTimestamp = String.valueOf(System.currentTimeMillis());
        } else {
            mTimestamp = String.valueOf(timestamp);
        }
        // The same literal is written into every event, whatever the caller passes.
        mBaseVersion = "1.0.0-beta25";

        // Read from the PushManager singleton at construction. With no Device yet, the version
        // code is 0 and the other four details are null.
        final Device device = PushManager.getInstance().getDevice();
        if (device == null) {
            androidAppVersionCode = 0;
            androidAppVersionName = null;
            androidAppPackage = null;
            androidDeviceId = null;
            androidDeviceIdU1 = null;
        } else {
            androidAppVersionCode = device.getAndroidAppVersionCode();
            androidAppVersionName = device.getAndroidAppVersionName();
            androidAppPackage = device.getAndroidAppPackage();
            androidDeviceId = device.getAndroidDeviceId();
            androidDeviceIdU1 = device.getAndroidDeviceIdU1();
        }
    }

    public Event(
            @Nullable final String kind,
            @Nullable final String kindKey,

            @Nullable final String senderClass,
            @Nullable final String properties,
            final long timestamp) {
        // Passes id 0, which replaces the DEFAULT_ID_VALUE_NOT_INIT initializer.
        this(0, kind, kindKey, senderClass, properties, timestamp);
    }

    public long getId() {
        return localId;
    }

    public @Nullable String getKind() {
        return mKind;
    }

    public @Nullable String getKindKey() {
        return mKindKey;
    }

    public @Nullable String getSenderClass() {
        return mSenderClass;
    }

    public @Nullable String getProperties() {
        return mProperties;
    }

    public @Nullable String getTimestamp() {
        return mTimestamp;
    }

    public int getAndroidAppVersionCode() {
        return androidAppVersionCode;
    }

    public @Nullable String getAndroidAppVersionName() {
        return androidAppVersionName;
    }

    public @Nullable String getAndroidAppPackage() {
        return androidAppPackage;
    }

    public @Nullable String getAndroidDeviceId() {
        return androidDeviceId;
    }

    public @Nullable String getAndroidDeviceIdU1() {
        return androidDeviceIdU1;
    }

    @Override
    public String toString() {
        // The labels use m-prefixed field names, not the JSON keys Gson writes.
        return "Event{" +
                "mId=" + localId +
                ", mKind='" + mKind + '\'' +
                ", mKindKey='" + mKindKey + '\'' +
                ", mSenderClass='" + mSenderClass + '\'' +
                ", mProperties='" + mProperties + '\'' +
                ", mTimestamp='" + mTimestamp + '\'' +
                ", mAndroidAppVersionCode=" + androidAppVersionCode +
                ", mAndroidAppVersionName='" + androidAppVersionName + '\'' +
                ", mAndroidAppPackage='" + androidAppPackage + '\'' +
                ", mBaseVersion='" + mBaseVersion + '\'' +
                ", mAndroidDeviceId='" + androidDeviceId + '\'' +
                ", mAndroidDeviceIdU1='" + androidDeviceIdU1 + '\'' +
                '}';
    }
}
