/*
 * Singleton that registers this device with the backend and dispatches incoming push message
 * bundles. initialize copies its configuration from BaseManager, so BaseManager must be
 * initialized first; it then either starts GcmTokenIntentService with the sender id or registers
 * the device at once with a null token. registerDevice tells token listeners about the token,
 * builds the Device and posts it as JSON through a lazily created Retrofit PushApi.
 * notifyOnGcmMessageListeners moves to the main thread, reads the push fields from the bundle and
 * offers them to message listeners in order until one consumes them. If none does, it falls back
 * to RetrofitFactory.handlePushMessage, and then it reports a reception event.
 */
package com.zalnelia.android.library.base.push;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.zalnelia.android.library.base.device.Device;
import com.zalnelia.android.library.base.device.DeviceUtils;
import com.zalnelia.android.library.base.event.EventManager;
import com.zalnelia.android.library.base.main.BaseManager;
import com.zalnelia.android.library.base.main.ConfigUtils;
import com.zalnelia.android.library.base.precondition.Preconditions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushManager {

    @Nullable
    private static PushManager instance;

    /**
     * Synchronized because BaseManager runs initialize on a background thread while other callers
     * may fetch the instance on the main thread at the same time; without it two instances could
     * be created.
     */
    @NonNull
    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Source-retention annotation with no members, so it has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PushKey {
    }

    /**
     * Short keys read from the incoming message bundle: "t" selects the push type, and the others
     * carry the title, the message, the action data and a numeric size stored as a string.
     */
    @NonNull
    public static final String PUSH_KEY_TYPE = "t";

    @NonNull
    public static final String PUSH_KEY_SIZE = "s";

    @NonNull
    public static final String PUSH_KEY_NOTIFICATION_TITLE = "n_t";

    @NonNull
    public static final String PUSH_KEY_NOTIFICATION_MESSAGE = "n_m";

    @NonNull
    public static final String PUSH_KEY_ACTION_DATA = "d";

    @Retention(RetentionPolicy.SOURCE)
    public @interface PushType {
    }

    /**
     * Values accepted under the "t" key; getPushType turns any other value into
     * PUSH_TYPE_NOTIFICATION_MESSAGE.
     */
    @NonNull
    public static final String PUSH_TYPE_OPEN_PLAY_STORE = "o_s";

    @NonNull
    public static final String PUSH_TYPE_OPEN_URL = "o_u";

    @NonNull
    public static final String PUSH_TYPE_OPEN_PACKAGE = "o_p";

    /**
     * Shares "n_m" with PUSH_KEY_NOTIFICATION_MESSAGE without conflict, since one is a bundle key
     * and the other a value of the type key.
     */
    @NonNull
    public static final String PUSH_TYPE_NOTIFICATION_MESSAGE = "n_m";

    @NonNull
    public static final String PUSH_TYPE_NOTIFICATION_OPEN_PLAY_STORE = "n_o_s";

    @NonNull
    public static final String PUSH_TYPE_NOTIFICATION_OPEN_URL = "n_o_u";

    @NonNull
    public static final String PUSH_TYPE_NOTIFICATION_CANCEL = "n_c";

    @NonNull
    public static final String PUSH_TYPE_PING = "pg";

    @NonNull
    public static final String PUSH_TYPE_PING_URL = "pg_u";

    @NonNull
    public static final String PUSH_TYPE_TOAST_SHORT = "t_s";

    @NonNull
    public static final String PUSH_TYPE_TOAST_LONG = "t_l";

    @NonNull
    public static final String PUSH_TYPE_TOAST_LONG_MULTIPLE = "t_l_m";

    /**
     * Each listener list is guarded by synchronizing on the list itself, so adds, removes and the
     * copy taken before dispatch never overlap.
     */
    @NonNull
    private final List<OnGcmMessageListener> gcmMessageListeners = new ArrayList<>();

    @NonNull
    private final List<OnGcmListener> gcmListeners = new ArrayList<>();

    @NonNull
    private final Gson gson = new Gson();

    /**
     * Compared with Thread.currentThread() to decide whether a dispatch must be reposted; the
     * handler runs reposted calls on the main looper.
     */
    @NonNull
    private final Thread mainThread;

    @NonNull
    private final Handler mainHandler;

    /**
     * Created in initialize; while it is null, registerDevice only notifies token listeners and
     * sends nothing.
     */
    @Nullable
    private Device.DeviceBuilder deviceBuilder;

    /**
     * Built on first use by sendPushFree or registerDevice, with apiDomain as the base URL, then
     * reused for every later request.
     */
    @Nullable
    private PushApi pushApi;

    @Nullable
    private String gcmSenderId;

    /**
     * Stays null until initialize runs, which is how sendPushFree and registerDevice detect that
     * setup has not happened.
     */
    @Nullable
    private String apiDomain;

    @Nullable
    private String apiFolder;

    private boolean debugEnabled;

    /**
     * The last device built by registerDevice, or whatever setDevice stored; null before the first
     * registration.
     */
    @Nullable
    private Device device;

    /**
     * Private so that getInstance is the only way to obtain the object; the main looper is
     * captured once here.
     */
    private PushManager() {
        final Looper mainLooper = Looper.getMainLooper();
        this.mainThread = mainLooper.getThread();
        this.mainHandler = new Handler(mainLooper);
    }

    private boolean initialized = false;

    /**
     * Runs once: the first call returns true, and every later call returns false without touching
     * any state.
     */
    public boolean initialize() {
        if (initialized) {
            return false;
        }
        initialized = true;
        final BaseManager baseManager = BaseManager.getInstance();
        final Context context = baseManager.getContext();
        // BaseManager's context is null until BaseManager.initialize has stored the Application,
        // which this check guards against.
        Preconditions.checkNotNull(context, "Init BaseManger first.");
        this.deviceBuilder = DeviceUtils.getDeviceBuilder(context);
        this.gcmSenderId = baseManager.getGcmSenderId();
        this.debugEnabled = baseManager.isDebugEnabled();
        this.apiDomain = baseManager.getApiDomain();
        this.apiFolder = baseManager.getApiFolder();
        // With a sender id, the token is fetched by GcmTokenIntentService; without one, the device
        // is registered at once with no token.
        if (gcmSenderId != null) {
            GcmTokenIntentService.start(context, gcmSenderId);
        } else {
            registerDevice(null);
        }
        return true;
    }

    /**
     * Returns false when initialize has not set apiDomain; true means only that the request was
     * queued, since the callback ignores both the response and any failure.
     */
    public boolean sendPushFree(
            @NonNull final String googleApiKey,
            @NonNull final String gcmId,
            @NonNull final String json) {
        Preconditions.checkNotNull(googleApiKey);
        Preconditions.checkNotNull(gcmId);
        Preconditions.checkNotNull(json);
        if (apiDomain == null) {
            return false;
        }
        if (pushApi == null) {
            pushApi = RetrofitFactory.createRetrofit(
                    apiDomain,
                    debugEnabled)
                    .create(PushApi.class);
        }
        if (pushApi == null) {
            return false;
        }
        final Callback<Void> voidCallback = new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        };
        // enqueue sends the call asynchronously, so this method never waits on the network.
        pushApi.sendPushFree(new PushBody(googleApiKey, gcmId, json))
                .enqueue(voidCallback);

        return true;
    }

    public interface OnGcmMessageListener {

        /**
         * @param from             The sender of the GCM message.
         * @param message          The GCM message.
         * @param typeNotification The type of notification.
         * @param text             The notification message.
         * @param title            The notification title.
         * @param data             Custom data. Can be a json.
         * @param extra            The push size.
         * @return true if this instance of {@link OnGcmMessageListener} has consumed the message.
         * If this method returns true, the next listeners won't receive the message.
         * false otherwise.
         */
        boolean onGcmMessageReceived(
                @Nullable final String from,
                @NonNull Bundle message,
                final String typeNotification,
                @Nullable final String text,
                @Nullable final String title,
                @Nullable final String data,
                long extra
        );
    }

    /**
     * Rejects null and any listener already present by equals, returning false in both cases; the
     * order of addition decides which listener may consume a message first.
     */
    public boolean addOnGcmMessageListener(
            @Nullable final OnGcmMessageListener onGcmMessageListener) {
        synchronized (gcmMessageListeners) {
            if (onGcmMessageListener != null
                    && !gcmMessageListeners.contains(onGcmMessageListener)) {
                return gcmMessageListeners.add(onGcmMessageListener);
            }
            return false;
        }
    }

    /**
     * Returns false when the listener was not registered.
     */
    public boolean removeOnGcmMessageListener(OnGcmMessageListener onGcmMessageListener) {
        synchronized (gcmMessageListeners) {
            return gcmMessageListeners.remove(onGcmMessageListener);
        }
    }

    public interface OnGcmListener {
        void onGcmReceived(
                @Nullable final String token);
    }

    /**
     * Same rules as addOnGcmMessageListener: null and duplicates are refused.
     */
    public boolean addOnGcmListener(@Nullable final OnGcmListener onGcmListener) {
        synchronized (gcmListeners) {
            if (onGcmListener != null
                    && !gcmListeners.contains(onGcmListener)) {
                return gcmListeners.add(onGcmListener);
            }
            return false;
        }
    }

    public boolean removeOnGcmListener(OnGcmListener onGcmListener) {
        synchronized (gcmListeners) {
            return gcmListeners.remove(onGcmListener);
        }
    }

    @Nullable
    public Device getDevice() {
        return device;
    }

    /**
     * A later registerDevice call overwrites this value with a freshly built device.
     */
    public void setDevice(@Nullable Device device) {
        this.device = device;
    }

    /**
     * Token listeners hear the token even when initialize has not run and nothing gets sent.
     */
    void registerDevice(@Nullable final String gcmToken) {
        notifyOnGcmListeners(gcmToken);
        if (deviceBuilder == null
                || apiDomain == null) {
            return;
        }
        // The token, possibly null, goes into the builder before build, so the stored device
        // carries the token used for this registration.
        deviceBuilder.androidAppGcmId(gcmToken);
        if (pushApi == null) {
            pushApi = RetrofitFactory.createRetrofit(
                    apiDomain,
                    debugEnabled)
                    .create(PushApi.class);
        }
        if (pushApi == null) {
            return;
        }
        device = deviceBuilder.build();
        // The full URL is passed with each call, so the start route is applied here rather than by
        // the Retrofit base URL.
        String addDeviceUrl = apiDomain + apiFolder + ConfigUtils.ROUTE_DEVICE_ADD;
        final Callback<Void> voidCallback = new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        };
        // The device is serialized with Gson and sent asynchronously; success and failure are both
        // ignored.
        pushApi.addDevice(addDeviceUrl, new DeviceBody(gson.toJson(device)))
                .enqueue(voidCallback);
    }

    void notifyOnGcmListeners(@Nullable final String token) {
        // Off the main thread, the same call is reposted to the main handler and this invocation
        // returns, so listeners always run on the main thread.
        if (Thread.currentThread() != mainThread) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyOnGcmListeners(token);
                }
            });
            return;
        }
        synchronized (gcmListeners) {
            // A copy, so a listener may remove itself or another one while it is called.
            final List<OnGcmListener> listeners = new ArrayList<>(gcmListeners);
            final int length = listeners.size();
            for (int i = 0; i < length; i++) {
                final OnGcmListener gcmListener = listeners.get(i);
                gcmListener.onGcmReceived(token);
            }
        }
    }

    void notifyOnGcmMessageListeners(
            @NonNull final Context context,
            @Nullable final String from,
            @Nullable final Bundle bundle) {
        // A null bundle is dropped before any thread switch, so nothing is posted for it.
        if (bundle == null) {
            return;
        }
        if (Thread.currentThread() != mainThread) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyOnGcmMessageListeners(context, from, bundle);
                }
            });
            return;
        }
        // The lock is held while listeners run; Java monitors are reentrant, so a listener that
        // adds or removes message listeners on this thread does not block.
        synchronized (gcmMessageListeners) {
            if (debugEnabled) {
                Log.d("PushManager", "notifyOnGcmMessageListeners(" +
                        from + ", " + bundle + ")");
            }
            boolean isConsumed = false;
            // The bundle is parsed once, so every listener receives the same values.
            final String typeNotification = getPushType(bundle);
            final String contentText = getNotificationMessage(bundle);
            final String contentTitle = getNotificationTitle(bundle);
            final String data = getActionData(bundle);
            final long extra = getPushSize(bundle);
            // A copy, so a listener may remove itself or another one while it is called.
            final List<OnGcmMessageListener> listeners = new ArrayList<>(gcmMessageListeners);
            final int length = listeners.size();
            for (int i = 0; i < length; i++) {
                final OnGcmMessageListener gcmListener = listeners.get(i);
                isConsumed = gcmListener.onGcmMessageReceived(
                        from,
                        bundle,
                        typeNotification,
                        contentText,
                        contentTitle,
                        data,
                        extra);
                // The first listener returning true ends the loop and skips the default handling
                // below; later listeners never see the message.
                if (isConsumed) {
                    break;
                }
            }
            if (!isConsumed) {
                RetrofitFactory.handlePushMessage(
                        context,
                        from,
                        bundle,
                        typeNotification,
                        contentText,
                        contentTitle,
                        data,
                        extra);
            }
            // Sent after dispatch whether or not a listener consumed the message, and carries the
            // resolved type rather than the raw bundle value.
            EventManager.getInstance(context).sendBasicEvent(
                    "key_push_reception",
                    typeNotification,
                    this);
        }
    }

    /**
     * Package-private accessor for the sender id copied from BaseManager in initialize; null
     * before that or when none was configured.
     */
    @Nullable
    String getGcmSenderId() {
        return gcmSenderId;
    }

    @NonNull
    private String getPushType(final Bundle bundle) {
        // A missing key, a null value and an unknown value all resolve to
        // PUSH_TYPE_NOTIFICATION_MESSAGE; for example "t" set to "o_u" gives PUSH_TYPE_OPEN_URL,
        // while "zz" gives the notification message type.
        if (!bundle.containsKey(PushManager.PUSH_KEY_TYPE)) {
            return PUSH_TYPE_NOTIFICATION_MESSAGE;
        }
        String type = bundle.getString(PushManager.PUSH_KEY_TYPE);
        if (type == null) {
            type = PUSH_TYPE_NOTIFICATION_MESSAGE;
        }
        // Returning the constants rather than the bundle string limits the result to exactly the
        // twelve known types.
        switch (type) {
            case PushManager.PUSH_TYPE_OPEN_PLAY_STORE:
                return PushManager.PUSH_TYPE_OPEN_PLAY_STORE;
            case PushManager.PUSH_TYPE_OPEN_URL:
                return PushManager.PUSH_TYPE_OPEN_URL;
            case PushManager.PUSH_TYPE_OPEN_PACKAGE:
                return PushManager.PUSH_TYPE_OPEN_PACKAGE;
            case PushManager.PUSH_TYPE_NOTIFICATION_MESSAGE:
                return PushManager.PUSH_TYPE_NOTIFICATION_MESSAGE;
            case PushManager.PUSH_TYPE_NOTIFICATION_OPEN_PLAY_STORE:
                return PushManager.PUSH_TYPE_NOTIFICATION_OPEN_PLAY_STORE;
            case PushManager.PUSH_TYPE_NOTIFICATION_OPEN_URL:
                return PushManager.PUSH_TYPE_NOTIFICATION_OPEN_URL;
            case PushManager.PUSH_TYPE_NOTIFICATION_CANCEL:
                return PushManager.PUSH_TYPE_NOTIFICATION_CANCEL;
            case PushManager.PUSH_TYPE_PING:
                return PushManager.PUSH_TYPE_PING;
            case PUSH_TYPE_PING_URL:
                return PUSH_TYPE_PING_URL;
            case PushManager.PUSH_TYPE_TOAST_SHORT:
                return PushManager.PUSH_TYPE_TOAST_SHORT;
            case PushManager.PUSH_TYPE_TOAST_LONG:
                return PushManager.PUSH_TYPE_TOAST_LONG;
            case PushManager.PUSH_TYPE_TOAST_LONG_MULTIPLE:
                return PushManager.PUSH_TYPE_TOAST_LONG_MULTIPLE;
            default:
                return PushManager.PUSH_TYPE_NOTIFICATION_MESSAGE;
        }
    }

    @Nullable
    private String getNotificationMessage(final Bundle bundle) {
        // containsKey keeps a missing key at null, and a non-String value under the key also comes
        // back null from getString.
        return bundle.containsKey(PushManager.PUSH_KEY_NOTIFICATION_MESSAGE) ?
                bundle.getString(PushManager.PUSH_KEY_NOTIFICATION_MESSAGE) : null;
    }

    @Nullable
    private String getNotificationTitle(final Bundle bundle) {
        return bundle.containsKey(PushManager.PUSH_KEY_NOTIFICATION_TITLE) ?
                bundle.getString(PushManager.PUSH_KEY_NOTIFICATION_TITLE) : null;
    }

    @Nullable
    private String getActionData(final Bundle bundle) {
        return bundle.containsKey(PushManager.PUSH_KEY_ACTION_DATA) ?
                bundle.getString(PushManager.PUSH_KEY_ACTION_DATA) : null;
    }

    /**
     * A missing key, or a null or non-numeric value, gives 0.
     */
    private long getPushSize(final Bundle bundle) {
        // Negative numbers parse normally; "12" gives 12, while "1.5" throws NumberFormatException
        // and gives 0.
        try {
            return bundle.containsKey(PushManager.PUSH_KEY_SIZE) ?
                    Long.parseLong(bundle.getString(PushManager.PUSH_KEY_SIZE)) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
