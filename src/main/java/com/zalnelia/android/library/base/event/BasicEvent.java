/*
 * Adds four optional text fields, category, action, label and value, to Event and fixes the kind
 * to KIND_BASIC whatever the caller wants. Gson writes these fields under their SerializedName
 * keys next to the inherited ones. The first constructor leaves the id to Event's id-less
 * constructor (id 0), while the second keeps a given id.
 */
package com.zalnelia.android.library.base.event;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public final class BasicEvent extends Event {

    @SerializedName("category")
    protected final String mCategory;

    @SerializedName("action")
    protected final String mAction;

    @SerializedName("label")
    protected final String mLabel;

    @SerializedName("value")
    protected final String mValue;

    public BasicEvent(
            @Nullable final String kindKey,
            @Nullable final String category,
            @Nullable final String action,
            @Nullable final String label,
            @Nullable final String value,

            @Nullable final String senderClass,
            @Nullable final String properties,
            final long timestamp) {
        // The kind is always KIND_BASIC. A timestamp of zero or below makes Event use the current
        // time.
        super(KIND_BASIC, kindKey, senderClass, properties, timestamp);

        mCategory = category;
        mAction = action;
        mLabel = label;
        mValue = value;
    }

    public BasicEvent(
            final long id,
            final String kindKey,
            @NonNull final String category,
            @NonNull final String action,
            @Nullable final String label,
            @Nullable final String value,

            @Nullable final String senderClass,
            @Nullable final String properties,
            final long timestamp) {
        // Same as the constructor above but keeps the given id. Category and action are stored as
        // given, with no null check.
        super(id, KIND_BASIC, kindKey, senderClass, properties, timestamp);

        mCategory = category;
        mAction = action;
        mLabel = label;
        mValue = value;
    }

    public String getAction() {
        return mAction;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getValue() {
        return mValue;
    }

}
