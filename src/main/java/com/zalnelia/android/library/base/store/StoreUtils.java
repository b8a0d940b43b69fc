/*
 * Builds and launches a view intent for a store listing by appending a package name to STORE_BASE.
 * Both openPlayStore overloads go through getOpenPlayStoreIntent, and the one-argument form uses
 * the calling app's own package name.
 */
package com.zalnelia.android.library.base.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.zalnelia.android.library.base.precondition.Preconditions;

@SuppressWarnings("unused")
public final class StoreUtils {

    @NonNull
    public final static String STORE_BASE = "https://play.google.com/store/apps/details?id=";

    private StoreUtils() {

    }

    @NonNull
    public static Intent getOpenPlayStoreIntent(@NonNull final Context context, @NonNull final String packageName) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(packageName);
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(STORE_BASE + packageName));
        // A non-Activity context, such as the application context, has no task to start into, so
        // it needs FLAG_ACTIVITY_NEW_TASK. An Activity starts the listing in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void openPlayStore(@NonNull final Context context, @NonNull final String packageName) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(packageName);
        // startActivity throws ActivityNotFoundException if no installed app handles the URL.
        context.startActivity(getOpenPlayStoreIntent(context, packageName));
    }

    public static void openPlayStore(@NonNull final Context context) {
        Preconditions.checkNotNull(context);
        context.startActivity(getOpenPlayStoreIntent(context, context.getPackageName()));
    }

}
