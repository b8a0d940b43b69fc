/*
 * Process-wide singleton holding the library configuration: the Application, the API domain and
 * start route, the push sender id and the debug flag. The first initialize call stores these
 * values and then starts a background thread that initializes PushManager and EventManager, which
 * read the configuration back through the getters here. Later initialize calls change nothing and
 * only return the singleton, so whichever call comes first fixes the configuration.
 */
package com.zalnelia.android.library.base.main;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalnelia.android.library.base.event.EventManager;
import com.zalnelia.android.library.base.precondition.Preconditions;
import com.zalnelia.android.library.base.push.PushManager;

public final class BaseManager {

    @Nullable
    private static BaseManager instance;

    @NonNull
    public static BaseManager getInstance() {
        if (instance == null) {
            instance = new BaseManager();
        }
        return instance;
    }

    @Nullable
    private Application application;

    /**
     * Holds the default until initialize runs, so the getter returns a usable value even before
     * setup.
     */
    @NonNull
    private String apiDomain = ConfigUtils.DEFAULT_URL_DOMAIN;

    @NonNull
    private String apiFolder = ConfigUtils.DEFAULT_START_ROUTE;

    @Nullable
    private String gcmSenderId;

    private boolean debugEnabled;

    private boolean initialized;

    private BaseManager() {
    }

    @NonNull
    public BaseManager initialize(@NonNull final Application application) {
        // Delegates with debug off and with null domain and route, which the full overload
        // replaces with the defaults.
        return initialize(application, null, null, "", false);
    }

    @NonNull
    public BaseManager initialize(
            @NonNull final Application application,
            @Nullable final String gcmSenderId) {
        return initialize(application, null, null, gcmSenderId, false);
    }

    @NonNull
    public BaseManager initialize(
            @NonNull final Application application,
            @Nullable final String gcmSenderId,
            final boolean debugEnabled) {
        return initialize(application, null, null, gcmSenderId, debugEnabled);
    }

    @NonNull
    public BaseManager initialize(
            @NonNull final Application application,
            @Nullable final String apiDomain,
            @Nullable final String startRoute,
            @Nullable final String gcmSenderId,
            final boolean debugEnabled) {
        // Repeat calls return early and keep the stored values, even when their arguments differ.
        if (initialized) {
            return getInstance();
        }
        this.initialized = true;
        Preconditions.checkNotNull(application);
        this.application = application;
        // A null domain or route falls back to the ConfigUtils defaults, keeping both fields
        // non-null.
        this.apiDomain = apiDomain == null ? ConfigUtils.DEFAULT_URL_DOMAIN : apiDomain;
        this.apiFolder = startRoute == null ? ConfigUtils.DEFAULT_START_ROUTE : startRoute;
        this.gcmSenderId = gcmSenderId;
        this.debugEnabled = debugEnabled;

        // All fields are assigned before the thread starts, and Thread.start makes those writes
        // visible to the new thread, where PushManager.initialize reads them back through the
        // getters.
        new Thread() {
            @Override
            public void run() {
                PushManager.getInstance().initialize();
                EventManager.getInstance().initialize();
            }
        }.start();

        return getInstance();
    }

    @Nullable
    public Application getApplication() {
        return application;
    }

    /**
     * Same object as getApplication, typed as Context; null until initialize has run.
     */
    @Nullable
    public Context getContext() {
        return application;
    }

    @NonNull
    public String getApiDomain() {
        return apiDomain;
    }

    @NonNull
    public String getApiFolder() {
        return apiFolder;
    }

    @Nullable
    public String getGcmSenderId() {
        return gcmSenderId;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }
}
