/*
 * Declares the Room data-access interface for AppOverlayStatus rows and adds one query that reads
 * every row of that table.
 */
package com.amazon.muse.gamerecall.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Query;

import com.amazon.muse.gamerecall.db.model.AppOverlayStatus;

import java.util.List;

@Dao
public interface AppOverlayStatusDao extends MuseDao<AppOverlayStatus> {
    @Query("SELECT * FROM AppOverlayStatus")
    List<AppOverlayStatus> selectAll();
}
