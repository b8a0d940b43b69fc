/*
 * Drives the event pipeline end to end. Each test starts the library against a mock backend, sends
 * events, advances the main looper's clock to trigger the batched flush, and reads the requests
 * the backend recorded. The SQLite storage opened in setUp reads the same store the library writes
 * to, so its counts show which events are still waiting. The tests cover the ten-second delay,
 * deletion after success, keeping refused batches, not resending events still in flight, storing
 * while offline, and the 500-event batches sent at start.
 */
package com.zalnelia.android.library.base.event;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalnelia.android.library.base.TestSupport;
import com.zalnelia.android.library.base.main.BaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import okhttp3.mockwebserver.RecordedRequest;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {

    /**
     * Each JUnit test runs on a new instance, so each test gets its own backend, and changes to
     * its response code or delay do not carry over.
     */
    private final TestSupport.Backend backend = new TestSupport.Backend();
    private Application app;
    private SqliteEventStorage storage;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.freshApp();
        // Opened before the library starts, so events seeded by a test are in the store when the
        // library first reads it.
        storage = new SqliteEventStorage(app);
    }

    @After
    public void tearDown() throws Exception {
        // Shutting the server down frees its port for the next test.
        backend.server.shutdown();
    }

    /**
     * Starts the library as an app does.
     */
    private EventManager start() throws Exception {
        // The base path base/api/ is why requests arrive at /base/api/event/add.
        BaseManager.getInstance().initialize(app, backend.url(), "base/api/", null, false);
        TestSupport.awaitStarted();
        return EventManager.getInstance();
    }

    private void awaitStoredCount(final int count) throws Exception {
        // Polls because deletion follows the backend's answer on another thread, after the test
        // already holds the request.
        TestSupport.await(() -> storage.getEventCount() == count);
    }

    /**
     * The backend hands a request over before its answer reaches the app; until then, flushes
     * leave its events out.
     */
    private static void awaitAnswered(final EventManager eventManager) throws Exception {
        // The in-flight id set is private, so it is reached by reflection; the wait ends once the
        // set is empty, that is once the answer has been handled.
        final Field sending = EventManager.class.getDeclaredField("sendingEventIds");
        sending.setAccessible(true);
        TestSupport.await(() -> {
            synchronized (eventManager) {
                return ((Set<?>) sending.get(eventManager)).isEmpty();
            }
        });
    }

    @Test
    public void basicEventsGoOutTogetherAfterTenSecondsAndAreDeletedOnSuccess() throws Exception {
        final EventManager eventManager = start();
        // The three-argument form takes the sender object; its kind key becomes the name joined to
        // the sender's canonical class name, as checked below.
        eventManager.sendBasicEvent("open", "v1", this);
        // The long form passes category, action, label, value, sender name and properties; its
        // kind key joins the name and the sender string.
        eventManager.sendBasicEvent("click", "cat", "act", "lab", "v2", "Sender", "{}");
        // Both events are stored at once, before any network traffic.
        assertEquals(2, storage.getEventCount());

        // Nine seconds of looper time is one short of the flush delay, so nothing may arrive yet;
        // the one second after it triggers the flush.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(backend.take("event/add", 300));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        // A single request carries both events, in the order they were sent.
        final RecordedRequest request = backend.take("event/add", 10000);
        assertEquals("POST", request.getMethod());
        assertEquals("/base/api/event/add", request.getPath());
        final JsonArray events = TestSupport.json(request).getAsJsonArray("events");
        assertEquals(2, events.size());
        final JsonObject first = events.get(0).getAsJsonObject();
        assertEquals("basic", first.get("kind").getAsString());
        assertEquals("open_" + getClass().getCanonicalName(), first.get("kind_key").getAsString());
        assertEquals("v1", first.get("value").getAsString());
        final JsonObject second = events.get(1).getAsJsonObject();
        assertEquals("click_Sender", second.get("kind_key").getAsString());
        assertEquals("cat", second.get("category").getAsString());
        assertEquals("act", second.get("action").getAsString());
        assertEquals("lab", second.get("label").getAsString());
        assertEquals("{}", second.get("properties").getAsString());
        // time is sent as a string holding a number; Long.valueOf throws if it does not parse.
        assertNotNull(Long.valueOf(second.get("time").getAsString()));
        awaitStoredCount(0);
    }

    @Test
    public void aRefusedBatchStaysStoredAndGoesOutWithTheNextFlush() throws Exception {
        final EventManager eventManager = start();
        // A 500 answer makes the batch count as refused, so its event stays stored.
        backend.responseCode = 500;
        eventManager.sendBasicEvent("first", "v", this);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, TestSupport.json(backend.take("event/add", 10000)).getAsJsonArray("events").size());
        // Without this wait, the refused event could still count as in flight and be left out of
        // the next flush.
        awaitAnswered(eventManager);

        backend.responseCode = 200;
        eventManager.sendBasicEvent("second", "v", this);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Two events: the refused one plus the new one.
        assertEquals(2, TestSupport.json(backend.take("event/add", 10000)).getAsJsonArray("events").size());
        awaitStoredCount(0);
    }

    @Test
    public void aBatchWaitingForItsAnswerIsNotSentAgain() throws Exception {
        final EventManager eventManager = start();
        // The answer is held back five real seconds, so the first request is still unanswered when
        // the second flush runs.
        backend.answerDelayMillis = 5000;
        eventManager.sendBasicEvent("first", "v", this);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, TestSupport.json(backend.take("event/add", 10000)).getAsJsonArray("events").size());

        backend.answerDelayMillis = 0;
        eventManager.sendBasicEvent("second", "v", this);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        final JsonArray events = TestSupport.json(backend.take("event/add", 10000)).getAsJsonArray("events");
        // Only the new event goes out; the one still in flight is not sent twice.
        assertEquals(1, events.size());
        assertEquals("second_" + getClass().getCanonicalName(),
                events.get(0).getAsJsonObject().get("kind_key").getAsString());
        awaitStoredCount(0);
    }

    @Test
    public void withoutNetworkEventsAreOnlyStored() throws Exception {
        final EventManager eventManager = start();
        // With no active network info, the manager sees no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        eventManager.sendBasicEvent("offline", "v", this);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Nothing reaches the backend within half a second, and the event stays stored.
        assertNull(backend.take("event/add", 500));
        assertEquals(1, storage.getEventCount());
    }

    @Test
    public void eventsOfAnEarlierRunLeaveAtStartInBatchesOf500() throws Exception {
        final List<Event> earlier = new ArrayList<>();
        for (int i = 0; i < 1200; i++) {
            // Alternates basic and push events, all with a time of 42, so the first two entries of
            // each batch can be checked by kind.
            earlier.add(i % 2 == 0
                    ? new BasicEvent("k", "c", "a", "l", String.valueOf(i), "S", null, 42L)
                    : new Event(Event.KIND_PUSH, "p", "S", null, 42L));
        }
        // Stored before start, as if left over from an earlier run.
        storage.insertEvents(earlier);

        start();
        final List<Integer> sizes = new ArrayList<>();
        // 1200 events in batches of at most 500 give 500, 500 and 200. The looper is not advanced,
        // so these go out at start rather than after the ten-second delay.
        for (int i = 0; i < 3; i++) {
            final JsonArray events = TestSupport.json(backend.take("event/add", 10000)).getAsJsonArray("events");
            sizes.add(events.size());
            // Every batch starts at an even index: a basic event, then a push event.
            final JsonObject basic = events.get(0).getAsJsonObject();
            assertEquals("c", basic.get("category").getAsString());
            // time is sent as a string; here it is the seeded 42.
            assertEquals("42", basic.get("time").getAsString());
            assertEquals("push", events.get(1).getAsJsonObject().get("kind").getAsString());
        }
        // Sorted because the batches may arrive in any order.
        Collections.sort(sizes);
        assertEquals(Arrays.asList(200, 500, 500), sizes);
        awaitStoredCount(0);
    }
}
