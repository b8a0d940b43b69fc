package com.zalnelia.android.library.base.event;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * Where EventManager keeps the events until the server has accepted them.
 */
public interface EventStorage {

    int getEventCount();

    void insertEvent(@NonNull Event event);

    void insertEvents(@NonNull List<Event> events);

    /**
     * @return Every stored event, oldest first, each with its storage id.
     */
    @NonNull
    List<Event> getEvents();

    /**
     * Removes the events that have the ids of the given ones.
     */
    void removeEvents(@NonNull List<Event> events);
}
