package com.zalnelia.android.library.base.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the events in one SQLite table, a row for each event.
 */
public class SqliteEventStorage extends SQLiteOpenHelper implements EventStorage {

    private static final String DATABASE_NAME = "base_events.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_EVENTS = "events";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_KIND = "kind";
    private static final String COLUMN_KIND_KEY = "kind_key";
    private static final String COLUMN_CATEGORY = "category";
    private static final String COLUMN_ACTION = "action";
    private static final String COLUMN_LABEL = "label";
    private static final String COLUMN_VALUE = "value";
    private static final String COLUMN_SENDER_CLASS = "sender_class";
    private static final String COLUMN_PROPERTIES = "properties";
    private static final String COLUMN_TIME = "time";

    public SqliteEventStorage(@NonNull final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_EVENTS + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_KIND + " TEXT NOT NULL, "
                + COLUMN_KIND_KEY + " TEXT, "
                + COLUMN_CATEGORY + " TEXT, "
                + COLUMN_ACTION + " TEXT, "
                + COLUMN_LABEL + " TEXT, "
                + COLUMN_VALUE + " TEXT, "
                + COLUMN_SENDER_CLASS + " TEXT, "
                + COLUMN_PROPERTIES + " TEXT, "
                + COLUMN_TIME + " INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Only version 1 exists.
    }

    @Override
    public int getEventCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_EVENTS);
    }

    @Override
    public void insertEvent(@NonNull final Event event) {
        getWritableDatabase().insert(TABLE_EVENTS, null, toContentValues(event));
    }

    @Override
    public void insertEvents(@NonNull final List<Event> events) {
        final SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (final Event event : events) {
                db.insert(TABLE_EVENTS, null, toContentValues(event));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @NonNull
    @Override
    public List<Event> getEvents() {
        final List<Event> events = new ArrayList<>();
        final Cursor cursor = getReadableDatabase().query(TABLE_EVENTS, null, null, null, null, null, COLUMN_ID);
        try {
            while (cursor.moveToNext()) {
                final long id = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID));
                final String kind = getString(cursor, COLUMN_KIND);
                final String kindKey = getString(cursor, COLUMN_KIND_KEY);
                final String senderClass = getString(cursor, COLUMN_SENDER_CLASS);
                final String properties = getString(cursor, COLUMN_PROPERTIES);
                final long time = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TIME));
                if (Event.KIND_BASIC.equals(kind)) {
                    events.add(new BasicEvent(id, kindKey,
                            getString(cursor, COLUMN_CATEGORY),
                            getString(cursor, COLUMN_ACTION),
                            getString(cursor, COLUMN_LABEL),
                            getString(cursor, COLUMN_VALUE),
                            senderClass, properties, time));
                } else {
                    events.add(new Event(id, kind, kindKey, senderClass, properties, time));
                }
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    @Override
    public void removeEvents(@NonNull final List<Event> events) {
        final SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (final Event event : events) {
                db.delete(TABLE_EVENTS, COLUMN_ID + " = ?", new String[]{String.valueOf(event.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @NonNull
    private static ContentValues toContentValues(@NonNull final Event event) {
        final ContentValues values = new ContentValues();
        values.put(COLUMN_KIND, event.getKind());
        values.put(COLUMN_KIND_KEY, event.getKindKey());
        if (event instanceof BasicEvent) {
            final BasicEvent basicEvent = (BasicEvent) event;
            values.put(COLUMN_CATEGORY, basicEvent.getCategory());
            values.put(COLUMN_ACTION, basicEvent.getAction());
            values.put(COLUMN_LABEL, basicEvent.getLabel());
            values.put(COLUMN_VALUE, basicEvent.getValue());
        }
        values.put(COLUMN_SENDER_CLASS, event.getSenderClass());
        values.put(COLUMN_PROPERTIES, event.getProperties());
        values.put(COLUMN_TIME, Long.parseLong(event.getTimestamp()));
        return values;
    }

    @Nullable
    private static String getString(@NonNull final Cursor cursor, @NonNull final String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
