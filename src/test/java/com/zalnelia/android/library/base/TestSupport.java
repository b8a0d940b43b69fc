package com.zalnelia.android.library.base;

import android.app.Application;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalnelia.android.library.base.event.EventManager;
import com.zalnelia.android.library.base.main.BaseManager;
import com.zalnelia.android.library.base.push.PushManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.fail;

/**
 * Shared by the tests: a fresh start of the singletons, a device with an ANDROID_ID, and a
 * MockWebServer backend that keeps the requests by route.
 */
public final class TestSupport {

    public static final String DEVICE_ID = "0123456789abcdef";

    private TestSupport() {
    }

    /**
     * The singletons keep their state between tests that share a Robolectric sandbox, and an
     * earlier test's start thread may still be setting them.
     */
    public static Application freshApp() throws Exception {
        awaitStarted();
        for (final Class<?> singleton : new Class<?>[]{BaseManager.class, PushManager.class, EventManager.class}) {
            setStatic(singleton, "instance", null);
        }
        final Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        return app;
    }

    public static void setStatic(final Class<?> type, final String name, final Object value) throws Exception {
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static void await(final Callable<Boolean> condition) throws Exception {
        final long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Waits until the thread that BaseManager.initialize starts has initialized the managers.
     */
    public static void awaitStarted() throws Exception {
        await(() -> {
            for (final Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getClass().getEnclosingClass() == BaseManager.class) {
                    return false;
                }
            }
            return true;
        });
    }

    public static JsonObject json(final RecordedRequest request) {
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    }

    public static final class Backend extends Dispatcher {

        public final MockWebServer server = new MockWebServer();
        public volatile int responseCode = 200;
        public volatile long answerDelayMillis;
        private final Map<String, BlockingQueue<RecordedRequest>> requests = new ConcurrentHashMap<>();

        public Backend() {
            server.setDispatcher(this);
        }

        public String url() {
            return server.url("/").toString();
        }

        @Override
        public MockResponse dispatch(final RecordedRequest request) {
            // The answer is chosen before the request is handed to the test.
            final MockResponse response = new MockResponse().setResponseCode(responseCode)
                .setHeadersDelay(answerDelayMillis, TimeUnit.MILLISECONDS);
            final String path = request.getPath();
            queue(path.substring(path.lastIndexOf('/', path.lastIndexOf('/') - 1) + 1)).add(request);
            return response;
        }

        /**
         * @param route "device/add", "event/add" or "push/free".
         */
        public RecordedRequest take(final String route, final long millis) throws InterruptedException {
            return queue(route).poll(millis, TimeUnit.MILLISECONDS);
        }

        private BlockingQueue<RecordedRequest> queue(final String route) {
            requests.putIfAbsent(route, new LinkedBlockingQueue<RecordedRequest>());
            return requests.get(route);
        }
    }
}
