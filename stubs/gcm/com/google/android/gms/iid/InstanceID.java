/*
 * Stand-in for GCM's client library (InstanceID), which is not served and whose servers are not
 * reachable here: just what the library calls. The token is made on the device from the sender
 * id and the app's package name; an empty sender id is refused, as GCM refuses it.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

public class InstanceID {

    private final Context context;

    private InstanceID(final Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(final Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public String getToken(final String authorizedEntity, final String scope, final Bundle extras)
            throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        final String source = authorizedEntity + "/" + scope + "/" + context.getPackageName();
        return UUID.nameUUIDFromBytes(source.getBytes(Charset.forName("UTF-8"))).toString();
    }
}
