package com.zalnelia.android.library.base.push;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.zalnelia.android.library.base.event.OnlineApiClientFactory;
import com.zalnelia.android.library.base.network.NetworkUtils;
import com.zalnelia.android.library.base.notification.NotificationUtils;
import com.zalnelia.android.library.base.store.StoreUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;

public final class RetrofitFactory {

    /**
     * Push notifications share one id, so a new one replaces the last and
     * PUSH_TYPE_NOTIFICATION_CANCEL removes it.
     */
    private static final int PUSH_NOTIFICATION_ID = 0x9a5;

    private RetrofitFactory() {
        // Unused
    }

    @NonNull
    public static Retrofit createRetrofit(@NonNull final String baseUrl, final boolean debugEnabled) {
        return OnlineApiClientFactory.createRetrofit(baseUrl, debugEnabled);
    }

    /**
     * The default handling of a push message that no listener consumed, one branch for each
     * PushManager.PUSH_TYPE_* value.
     */
    static void handlePushMessage(
            @NonNull final Context context,
            @Nullable final String from,
            @NonNull final Bundle bundle,
            @NonNull final String type,
            @Nullable final String text,
            @Nullable final String title,
            @Nullable final String data,
            final long extra) {
        final String packageName = data == null ? context.getPackageName() : data;
        switch (type) {
            case PushManager.PUSH_TYPE_OPEN_PLAY_STORE:
                StoreUtils.openPlayStore(context, packageName);
                break;
            case PushManager.PUSH_TYPE_OPEN_URL:
                NetworkUtils.openUrl(context, data);
                break;
            case PushManager.PUSH_TYPE_OPEN_PACKAGE:
                final Intent launchIntent = data == null ? null
                        : context.getPackageManager().getLaunchIntentForPackage(data);
                if (launchIntent != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntent);
                }
                break;
            case PushManager.PUSH_TYPE_NOTIFICATION_MESSAGE:
                NotificationUtils.sendNotification(context, text, title, context.getPackageName(),
                        context.getApplicationInfo().icon, null, Color.WHITE, PUSH_NOTIFICATION_ID);
                break;
            case PushManager.PUSH_TYPE_NOTIFICATION_OPEN_PLAY_STORE:
                sendNotification(context, StoreUtils.getOpenPlayStoreIntent(context, packageName), text, title);
                break;
            case PushManager.PUSH_TYPE_NOTIFICATION_OPEN_URL:
                final Intent urlIntent = NetworkUtils.getOpenUrlIntent(context, data);
                if (urlIntent != null) {
                    sendNotification(context, urlIntent, text, title);
                }
                break;
            case PushManager.PUSH_TYPE_NOTIFICATION_CANCEL:
                NotificationUtils.cancelNotification(context, PUSH_NOTIFICATION_ID);
                break;
            case PushManager.PUSH_TYPE_PING:
                // The reception event that PushManager sends for every message is the answer.
                break;
            case PushManager.PUSH_TYPE_PING_URL:
                final HttpUrl url = data == null ? null : HttpUrl.parse(data);
                if (url != null) {
                    new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                        @Override
                        public void onFailure(final Call call, final IOException e) {
                        }

                        @Override
                        public void onResponse(final Call call, final Response response) {
                            response.close();
                        }
                    });
                }
                break;
            case PushManager.PUSH_TYPE_TOAST_SHORT:
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                break;
            case PushManager.PUSH_TYPE_TOAST_LONG:
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                break;
            case PushManager.PUSH_TYPE_TOAST_LONG_MULTIPLE:
                // The push size tells how many times; the toast shows at least once.
                for (long i = 0; i < Math.max(1, extra); i++) {
                    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    private static void sendNotification(
            @NonNull final Context context,
            @NonNull final Intent intent,
            @Nullable final String text,
            @Nullable final String title) {
        NotificationUtils.sendNotification(context, intent, text, title,
                context.getApplicationInfo().icon, null, Color.WHITE, PUSH_NOTIFICATION_ID);
    }
}
