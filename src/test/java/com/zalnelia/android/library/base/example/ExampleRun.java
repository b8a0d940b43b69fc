package com.zalnelia.android.library.base.example;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.zalnelia.android.library.base.event.SqliteEventStorage;
import com.zalnelia.android.library.base.push.GcmMessageListenerService;
import com.zalnelia.android.library.base.push.GcmTokenIntentService;
import com.zalnelia.android.library.base.push.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs ExampleApp once under Robolectric, doing the host's part: the device, GCM and the clock.
 * Start stubs/ApiServer.java first; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        final Application host = RuntimeEnvironment.getApplication();
        // Every device has an ANDROID_ID; Robolectric has none until one is set.
        Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device-0001");
        final ExampleApp app = new ExampleApp();
        ReflectionHelpers.callInstanceMethod(app, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, host.getBaseContext()));
        app.onCreate();

        // Android runs the token service that the library started, on a worker thread.
        Intent started = null;
        for (int i = 0; i < 500 && started == null; i++) {
            Thread.sleep(20);
            started = shadowOf(host).getNextStartedService();
        }
        final Intent tokenIntent = started;
        final GcmTokenIntentService tokenService =
                Robolectric.buildIntentService(GcmTokenIntentService.class, tokenIntent).create().get();
        final Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(tokenService, "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, tokenIntent)));
        worker.start();
        worker.join();
        shadowOf(getMainLooper()).idle();

        // GCM delivers one message.
        final Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "example-sender").putExtra("t", "pg")
                .putExtra("n_t", "Hello").putExtra("n_m", "A push for the example");
        Robolectric.buildService(GcmMessageListenerService.class, message).create().startCommand(0, 1);

        // The events go out 10 s after the first one, and are deleted once the server has them.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        final SqliteEventStorage storage = new SqliteEventStorage(app);
        for (int i = 0; i < 500 && storage.getEventCount() > 0; i++) {
            Thread.sleep(20);
        }
        System.out.println("run: events still stored " + storage.getEventCount());
        System.out.println("run: device registered " + PushManager.getInstance().getDevice().getAndroidDeviceId()
                + " with token " + PushManager.getInstance().getDevice().getAndroidAppGcmId());
    }
}
