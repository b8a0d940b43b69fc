package com.zalnelia.android.library.base.push;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * A free push request: the sender's Google API key, the target GCM id and the push JSON.
 */
public class PushBody {

    @NonNull
    @SerializedName("google_api_key")
    private final String googleApiKey;

    @NonNull
    @SerializedName("gcm_id")
    private final String gcmId;

    @NonNull
    @SerializedName("json")
    private final String json;

    public PushBody(@NonNull final String googleApiKey, @NonNull final String gcmId, @NonNull final String json) {
        this.googleApiKey = googleApiKey;
        this.gcmId = gcmId;
        this.json = json;
    }
}
