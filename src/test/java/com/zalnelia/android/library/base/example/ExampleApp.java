/*
 * Acts as a host app for the library. onCreate starts the library against a domain read from the
 * example.domain system property, with a local default. It registers listeners that print the GCM
 * token and each push message, then records one basic event. The message listener returns false,
 * so the library's own push handling still runs after it.
 */
package com.zalnelia.android.library.base.example;

import android.app.Application;

import com.zalnelia.android.library.base.event.EventManager;
import com.zalnelia.android.library.base.main.BaseManager;
import com.zalnelia.android.library.base.push.PushManager;

/**
 * An app that uses the library: it starts it, listens to GCM, and tracks one event.
 */
public class ExampleApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        final String domain = System.getProperty("example.domain", "http://127.0.0.1:8089/");
        BaseManager.getInstance().initialize(this, domain, null, "example-sender", true);

        PushManager.getInstance().addOnGcmListener(token -> System.out.println("app: GCM token " + token));
        PushManager.getInstance().addOnGcmMessageListener((from, message, type, text, title, data, extra) -> {
            System.out.println("app: push from " + from + ": type=" + type + " title=" + title
                    + " text=" + text + " data=" + data + " size=" + extra);
            return false;
        });

        EventManager.getInstance(this).sendBasicEvent("example_start", "1", this);
    }
}
