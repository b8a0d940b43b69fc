package com.zalnelia.android.library.base.event;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One upload: the events of a batch under the key "events".
 */
public class EventBatchRequest {

    @NonNull
    @SerializedName("events")
    private final List<Event> events;

    public EventBatchRequest(@NonNull final List<Event> events) {
        this.events = events;
    }
}
