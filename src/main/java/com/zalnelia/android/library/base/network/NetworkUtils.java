/*
 * Static helpers that ask the system about connectivity and that build or fire implicit intents
 * for a web search, viewing a URL and composing an email. Every method checks the context for null
 * first, and the launchers call startActivity on that same context.
 */
package com.zalnelia.android.library.base.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalnelia.android.library.base.precondition.Preconditions;

import java.net.MalformedURLException;
import java.net.URL;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * When no network is active the system returns null, giving false; a network that exists but
     * is not connected also gives false.
     */
    public static boolean isNetworkAvailable(@NonNull final Context context) {
        Preconditions.checkNotNull(context);
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean searchOnInternet(@NonNull final Context context) {
        Preconditions.checkNotNull(context);
        final Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        boolean result = false;
        // Starts the search only when some activity can handle the intent, so a device without one
        // gets false instead of an exception.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            result = true;
        }
        return result;
    }

    @Nullable
    public static Intent getOpenUrlIntent(
            @NonNull final Context context,
            @Nullable final String url) {
        Preconditions.checkNotNull(context);
        // java.net.URL serves only as a validator here: a string it rejects, such as one without a
        // scheme, makes the method return null.
        try {
            new URL(url);
        } catch (final MalformedURLException e) {
            return null;
        }

        final Intent intent;
        if (url != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            intent = new Intent(Intent.ACTION_WEB_SEARCH);
        }
        if (!(context instanceof Activity)) {
            // Need this flag in case context isn't an activity
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Returns whether an activity was started; false means getOpenUrlIntent rejected the URL.
     */
    public static boolean openUrl(@NonNull final Context context, @Nullable final String url) {
        Preconditions.checkNotNull(context);
        final Intent intent = getOpenUrlIntent(context, url);
        if (intent != null) {
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    public static void sendEmail(
            @NonNull final Context context,
            @Nullable final String email,
            @Nullable final String subject,
            @Nullable final String body) {
        Preconditions.checkNotNull(context);
        String uri = "mailto:" + Uri.encode(email);
        // The body is appended only after a subject because "&body=" needs the "?" that the
        // subject adds; a subject of "Hi there" yields mailto:<encoded
        // address>?subject=Hi%20there.
        if (subject != null) {
            uri += "?subject=" + Uri.encode(subject);
            if (body != null) {
                uri += "&body=" + Uri.encode(body);
            }
        }
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(uri)));
    }
}
