package com.zalnelia.android.library.base.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Gets the GCM token of the sender id off the main thread, then registers the device with it.
 */
public class GcmTokenIntentService extends IntentService {

    private static final String EXTRA_SENDER_ID = "GcmTokenIntentService.Extra.EXTRA_SENDER_ID";

    public static void start(@NonNull final Context context, @NonNull final String senderId) {
        final Intent intent = new Intent(context, GcmTokenIntentService.class);
        intent.putExtra(EXTRA_SENDER_ID, senderId);
        context.startService(intent);
    }

    public GcmTokenIntentService() {
        super("GcmTokenIntentService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        String token;
        try {
            token = InstanceID.getInstance(this).getToken(
                    intent.getStringExtra(EXTRA_SENDER_ID), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        } catch (final IOException e) {
            // The device is registered without a token.
            token = null;
        }
        PushManager.getInstance().registerDevice(token);
    }
}
