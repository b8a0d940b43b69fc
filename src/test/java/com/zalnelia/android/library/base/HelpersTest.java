package com.zalnelia.android.library.base;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;

import com.zalnelia.android.library.base.battery.BatteryUtils;
import com.zalnelia.android.library.base.network.NetworkUtils;
import com.zalnelia.android.library.base.notification.NotificationUtils;
import com.zalnelia.android.library.base.permission.Permission;
import com.zalnelia.android.library.base.store.StoreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void batteryPercentComesFromTheStickyBroadcast() {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50));
        assertEquals(90f, BatteryUtils.getBatteryPercent(app), 0.001f);
    }

    @Test
    public void networkHelpersOpenUrlsAndMails() {
        assertTrue(NetworkUtils.isNetworkAvailable(app));
        assertTrue(NetworkUtils.openUrl(app, "https://example.org/a"));
        final Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/a", view.getDataString());
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        assertNull(NetworkUtils.getOpenUrlIntent(app, "not a url"));
        assertFalse(NetworkUtils.openUrl(app, "not a url"));

        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NetworkUtils.sendEmail(activity, "a@b.c", "Hello World", "Tom & Jerry");
        final Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:a%40b.c?subject=Hello%20World&body=Tom%20%26%20Jerry", mail.getDataString());
    }

    @Test
    public void aNotificationIsPostedThenCancelled() {
        final ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        NotificationUtils.sendNotification(app, new Intent(Intent.ACTION_VIEW), "Text", "Title",
                android.R.drawable.ic_dialog_info, null, 0xff0000ff, 7);
        assertEquals("Title", notifications.getNotification(7).extras.getString("android.title"));

        NotificationUtils.cancelNotification(app, 7);
        assertNull(notifications.getNotification(7));
    }

    @Test
    public void permissionResultsReachTheListener() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] camera = {Manifest.permission.CAMERA};
        final Permission permission = new Permission(camera);
        final List<Boolean> results = new ArrayList<>();
        assertFalse(permission.checkPermission(activity));

        permission.askPermissions(activity, new Permission.OnPermissionResult() {
            @Override
            public void onPermissionResult(final boolean result) {
                results.add(result);
            }
        });
        final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Permission.REQUEST_CODE, request.requestCode);
        assertArrayEquals(camera, request.requestedPermissions);

        permission.onRequestPermissionsResult(Permission.REQUEST_CODE, camera,
                new int[]{PackageManager.PERMISSION_GRANTED});
        permission.onRequestPermissionsResult(Permission.REQUEST_CODE, camera,
                new int[]{PackageManager.PERMISSION_DENIED});
        // An interrupted request gives empty arrays.
        permission.onRequestPermissionsResult(Permission.REQUEST_CODE, new String[0], new int[0]);
        // Another request code is not this helper's.
        permission.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList(true, false, false), results);
    }

    @Test
    public void storeIntentViewsThePackagePage() {
        final Intent intent = StoreUtils.getOpenPlayStoreIntent(app, "com.example.app");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app", intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
