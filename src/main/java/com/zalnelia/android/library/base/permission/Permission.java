/*
 * Holds a fixed set of runtime permissions and asks for them on behalf of an activity.
 * askPermissions stores the listener and starts the system request. The activity must forward its
 * own onRequestPermissionsResult to this object, which reports a single combined outcome to the
 * stored listener. Below Android M permissions are granted at install, so both the request and the
 * check report true without asking.
 */
package com.zalnelia.android.library.base.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.zalnelia.android.library.base.precondition.Preconditions;

public final class Permission {

    public interface OnPermissionResult {
        void onPermissionResult(boolean result);
    }

    /**
     * The only request code that onRequestPermissionsResult accepts; callbacks carrying any other
     * code are ignored.
     */
    public static final int REQUEST_CODE = 0x1a; // 26

    @NonNull
    private final String[] permissions;

    @Nullable
    private OnPermissionResult resultListener;

    public Permission(@NonNull String[] permissions) {
        Preconditions.checkNotNull(permissions);
        this.permissions = permissions;
    }

    public void askPermissions(Activity activity, OnPermissionResult l) {
        Preconditions.checkNotNull(activity);
        Preconditions.checkNotNull(l);

        // Stored before the request so the later callback can reach it; a second call replaces the
        // first listener.
        resultListener = l;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Android M Or Over
            ActivityCompat.requestPermissions(
                    activity,
                    permissions,
                    REQUEST_CODE);
        } else {
            l.onPermissionResult(true);
        }
    }

    public boolean checkPermission(Activity activity) {
        Preconditions.checkNotNull(activity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Android M Or Over
            // Stops at the first permission not granted; an empty array counts as all granted.
            for (final String permission : permissions) {
                final int result = ActivityCompat.checkSelfPermission(activity, permission);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    public void onRequestPermissionsResult(
            final int requestCode,
            @NonNull final String permissions[],
            @NonNull final int[] grantResults) {
        if (resultListener == null
                || Permission.REQUEST_CODE != requestCode) {
            return;
        }

        // An empty grantResults array means the request was cancelled, so it yields false.
        if (grantResults.length == 0) {
            resultListener.onPermissionResult(false);
            return;
        }
        // Every entry must be granted: results of GRANTED then DENIED give false at the second
        // entry.
        for (final int permissionResult : grantResults) {
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                resultListener.onPermissionResult(false);
                return;
            }
        }

        resultListener.onPermissionResult(true);
    }
}
