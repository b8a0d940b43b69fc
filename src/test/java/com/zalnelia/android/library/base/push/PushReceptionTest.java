/*
 * Tests what the library does with an incoming GCM message. deliver builds a RECEIVE intent with a
 * fixed sender and the given extras and runs the listener service on it. Registered message
 * listeners are asked in turn, and one that returns true consumes the message. Otherwise the type
 * in the t extra picks the default handling: a toast, a notification, cancelling it, or opening a
 * URL. Each reception is also stored as a basic event.
 */
package com.zalnelia.android.library.base.push;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.zalnelia.android.library.base.TestSupport;
import com.zalnelia.android.library.base.event.BasicEvent;
import com.zalnelia.android.library.base.event.Event;
import com.zalnelia.android.library.base.event.SqliteEventStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushReceptionTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.freshApp();
    }

    /**
     * Plays GCM's part: delivers one message to the library's listener service.
     */
    private void deliver(final String... keysAndValues) {
        final Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender");
        // Reads the arguments as key and value pairs, so they must come in pairs.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        // startCommand hands the intent to the service as the system would, and does so at once,
        // so results can be asserted right after the call.
        Robolectric.buildService(GcmMessageListenerService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void aMessageReachesTheListenersAndIsTracked() {
        final List<Object> received = new ArrayList<>();
        PushManager.getInstance().addOnGcmMessageListener(new PushManager.OnGcmMessageListener() {
            @Override
            public boolean onGcmMessageReceived(String from, Bundle message, String type, String text,
                                                String title, String data, long extra) {
                // Unregisters itself while it is called, and leaves the message to the next one.
                return !PushManager.getInstance().removeOnGcmMessageListener(this);
            }
        });
        PushManager.getInstance().addOnGcmMessageListener(new PushManager.OnGcmMessageListener() {
            @Override
            public boolean onGcmMessageReceived(String from, Bundle message, String type, String text,
                                                String title, String data, long extra) {
                // extra arrives as a long parsed from the s extra, 3 here.
                received.addAll(Arrays.<Object>asList(from, type, text, title, data, extra));
                // Consumed: the default handling (a toast) does not run.
                return true;
            }
        });

        // From the expected list: t gives the type, n_m the text, n_t the title, d the data and s
        // the size.
        deliver("t", "t_s", "n_t", "Title", "n_m", "Hello", "d", "https://example.org/", "s", "3");

        assertEquals(Arrays.<Object>asList("sender", "t_s", "Hello", "Title", "https://example.org/", 3L), received);
        // No toast, because a listener consumed the message.
        assertNull(ShadowToast.getLatestToast());
        final List<Event> stored = new SqliteEventStorage(app).getEvents();
        assertEquals(1, stored.size());
        // The stored event's kind key is a fixed name joined to PushManager's canonical class
        // name, and its value is the message type.
        assertEquals("key_push_reception_" + PushManager.class.getCanonicalName(), stored.get(0).getKindKey());
        assertEquals("t_s", ((BasicEvent) stored.get(0)).getValue());
    }

    @Test
    public void aNotificationIsPostedByDefaultThenCancelled() {
        // The app's launch activity, as an app has one.
        final ComponentName launcher = new ComponentName(app, "com.example.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN and LAUNCHER filter makes the activity resolve as the package's launch entry.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        final ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // No "t": handled as a notification message.
        deliver("n_t", "Title", "n_m", "Hello");
        assertEquals(1, notifications.size());
        // The message text ends up as the notification's text extra.
        assertEquals("Hello", notifications.getAllNotifications().get(0).extras.getString("android.text"));

        // The n_c type removes the notification posted above, leaving none.
        deliver("t", "n_c");
        assertEquals(0, notifications.size());
    }

    @Test
    public void openUrlStartsAViewIntent() {
        // The o_u type with a URL in d becomes a VIEW intent for that URL.
        deliver("t", "o_u", "d", "https://example.org/page");
        final Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/page", started.getDataString());
    }

    @Test
    public void toastShortShowsTheText() {
        // A size that is not a number counts as none.
        deliver("t", "t_s", "n_m", "Hi there", "s", "");
        // The empty size did not stop the toast from showing.
        assertEquals("Hi there", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast("Hi there"));
    }
}
