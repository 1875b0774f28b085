/*
 * Converts between Date and a nullable Long of milliseconds since the epoch for Room storage,
 * passing null through unchanged in both directions.
 */
package com.amazon.muse.gamerecall.db;

import android.arch.persistence.room.TypeConverter;

import java.util.Date;

public class DateConverter {
    @TypeConverter
    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }

    @TypeConverter
    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
