package com.zalnelia.android.library.base.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

public final class BatteryUtils {

    private BatteryUtils() {
        // Unused
    }

    /**
     * @return The percent of the battery [0..100].
     */
    @FloatRange(from = 0, to = 100)
    public static float getBatteryPercent(@NonNull Context context) {
        final Intent batteryStatusIntent = context
                .registerReceiver(
                        null,
                        new IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                );
        // Passing a null receiver only reads the last sticky battery broadcast and registers
        // nothing. If no such broadcast exists, 0 is reported.
        if (batteryStatusIntent == null) {
            return 0.0f;
        }
        int level = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Level is scaled to a percent. For example, level 45 with scale 50 gives 90.0.
        return level / (float) scale * 100.0f;
    }
}
