/*
 * Checks the device description and hashing helpers under Robolectric. The shadow package manager
 * is seeded with the app's own version and two installed packages, and the device JSON is built on
 * a worker thread. Each field is then compared with what was seeded, or rebuilt from the same
 * helpers. Other tests pin the exact custom hash output and run real shell commands through the
 * command helpers, reaching one private check by reflection. The only state the tests share is
 * INSTALL_TIME, which both seeds the packages and builds the expected date strings.
 */
package com.zalnelia.android.library.base.device;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalnelia.android.library.base.TestSupport;
import com.zalnelia.android.library.base.java.HashUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    /**
     * Fixed epoch-millisecond value used for both the install and the update time of every seeded
     * package, so the expected date strings can be formatted from the same number.
     */
    private static final long INSTALL_TIME = 1500000000000L;

    @Test
    public void deviceJsonDescribesTheDeviceAndItsUserApps() throws Exception {
        final Application app = TestSupport.freshApp();
        final PackageManager packageManager = app.getPackageManager();
        // Edits the shadow's own PackageInfo for this app in place, so the version the library
        // reads back is 7 and 1.7 without installing a second copy of the app.
        final PackageInfo own = shadowOf(packageManager).getInternalMutablePackageInfo(app.getPackageName());
        own.versionCode = 7;
        own.versionName = "1.7";
        // One package without flags and one with FLAG_SYSTEM: the apps list is expected to hold
        // the first and leave out the second.
        shadowOf(packageManager).installPackage(installed("com.example.user", 0));
        shadowOf(packageManager).installPackage(installed("com.example.system", ApplicationInfo.FLAG_SYSTEM));

        // The advertising id lookup refuses the main thread, as on a device.
        final String json = Executors.newSingleThreadExecutor().submit(() -> DeviceUtils.getDeviceJson(app)).get();

        final JsonObject device = JsonParser.parseString(json).getAsJsonObject();
        assertEquals("Android", device.get("operating_system").getAsString());
        assertEquals("Example", device.get("android_app_name").getAsString());
        assertEquals(app.getPackageName(), device.get("android_app_package").getAsString());
        assertEquals(7, device.get("android_app_version_code").getAsInt());
        assertEquals("1.7", device.get("android_app_version_name").getAsString());
        assertEquals(TestSupport.DEVICE_ID, device.get("android_device_id").getAsString());
        // The u1 id is a hash of the joined hashes of the device id and the MAC address, so the
        // expected value is rebuilt with the same helper rather than written out.
        assertEquals(HashUtils.getCustomHashV1(HashUtils.getCustomHashV1(TestSupport.DEVICE_ID)
                        + HashUtils.getCustomHashV1(DeviceUtils.getMacAddress(app))),
                device.get("android_device_id_u1").getAsString());
        // Only the format is pinned: whether su is found depends on the machine running the test,
        // so either boolean string passes.
        assertTrue(device.get("android_device_rooted").getAsString().matches("true|false"));

        final List<String> packages = new ArrayList<>();
        JsonObject userApp = null;
        // One pass collects every package name and keeps the user app's object, so the system
        // app's absence and the user app's dates can both be checked; if the user app were
        // missing, userApp stays null and the date checks fail with a NullPointerException.
        for (final JsonElement element : device.getAsJsonArray("android_device_apps")) {
            final JsonObject application = element.getAsJsonObject();
            packages.add(application.get("android_app_package").getAsString());
            if ("com.example.user".equals(packages.get(packages.size() - 1))) {
                userApp = application;
            }
        }
        assertFalse(packages.contains("com.example.system"));
        // Formatted with the default locale and time zone and a literal Z, so this matches only if
        // the library formats the date the same way.
        final String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
                .format(new Date(INSTALL_TIME));
        assertEquals(date, userApp.get("date_first_install").getAsString());
        assertEquals(date, userApp.get("date_last_update").getAsString());

        // A label written as a literal string in the manifest has no resource id.
        app.getApplicationInfo().labelRes = 0;
        app.getApplicationInfo().nonLocalizedLabel = "Literal";
        // getDevice runs off the main thread for the same reason as getDeviceJson, and now has to
        // fall back to the non-localized label.
        assertEquals("Literal", Executors.newSingleThreadExecutor()
                .submit(() -> DeviceUtils.getDevice(app)).get().getAndroidAppName());
    }

    @Test
    public void customHashIsTheHexSha256() {
        // The expected value fixes the exact lowercase hex encoding, 64 characters for 32 bytes,
        // so a change of algorithm or letter case fails here.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                HashUtils.getCustomHashV1("abc"));
        // Inputs that differ in one character must give different hashes.
        assertNotEquals(HashUtils.getCustomHashV1("abc"), HashUtils.getCustomHashV1("abd"));
    }

    /**
     * The timeout turns a helper that blocks on a full output pipe into a failure after 20 seconds
     * instead of a hung build.
     */
    @Test(timeout = 20000)
    public void commandsReturnTheirOutputAndExitCode() throws Exception {
        // Output comes back as written, trailing newline included.
        assertEquals("hi\n", DeviceUtils.executeCommand("echo hi"));
        // More output than a pipe holds.
        assertTrue(DeviceUtils.executeCommand("seq 100000").endsWith("\n99999\n100000\n"));

        // The root check asks which for su: a which that finds nothing is no match.
        final Method canExecute = DeviceUtils.class.getDeclaredMethod("canExecuteCommand", String.class);
        // canExecuteCommand is private, so setAccessible is needed; invoke with a null receiver
        // works only because the method is static.
        canExecute.setAccessible(true);
        // invoke returns the boolean boxed, so it is compared as an Object with autoboxed true.
        assertEquals(true, canExecute.invoke(null, "which sh"));
        assertEquals(false, canExecute.invoke(null, "which no-such-command-here"));
    }

    /**
     * Builds a PackageInfo for the shadow package manager. The flags go on the ApplicationInfo,
     * where FLAG_SYSTEM is read, and both install times are set to INSTALL_TIME.
     */
    private static PackageInfo installed(final String packageName, final int flags) {
        final PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.flags = flags;
        packageInfo.firstInstallTime = INSTALL_TIME;
        packageInfo.lastUpdateTime = INSTALL_TIME;
        return packageInfo;
    }
}
