/*
 * Declares Room queries for CaptureMetadata rows: deleting one row by id, reading all rows, and
 * reading the rows whose packageId equals a given value.
 */
package com.amazon.muse.gamerecall.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Query;

import com.amazon.muse.gamerecall.db.model.CaptureMetadata;

import java.util.List;

@Dao
public interface CaptureMetadataDao extends MuseDao<CaptureMetadata> {
    @Query("DELETE FROM CaptureMetadata WHERE id = :id")
    void delete(final Long id);

    @Query("SELECT * FROM CaptureMetadata")
    List<CaptureMetadata> selectAll();

    @Query("SELECT * FROM CaptureMetadata WHERE packageId = :packageId")
    List<CaptureMetadata> selectByPackage(final String packageId);
}
