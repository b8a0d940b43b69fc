/*
 * Buffers events in local storage and uploads them in batches. While online, an event is stored
 * first. The manager then flushes at once when the running count reaches 500; otherwise it posts
 * one flush ten seconds later on a main-thread Handler. A flush loads the stored events, drops
 * those whose upload still awaits a response, cuts the rest into batches of at most 500 and posts
 * each through Retrofit. Only a successful response deletes a batch from storage; failures leave
 * it for a later flush. A context must come from getInstance(context), BaseManager or initialize()
 * before any send.
 */
package com.zalnelia.android.library.base.event;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.zalnelia.android.library.base.main.BaseManager;
import com.zalnelia.android.library.base.network.NetworkUtils;
import com.zalnelia.android.library.base.precondition.Preconditions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventManager {

    /**
     * Ten seconds, as 10000 ms, between scheduling and running the delayed flush.
     */
    private static final long sendDelayMillis = TimeUnit.SECONDS.toMillis(10L);
    private static @Nullable EventManager instance;

    /**
     * Bound to the main looper, so sendRunnable runs on the main thread whichever thread sent the
     * event.
     */
    private final @NonNull Handler handler = new Handler(Looper.getMainLooper());
    private final @NonNull Gson gson = new Gson();
    private final @NonNull Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared before flushing, so the next stored event can schedule a fresh
            // delayed flush.
            isSendScheduled = false;
            flushStoredEvents();
        }
    };

    private boolean isSendScheduled;
    /**
     * Events counted since the last forced flush, seeded from the stored count. Offline events
     * count too. For example, 480 stored offline plus 20 sent later online reach 500 and flush at
     * once.
     */
    private int eventCount;
    /**
     * Ids of the stored events whose batch still waits for its response. Flushes leave them out,
     * so they are not uploaded twice. Guarded by this manager.
     */
    private final @NonNull Set<Long> sendingEventIds = new HashSet<>();

    protected @Nullable EventOnlineApi mEventOnlineApi;
    protected @Nullable EventStorage mEventStorage;
    private @Nullable Context context;
    private @Nullable String apiDomain;
    private @Nullable String apiFolder;

    @NonNull
    public static synchronized EventManager getInstance() {
        // Synchronized, as BaseManager's start thread and the app may both call it at once. The
        // first call wins, so a later call with a context does not replace an instance that was
        // created without one.
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    @NonNull
    public static synchronized EventManager getInstance(@NonNull final Context context) {
        if (instance == null) {
            instance = new EventManager(context);
        }
        return instance;
    }

    /**
     * Holds the application context, not the caller's own. With a null context the storage stays
     * null until initialize() supplies one, but the online API is built either way.
     */
    private EventManager(@Nullable final Context context) {
        final BaseManager baseManager = BaseManager.getInstance();

        if (context != null) {
            this.context = context.getApplicationContext();
            mEventStorage = new SqliteEventStorage(this.context);
            eventCount = mEventStorage.getEventCount();
        }

        apiDomain = baseManager.getApiDomain();
        apiFolder = baseManager.getApiFolder();
        mEventOnlineApi = OnlineApiClientFactory.createRetrofit(apiDomain, baseManager.isDebugEnabled())
                .create(EventOnlineApi.class);
    }

    private EventManager() {
        this(BaseManager.getInstance().getContext());
    }

    /**
     * Fills in only the pieces still missing, so a repeated call keeps the existing objects and
     * just flushes again.
     */
    public void initialize() {
        final BaseManager baseManager = BaseManager.getInstance();

        if (context == null) {
            context = baseManager.getContext();
        }

        // Throws when neither the constructor nor BaseManager supplied a context.
        Preconditions.checkNotNull(context, "Init BaseManger first.");

        if (mEventStorage == null) {
            mEventStorage = new SqliteEventStorage(context);
            eventCount = mEventStorage.getEventCount();
        }

        if (apiDomain == null) {
            apiDomain = baseManager.getApiDomain();
        }

        if (apiFolder == null) {
            apiFolder = baseManager.getApiFolder();
        }

        if (mEventOnlineApi == null) {
            mEventOnlineApi = OnlineApiClientFactory.createRetrofit(apiDomain, baseManager.isDebugEnabled())
                    .create(EventOnlineApi.class);
        }

        // Uploads whatever earlier runs or offline sends left in storage.
        flushStoredEvents();
    }

    /**
     * Both branches store the event. Offline events simply wait for a later flush, started by
     * initialize() or by a later online send.
     */
    public void sendEvent(@NonNull final Event event) {
        Preconditions.checkNotNull(context, "Initialize this manager first.");

        eventCount++;
        if (NetworkUtils.isNetworkAvailable(context)) {
            enqueueAndSchedule(event);
        } else {
            storeEvent(event);
        }
    }

    /**
     * Offline with isSavedIfInternetOff false, the events are dropped, yet they still raise
     * eventCount.
     */
    public void sendListEvents(@NonNull final List<Event> events, final boolean isSavedIfInternetOff) {
        Preconditions.checkNotNull(context, "Initialize this manager first.");

        eventCount += events.size();
        if (NetworkUtils.isNetworkAvailable(context)) {
            enqueueAllAndSchedule(events);
        } else {
            if (isSavedIfInternetOff) {
                storeEvents(events);
            }
        }
    }

    public void sendBasicEvent(
            @Nullable final String kindKey,
            @Nullable final String value,
            @Nullable final Object caller
    ) {
        // Category, action, label and properties are all sent as null.
        sendBasicEvent(kindKey, null, null, null, value, caller, null);
    }

    public void sendBasicEvent(
            @Nullable final String kindKey,
            @Nullable final String category,
            @Nullable final String action,
            @Nullable final String label,
            @Nullable final String value,
            @Nullable final Object caller,
            @Nullable final String properties) {
        // The kind key becomes kindKey, an underscore and the caller's canonical class name. For
        // example, "open" from class a.B gives "open_a.B", and a null caller gives "open_".
        final String callerClassName;
        if (caller == null) {
            callerClassName = "";
        } else {
            callerClassName = caller.getClass().getCanonicalName();
        }
        sendEvent(
                new BasicEvent(
                        kindKey + "_" + callerClassName,
                        category,
                        action,
                        label,
                        value,
                        callerClassName,
                        properties,
                        System.currentTimeMillis()
                )
        );
    }

    public void sendBasicEvent(
            @Nullable final String kindKey,
            @NonNull final String category,
            @NonNull final String action,
            @Nullable final String label,
            @Nullable final String value,
            @Nullable final String senderClass,
            @Nullable final String properties) {
        // Same as the overload above, but the sender class name arrives as text instead of being
        // read from an object.
        sendEvent(
                new BasicEvent(
                        kindKey + "_" + senderClass,
                        category,
                        action,
                        label,
                        value,
                        senderClass,
                        properties,
                        System.currentTimeMillis()
                )
        );
    }

    private void enqueueAndSchedule(@NonNull final Event event) {
        storeEvent(event);
        // At 500 or more counted events, flush now and restart the count. Otherwise only one
        // delayed flush is pending at a time, so a burst of sends within ten seconds goes out in a
        // single flush.
        if (eventCount >= 500) {
            flushStoredEvents();
            eventCount = 0;
        } else if (!isSendScheduled) {
            // Clears any earlier post of the runnable, so at most one is ever queued.
            handler.removeCallbacks(sendRunnable);
            handler.postDelayed(sendRunnable, sendDelayMillis);
            isSendScheduled = true;
        }
    }

    private void enqueueAllAndSchedule(@NonNull final List<Event> events) {
        storeEvents(events);
        // Same threshold and scheduling rule as enqueueAndSchedule, applied after the whole list
        // is stored.
        if (eventCount >= 500) {
            flushStoredEvents();
            eventCount = 0;
        } else if (!isSendScheduled) {
            handler.removeCallbacks(sendRunnable);
            handler.postDelayed(sendRunnable, sendDelayMillis);
            isSendScheduled = true;
        }
    }

    private void storeEvent(@NonNull final Event event) {
        Preconditions.checkNotNull(mEventStorage, "Initialize this manager first.");

        mEventStorage.insertEvent(event);
    }

    private void storeEvents(@NonNull final List<Event> events) {
        Preconditions.checkNotNull(mEventStorage, "Initialize this manager first.");

        mEventStorage.insertEvents(events);
    }

    private @NonNull List<Event> loadStoredEvents() {
        Preconditions.checkNotNull(mEventStorage, "Initialize this manager first.");

        return mEventStorage.getEvents();
    }

    private void deleteEvents(@NonNull final List<Event> events) {
        Preconditions.checkNotNull(mEventStorage, "Initialize this manager first.");

        mEventStorage.removeEvents(events);
    }

    /**
     * Shares this manager's lock with releaseSending, so sendingEventIds cannot change while
     * events are filtered and marked.
     */
    private synchronized void flushStoredEvents() {
        final List<Event> loadedEvents = loadStoredEvents();
        // Leaves out events already in an unanswered batch, so no event is in two uploads at once.
        for (final Iterator<Event> iterator = loadedEvents.iterator(); iterator.hasNext(); ) {
            if (sendingEventIds.contains(iterator.next().getId())) {
                iterator.remove();
            }
        }
        final List<List<Event>> eventsBatches = splitIntoBatches(loadedEvents);

        for (final List<Event> batch : eventsBatches) {
            if (!batch.isEmpty()) {
                sendBatch(batch);
            }
        }
    }

    private List<List<Event>> splitIntoBatches(@NonNull final List<Event> loadedEvents) {
        if (loadedEvents.isEmpty()) {
            return new ArrayList<>();
        }

        final List<List<Event>> result = new ArrayList<>();
        final int actualSize = loadedEvents.size();
        // Rounds up. For example, 1201 events give 1201 / 500 = 2 plus 1 for the remainder of 201,
        // so there are 3 batches: 0–500, 500–1000 and 1000–1201.
        final int batchesCount = actualSize / 500 + (actualSize % 500 != 0 ? 1 : 0);

        for (int batchIndex = 0; batchIndex < batchesCount; batchIndex++) {
            // Each batch is a subList view of loadedEvents, not a copy. The callbacks hold these
            // views until their response arrives.
            final List<Event> batch =
                    loadedEvents.subList(500 * batchIndex,
                            Math.min(500 * (batchIndex + 1), actualSize));

            if (!batch.isEmpty()) {
                result.add(batch);
            }
        }

        return result;
    }

    private void sendBatch(@NonNull final List<Event> batch) {
        Preconditions.checkNotNull(context, "Initialize this manager first.");
        Preconditions.checkNotNull(apiDomain, "Initialize this manager first.");
        Preconditions.checkNotNull(apiFolder, "Initialize this manager first.");

        // Offline, or with no API, the batch is neither marked nor sent and stays in storage for a
        // later flush.
        if (!NetworkUtils.isNetworkAvailable(context) || mEventOnlineApi == null) {
            return;
        }

        final String jsonString = gson.toJson(new EventBatchRequest(batch));

        if (BaseManager.getInstance().isDebugEnabled()) {
            Log.d("EventManager", jsonString);
        }

        final EventRequestBody requestBody = new EventRequestBody(jsonString);
        // The URL is plain concatenation with no separator added, so apiDomain and apiFolder must
        // already end where the next part begins.
        final Call<Void> call = mEventOnlineApi.sendEvents(apiDomain + apiFolder + "event/add", requestBody);
        // Ids are marked before the call is queued, so any flush that starts while the response is
        // pending skips these events.
        for (final Event event : batch) {
            sendingEventIds.add(event.getId());
        }
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(final Call<Void> call, final Response<Void> response) {
                // A non-success status only frees the ids, and the events stay stored to be
                // retried by the next flush.
                if (!response.isSuccessful()) {
                    releaseSending(batch);
                    return;
                }
                // Sent events are removed from the local storage
                deleteEvents(batch);
                releaseSending(batch);
            }

            @Override
            public void onFailure(final Call<Void> call, final Throwable t) {
                // A network error is handled like a failed status: the ids are freed and the
                // events stay stored.
                releaseSending(batch);
            }
        });
    }

    /**
     * Synchronized with flushStoredEvents, because responses may arrive on another thread while a
     * flush reads the set.
     */
    private synchronized void releaseSending(@NonNull final List<Event> batch) {
        for (final Event event : batch) {
            sendingEventIds.remove(event.getId());
        }
    }
}
