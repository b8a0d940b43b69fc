package com.zalnelia.android.library.base.precondition;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Argument checks that fail fast with a NullPointerException.
 */
public final class Preconditions {

    private Preconditions() {
        // Unused
    }

    @NonNull
    public static <T> T checkNotNull(@Nullable final T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * The message becomes the exception's message.
     */
    @NonNull
    public static <T> T checkNotNull(@Nullable final T reference, @Nullable final Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
