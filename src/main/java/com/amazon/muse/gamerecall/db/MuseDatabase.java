/*
 * Single shared Room database holding the segment, capture and overlay-status tables, created
 * lazily from the application context and exposing one data access object per table.
 */
package com.amazon.muse.gamerecall.db;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

public abstract class MuseDatabase extends RoomDatabase {

    private static volatile MuseDatabase INSTANCE;

    /**
     * Synchronized so that concurrent first calls build only one instance; the application context
     * keeps the static field from holding an activity.
     */
    public static synchronized MuseDatabase get(Context context) {
        if (INSTANCE == null) {
            final Context appContext = context.getApplicationContext();
            RoomDatabase.Builder<MuseDatabase> builder = Room.databaseBuilder(appContext, MuseDatabase.class, "Muse.db");
            builder.allowMainThreadQueries();
            // When no migration path covers a version change, Room drops and recreates the tables,
            // losing stored rows.
            builder.fallbackToDestructiveMigration();
            INSTANCE = builder.build();
        }
        return INSTANCE;
    }

    public abstract SegmentMetadataDao segmentDao();

    public abstract CaptureMetadataDao captureDao();

    public abstract AppOverlayStatusDao overlayStatusDao();
}
