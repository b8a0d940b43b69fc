/*
 * Stand-in for GCM's client library, which is not served: only the scope constant that the
 * library names.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
