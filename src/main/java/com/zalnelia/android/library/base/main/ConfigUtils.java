/*
 * Constants for the backend location and its endpoint routes. Both defaults end in a slash, so
 * PushManager can join domain, start route and route by plain concatenation; with the defaults,
 * ROUTE_DEVICE_ADD becomes the default domain followed by base/api/device/add.
 */
package com.zalnelia.android.library.base.main;

import android.support.annotation.NonNull;

public final class ConfigUtils {

    @NonNull
    public static final String DEFAULT_URL_DOMAIN = "https://api.example/";

    @NonNull
    public static final String DEFAULT_START_ROUTE = "base/api/";

    @NonNull
    public static final String ROUTE_DEVICE_SEND_PUSH_FREE = "push/free";

    @NonNull
    public static final String ROUTE_DEVICE_ADD = "device/add";

    @NonNull
    public static final String ROUTE_DEVICE_DELETE = "device/delete";

    @NonNull
    public static final String ROUTE_DEVICE_GET_ALL = "device/all";

    @NonNull
    public static final String ROUTE_DEVICE_SEND_PUSH_BY_GCM = "device/push/gcm";

    @NonNull
    public static final String ROUTE_DEVICE_SEND_PUSH_TO_DEV = "device/push/dev";

    @NonNull
    public static final String ROUTE_DEVICE_SEND_PUSH_TO_ALL = "device/push/all";

    @NonNull
    public static final String ROUTE_EVENT_ADD = "event/add";
}
