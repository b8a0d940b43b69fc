/*
 * Stand-in for GCM's client library, which is not served: the listener base class. Each intent
 * that starts the service is one message: the "from" extra is its sender, the other extras its
 * data.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(final String from, final Bundle data) {
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final Bundle data = intent.getExtras() == null ? new Bundle() : intent.getExtras();
            final String from = data.getString("from");
            data.remove("from");
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
