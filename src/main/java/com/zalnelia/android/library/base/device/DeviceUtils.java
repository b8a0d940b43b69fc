package com.zalnelia.android.library.base.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.facebook.device.yearclass.YearClass;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.Gson;
import com.zalnelia.android.library.base.app.AppUtils;
import com.zalnelia.android.library.base.java.HashUtils;
import com.zalnelia.android.library.base.precondition.Preconditions;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers that gather device and app details from Android APIs and put them into Device.
 */
public final class DeviceUtils {

    private DeviceUtils() {
        // Unused
    }

    /**
     * Every setting here is read at call time. The advertising id and the app fields are added
     * only when their lookups succeed. Otherwise they stay null and the version code stays 0.
     */
    @NonNull
    public static Device.DeviceBuilder getDeviceBuilder(@NonNull final Context context) {
        Preconditions.checkNotNull(context);
        // Read once, so language, display language and country all come from the same default
        // locale.
        final Locale locale = Locale.getDefault();

        Device.DeviceBuilder builder = new Device.DeviceBuilder()
                .operatingSystem("Android")
                .androidDeviceFirstUniqueId(getDeviceIdU1(context))
                .androidDeviceId(getDeviceId(context))
                .androidDeviceModel(Build.MODEL)
                .androidDeviceManufacturer(Build.MANUFACTURER)
                .androidDeviceVersionSdk(Build.VERSION.SDK_INT)
                .androidDeviceLanguage(locale.getLanguage())
                .androidDeviceDisplayLanguage(locale.getDisplayLanguage())
                .androidDeviceCountry(locale.getCountry())
                .androidDeviceTimeZone(TimeZone.getDefault().getID())
                .androidDeviceYear(getDeviceYear(context))
                .androidDeviceRooted(isRooted())
                .androidDeviceApps(
                        AppUtils.sortingNativeFromUserApp(
                                context.getPackageManager(),
                                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
                        )
                );

        try {
            // This Play Services call blocks. The library throws IllegalStateException when it is
            // called on the main thread, and this method does not catch that. On the caught
            // failures the advertising id stays null.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            builder.androidDeviceAdvertisingId(adInfo.getId());
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException ignored) {
        }

        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context
                    .getPackageManager()
                    .getPackageInfo(packageName, 0);
            // All four app settings are made only after getPackageInfo succeeds. If the package is
            // not found, none of them is set.
            // loadLabel also reads a label given as a literal string, which has no resource id.
            builder.androidAppName(context.getApplicationInfo()
                    .loadLabel(context.getPackageManager()).toString());
            builder.androidAppPackage(packageName);
            builder.androidAppVersionCode(packageInfo.versionCode);
            builder.androidAppVersionName(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return builder;
    }

    @NonNull
    public static Device getDevice(@NonNull final Context context) {
        return getDeviceBuilder(context).build();
    }

    @NonNull
    public static String getDeviceJson(@NonNull final Context context) {
        return new Gson().toJson(getDevice(context));
    }

    @NonNull
    public static String getDeviceJson(@NonNull final Context context, @NonNull final Gson gson) {
        return gson.toJson(getDevice(context));
    }

    @NonNull
    public static String getDeviceIdU1(@NonNull final Context context) {
        Preconditions.checkNotNull(context);
        String deviceId = getDeviceId(context);
        String macAddress = getMacAddress(context);
        // Each input is hashed on its own, the two hashes are joined, and the result is hashed
        // again. This value therefore changes whenever either the device id or the MAC address
        // changes.
        return HashUtils.getCustomHashV1(HashUtils.getCustomHashV1(deviceId)
                + HashUtils.getCustomHashV1(macAddress));
    }

    @NonNull
    public static String getDeviceId(@NonNull final Context context) {
        Preconditions.checkNotNull(context);
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns the year class computed by the YearClass library for this device.
     */
    public static int getDeviceYear(final Context context) {
        return YearClass.get(context.getApplicationContext());
    }

    @NonNull
    public static String getMacAddress(@NonNull final Context context) {
        final WifiManager wifiMan = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        final WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        return wifiInfo.getMacAddress();
    }

    /**
     * The checks run from cheapest to costliest and stop at the first one that matches.
     */
    public static boolean isRooted() {
        final String buildTags = Build.TAGS;
        // Build.TAGS can be null, so it is checked before contains is called.
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        try {
            final File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            }
        } catch (Exception ignored) {
        }

        // A match here means that the command ran and exited with 0, as which does only when it
        // finds su.
        if (canExecuteCommand("/system/xbin/which su")
                || canExecuteCommand("/system/bin/which su")
                || canExecuteCommand("which su")) {
            return true;
        }
        return false;
    }

    /**
     * Get code version of the app.
     *
     * @param context The app context.
     * @return the code version.
     */
    public static int getVersionCode(@NonNull final Context context) {
        // When the package lookup fails, 0 is returned rather than an exception.
        Preconditions.checkNotNull(context);
        try {
            PackageInfo pInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return 0;
    }

    /**
     * Execute a command.
     *
     * @param command The command to execute.
     * @return true if the command ran and exited with 0.
     */
    private static boolean canExecuteCommand(final String command) {
        boolean executedSuccesfully;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            executedSuccesfully = process.waitFor() == 0;
        } catch (Exception e) {
            executedSuccesfully = false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        return executedSuccesfully;
    }

    /**
     * Execute a command.
     *
     * @param command To execute.
     * @return The standard output of the command.
     */
    public static String executeCommand(@NonNull final String command) {
        final StringBuilder log = new StringBuilder();
        try {
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                log.append(line).append("\n");
            }
            // The output is read before waiting, so a command that writes more than the pipe
            // holds does not block.
            process.waitFor();
        } catch (Exception ignored) {
        }
        // On any failure, whatever lines were read so far are returned. If the command never
        // started, that is an empty string. Each line, including the last, ends with a newline.
        return log.toString();
    }

}
