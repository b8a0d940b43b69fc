package com.zalnelia.android.library.base.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

@SuppressWarnings("unused")
public final class StatusBarUtils {

    private StatusBarUtils() {

    }

    /**
     * @return The hight of the status bar
     */
    public static int getStatusBarHeight() {
        // Reads the system resources, not the app's. An identifier of 0 means the dimension was
        // not found, and -1 is returned.
        final Resources resources = Resources.getSystem();
        final int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : -1;
    }

    /**
     * Set the translucidity of the status bar.
     *
     * @param activity    The associated activity.
     * @param translucent True to set the status bar translucent, false for opaque.
     */
    public static void setStatusBarTranslucent(@NonNull final Context activity, final boolean translucent) {
        // The context must be an Activity, or the cast throws ClassCastException.
        setStatusBarTranslucent(((Activity) activity).getWindow(), translucent);
    }

    /**
     * Set the translucidity of the status bar.
     *
     * @param window      The window of the activity.
     * @param translucent True to set the status bar translucent, false for opaque.
     * @return true if I could set the translucent status bar. false if otherwise.
     */
    @SuppressLint("NewApi")
    public static boolean setStatusBarTranslucent(@NonNull final Window window, final boolean translucent) {
        // Below Lollipop the window is left untouched and false is returned.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (translucent) {
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                // Clears the translucent flag directly in the window attributes, then also drops
                // FLAG_LAYOUT_NO_LIMITS.
                WindowManager.LayoutParams attrs = window.getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setAttributes(attrs);
                window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
            return true;
        }
        return false;
    }

    /**
     * Sets the status bar color.
     *
     * @param context       The activity.
     * @param colorResource The color to set the status bar.
     */
    public static void setStatusBarColor(@NonNull final Context context, @ColorRes final int colorResource) {
        // The context must be an Activity. The boolean result is dropped here.
        StatusBarUtils.setStatusBarColor((Activity) context, colorResource);
    }

    /**
     * Sets the status bar color.
     *
     * @param activity      The activity.
     * @param colorResource The color to set the status bar.
     * @return true if I could set the color of the status bar. false if otherwise.
     */
    @SuppressLint("NewApi")
    public static boolean setStatusBarColor(@NonNull final Activity activity, @ColorRes final int colorResource) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            final Window window = activity.getWindow();
            // A status bar color has no visible effect while the translucent status flag is set,
            // so it is cleared first.
            setStatusBarTranslucent(window, false);
            // The resource is resolved to a color against the activity's theme.
            window.setStatusBarColor(ContextCompat.getColor(activity, colorResource));
            return true;
        }
        return false;
    }
}
