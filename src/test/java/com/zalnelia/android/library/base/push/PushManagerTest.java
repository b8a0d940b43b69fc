/*
 * Tests GCM token registration and free push posting against a mock backend. Each test starts the
 * library, then runStartedTokenService plays the system's part: it builds the token service the
 * library asked to start and runs its handler on a worker thread. Idling the main looper
 * afterwards delivers the listener callbacks. Results are checked through the listener calls, the
 * device/add and push/free requests the backend records, and the device PushManager keeps.
 */
package com.zalnelia.android.library.base.push;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.zalnelia.android.library.base.TestSupport;
import com.zalnelia.android.library.base.device.Device;
import com.zalnelia.android.library.base.main.BaseManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    private final TestSupport.Backend backend = new TestSupport.Backend();

    @After
    public void tearDown() throws Exception {
        backend.server.shutdown();
    }

    /**
     * Plays Android's part: runs the token service that the library started, on a worker thread.
     */
    private static void runStartedTokenService(final Application app) throws Exception {
        final Intent[] started = new Intent[1];
        // Polls, because the start request may be issued after initialize returns; the one-element
        // array lets the lambda store the Intent it finds.
        TestSupport.await(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        // Makes sure the started service is the token service before building and running it as
        // one.
        assertEquals(GcmTokenIntentService.class.getName(), started[0].getComponent().getClassName());
        final GcmTokenIntentService service =
                Robolectric.buildIntentService(GcmTokenIntentService.class, started[0]).create().get();
        // Runs the handler on its own thread, as an intent service's handler runs off the main
        // thread on a device.
        final Thread worker = new Thread(() -> service.onHandleIntent(started[0]));
        // Joining waits for the handler to finish, so its registration is done before the
        // assertions.
        worker.start();
        worker.join();
    }

    @Test
    public void theDeviceIsRegisteredWithItsGcmToken() throws Exception {
        final Application app = TestSupport.freshApp();
        final List<String> tokens = new ArrayList<>();
        final List<Boolean> onMainThread = new ArrayList<>();
        // Registered first, so removing itself during dispatch must not stop the second listener
        // from being called.
        PushManager.getInstance().addOnGcmListener(new PushManager.OnGcmListener() {
            @Override
            public void onGcmReceived(final String token) {
                // A listener may unregister itself while it is called.
                PushManager.getInstance().removeOnGcmListener(this);
            }
        });
        PushManager.getInstance().addOnGcmListener(new PushManager.OnGcmListener() {
            @Override
            public void onGcmReceived(final String token) {
                tokens.add(token);
                // Records whether the call came on the main looper.
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            }
        });

        BaseManager.getInstance().initialize(app, backend.url(), "base/api/", "sender", false);
        runStartedTokenService(app);
        // Idling runs the listener calls on the main looper; before it the lists are still empty.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one call: the self-removal neither repeated nor skipped this listener.
        assertEquals(1, tokens.size());
        assertNotNull(tokens.get(0));
        assertTrue(onMainThread.get(0));
        final RecordedRequest request = backend.take("device/add", 10000);
        assertEquals("/base/api/device/add", request.getPath());
        final JsonObject device = TestSupport.json(request);
        assertEquals(tokens.get(0), device.get("android_app_gcm_id").getAsString());
        assertEquals(TestSupport.DEVICE_ID, device.get("android_device_id").getAsString());
        // The device PushManager keeps holds the same token that was sent.
        assertEquals(tokens.get(0), PushManager.getInstance().getDevice().getAndroidAppGcmId());
    }

    @Test
    public void withAnEmptySenderIdTheDeviceIsRegisteredWithoutToken() throws Exception {
        final Application app = TestSupport.freshApp();
        // The one-argument initialize uses the default domain and an empty sender id.
        BaseManager.getInstance().initialize(app);
        runStartedTokenService(app);

        // The default domain is not reachable here: the registration sent is the device kept.
        final Device device = PushManager.getInstance().getDevice();
        // No token is set, yet the device id is still filled in.
        assertNull(device.getAndroidAppGcmId());
        assertEquals(TestSupport.DEVICE_ID, device.getAndroidDeviceId());
    }

    @Test
    public void aFreePushIsPostedOnlyAfterInitialize() throws Exception {
        final Application app = TestSupport.freshApp();
        // Before initialize, sendPushFree refuses and returns false.
        assertFalse(PushManager.getInstance().sendPushFree("key", "gcm", "{\"a\":1}"));

        BaseManager.getInstance().initialize(app, backend.url(), "base/api/", null, false);
        // Waits for the device registration that initialize sends, before the free push is tried.
        assertNotNull(backend.take("device/add", 10000));
        assertTrue(PushManager.getInstance().sendPushFree("key", "gcm", "{\"a\":1}"));

        final RecordedRequest request = backend.take("push/free", 10000);
        assertEquals("/base/api/push/free", request.getPath());
        final JsonObject body = TestSupport.json(request);
        // The three arguments arrive under these keys, with json carried as a string rather than
        // as a nested object.
        assertEquals("key", body.get("google_api_key").getAsString());
        assertEquals("gcm", body.get("gcm_id").getAsString());
        assertEquals("{\"a\":1}", body.get("json").getAsString());
    }
}
