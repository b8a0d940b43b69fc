package com.zalnelia.android.library.base.push;

import android.support.annotation.NonNull;

import com.zalnelia.android.library.base.event.EventRequestBody;

/**
 * The device JSON itself as the request body.
 */
public class DeviceBody extends EventRequestBody {

    public DeviceBody(@NonNull final String json) {
        super(json);
    }
}
