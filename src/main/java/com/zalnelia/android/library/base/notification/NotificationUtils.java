/*
 * Posts and cancels status bar notifications. The package-name overload looks up that package's
 * launch intent and hands it to the intent overload. That overload wraps the intent in a
 * PendingIntent, builds a NotificationCompat notification with big text, lights, the default sound
 * and auto-cancel, and posts it under the caller's id. cancelNotification removes a notification
 * by that same id.
 */
package com.zalnelia.android.library.base.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

public final class NotificationUtils {

    private NotificationUtils() {
    }

    public static void sendNotification(
            @NonNull final Context context,
            @Nullable final String contentText,
            @Nullable final String contentTitle,
            @NonNull final String intentPackageName,
            @DrawableRes final int smallIcon,
            @Nullable final Bitmap largeIcon,
            @ColorInt final int lightColor,
            final int notificationId) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = packageManager.getLaunchIntentForPackage(intentPackageName);
        sendNotification(
                context,
                intent,
                contentText,
                contentTitle,
                smallIcon,
                largeIcon,
                lightColor,
                notificationId);
    }

    public static void sendNotification(
            @NonNull final Context context,
            @NonNull final Intent intent,
            @Nullable final String contentText,
            @Nullable final String contentTitle,
            @DrawableRes final int smallIcon,
            @Nullable final Bitmap largeIcon,
            @ColorInt final int lightColor,
            final int notificationId) {
        // The intent fires from the notification, outside any activity task, so NEW_TASK is
        // needed; CLEAR_TOP brings an existing instance of the target activity to the front and
        // closes the activities above it. The flags are added to the caller's Intent object
        // itself.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        // BigTextStyle lets the expanded notification show the whole text instead of one truncated
        // line; the light blinks on for 500 ms and off for 2200 ms in the given color; auto-cancel
        // removes the notification when tapped, and not ongoing lets the user swipe it away.
        final NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(smallIcon)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                        .setLights(lightColor, 500, 2200)
                        .setContentText(contentText)
                        .setContentTitle(contentTitle)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setAutoCancel(true)
                        .setOngoing(false);

        if (largeIcon != null) {
            notificationBuilder.setLargeIcon(largeIcon);
        }

        notificationBuilder.setContentIntent(pendingIntent);
        // Posting again with an id that is already shown replaces that notification instead of
        // adding a second one.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    public static void cancelNotification(@NonNull final Context context,
                                          final int notificationId) {
        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }
}
