package com.zalnelia.android.library.base.push;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

/**
 * Receives the GCM messages and hands them to PushManager.
 */
public class GcmMessageListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(final String from, final Bundle data) {
        PushManager.getInstance().notifyOnGcmMessageListeners(this, from, data);
    }
}
