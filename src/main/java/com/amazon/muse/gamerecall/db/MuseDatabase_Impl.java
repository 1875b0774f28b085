/*
 * Concrete Room database behind MuseDatabase: it builds the SQLite open helper whose callback
 * creates, drops, opens and validates the three tables at schema version 2, registers those tables
 * with the invalidation tracker, and hands out lazily created DAO implementations. Room drives the
 * callback: createAllTables on a fresh file, dropAllTables plus createAllTables on a destructive
 * fallback, validateMigration after migrations, and onOpen on every open. Segment rows point at
 * capture rows through videoId with cascading update and delete, which only takes effect because
 * onOpen turns foreign keys on. Each DAO is cached per database instance.
 */
package com.amazon.muse.gamerecall.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class MuseDatabase_Impl extends MuseDatabase {
  /**
   * Each DAO field is volatile so the unsynchronized first check in its getter sees a fully built
   * instance.
   */
  private volatile SegmentMetadataDao _segmentMetadataDao;

  private volatile CaptureMetadataDao _captureMetadataDao;

  private volatile AppOverlayStatusDao _appOverlayStatusDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 2 passed to the delegate is the schema version compared against the file's stored
    // version to choose create, migrate or fallback; the two strings after the delegate are the
    // identity hash and legacy hash RoomOpenHelper checks against room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // videoId is a nullable link to CaptureMetadata; deleting or renumbering a capture row
        // deletes or rewrites its segments once foreign keys are enabled. SQLite accepts the
        // reference before the parent table exists, so this creation order works.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SegmentMetadata` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `videoId` INTEGER, `videoGenerated` INTEGER NOT NULL, `startTimeStamp` INTEGER, `endTimeStamp` INTEGER, `packageId` TEXT, `captureMode` INTEGER, `identifier` TEXT, `resHeight` INTEGER, `resWidth` INTEGER, `videoFrameRate` INTEGER, `videoBitrate` INTEGER, `videoCodec` INTEGER, `audioCodec` INTEGER, `audioBitrate` INTEGER, `audioSampleRate` INTEGER, `audioSamplePerFrame` INTEGER, `audioChannelCount` INTEGER, `length` INTEGER, `micEnabled` INTEGER, `frontCameraEnabled` INTEGER, `createdDate` INTEGER, `filePath` TEXT, FOREIGN KEY(`videoId`) REFERENCES `CaptureMetadata`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Non-unique index on videoId keeps the cascade lookup from a capture row to its segments
        // from scanning the whole table.
        _db.execSQL("CREATE  INDEX `index_SegmentMetadata_videoId` ON `SegmentMetadata` (`videoId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CaptureMetadata` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageId` TEXT, `captureMode` INTEGER, `identifier` TEXT, `resHeight` INTEGER, `resWidth` INTEGER, `videoFrameRate` INTEGER, `videoBitrate` INTEGER, `videoCodec` INTEGER, `audioCodec` INTEGER, `audioBitrate` INTEGER, `audioSampleRate` INTEGER, `audioSamplePerFrame` INTEGER, `audioChannelCount` INTEGER, `length` INTEGER, `micEnabled` INTEGER, `frontCameraEnabled` INTEGER, `createdDate` INTEGER, `filePath` TEXT)");
        // packageId is the primary key, so each package has at most one overlay row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AppOverlayStatus` (`packageId` TEXT NOT NULL, `enabled` INTEGER NOT NULL, PRIMARY KEY(`packageId`))");
        _db.execSQL("CREATE  INDEX `index_AppOverlayStatus_packageId` ON `AppOverlayStatus` (`packageId`)");
        // room_master_table keeps one row, id 42, holding the schema identity hash that
        // RoomOpenHelper compares on open; INSERT OR REPLACE overwrites it after a recreate.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"500458c7fb653de27bd838fe633059f9\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three entity tables are dropped; room_master_table survives and its row is
        // rewritten by the next createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `SegmentMetadata`");
        _db.execSQL("DROP TABLE IF EXISTS `CaptureMetadata`");
        _db.execSQL("DROP TABLE IF EXISTS `AppOverlayStatus`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Forwards creation to callbacks added on the database builder, if any.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Records the open connection on RoomDatabase before anything else uses it.
        mDatabase = _db;
        // SQLite leaves foreign key enforcement off per connection; without this the cascades on
        // SegmentMetadata never fire and dangling videoId values are accepted.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking for the tables named in createInvalidationTracker.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected shape of each table and compares it with what the file holds,
        // throwing IllegalStateException on the first mismatch so a bad migration fails at open
        // instead of breaking later queries. Column arguments are name, declared type, NOT NULL
        // flag and primary key position, e.g. id is INTEGER, not null, position 1, while nullable
        // non-key columns use false and 0.
        final HashMap<String, TableInfo.Column> _columnsSegmentMetadata = new HashMap<String, TableInfo.Column>(23);
        _columnsSegmentMetadata.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSegmentMetadata.put("videoId", new TableInfo.Column("videoId", "INTEGER", false, 0));
        // videoGenerated is the one NOT NULL column besides id, matching its declaration in
        // createAllTables.
        _columnsSegmentMetadata.put("videoGenerated", new TableInfo.Column("videoGenerated", "INTEGER", true, 0));
        _columnsSegmentMetadata.put("startTimeStamp", new TableInfo.Column("startTimeStamp", "INTEGER", false, 0));
        _columnsSegmentMetadata.put("endTimeStamp", new TableInfo.Column("endTimeStamp", "INTEGER", false, 0));
        _columnsSegmentMetadata.put("packageId", new TableInfo.Column("packageId", "TEXT", false, 0));
        _columnsSegmentMetadata.put("captureMode", new TableInfo.Column("captureMode", "INTEGER", false, 0));
        _columnsSegmentMetadata.put("identifier", new TableInfo.Column("identifier", "TEXT", false, 0));
        _columnsSegmentMetadata.put("resHeight", new TableInfo.Column("resHeight", "INTEGER", false, 0));
        _columnsSegmentMetadata.put("resWidth", new TableInfo.Column("resWidth", "INTEGER", false, 0));
        _columnsSegmentMetadata.put("videoFrameRate", new TableInfo.Column("videoFrameRate", "INTEGER", false, 0));
        _columnsSegmentMetadata.put("videoBitrate", new TableInfo.Column("videoBitrate", "INTEGER", false, 0));
        _columnsSegmentMetadata.put("videoCodec", new TableInfo.Column("videoCodec", "INTEGER", false, 0));
        _columnsSegmentMetadata.put("audioCodec", new TableInfo.Column("audioCodec", "INTEGER", false, 0));
        _columnsSegmentMetadata.put("audioBitrate", new TableInfo.Column("audioBitrate", "INTEGER", false, 0));
        _columnsSegmentMetadata.put("audioSampleRate", new TableInfo.Column("audioSampleRate", "INTEGER", false, 0));
        _columnsSegmentMetadata.put("audioSamplePerFrame", new TableInfo.Column("audioSamplePerFrame", "INTEGER", false, 0));
        _columnsSegmentMetadata.put("audioChannelCount", new TableInfo.Column("audioChannelCount", "INTEGER", false, 0));
        _columnsSegmentMetadata.put("length", new TableInfo.Column("length", "INTEGER", false, 0));
        _columnsSegmentMetadata.put("micEnabled", new TableInfo.Column("micEnabled", "INTEGER", false, 0));
        _columnsSegmentMetadata.put("frontCameraEnabled", new TableInfo.Column("frontCameraEnabled", "INTEGER", false, 0));
        _columnsSegmentMetadata.put("createdDate", new TableInfo.Column("createdDate", "INTEGER", false, 0));
        _columnsSegmentMetadata.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSegmentMetadata = new HashSet<TableInfo.ForeignKey>(1);
        // Arguments are parent table, ON DELETE action, ON UPDATE action, child columns and parent
        // columns; both actions must stay CASCADE to match the CREATE statement.
        _foreignKeysSegmentMetadata.add(new TableInfo.ForeignKey("CaptureMetadata", "CASCADE", "CASCADE", Arrays.asList("videoId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSegmentMetadata = new HashSet<TableInfo.Index>(1);
        _indicesSegmentMetadata.add(new TableInfo.Index("index_SegmentMetadata_videoId", false, Arrays.asList("videoId")));
        final TableInfo _infoSegmentMetadata = new TableInfo("SegmentMetadata", _columnsSegmentMetadata, _foreignKeysSegmentMetadata, _indicesSegmentMetadata);
        // TableInfo.read returns the table as SQLite reports it; equals compares name, columns,
        // foreign keys and indices.
        final TableInfo _existingSegmentMetadata = TableInfo.read(_db, "SegmentMetadata");
        if (!_infoSegmentMetadata.equals(_existingSegmentMetadata)) {
          throw new IllegalStateException("Migration didn't properly handle SegmentMetadata(com.amazon.muse.gamerecall.db.model.SegmentMetadata).\n"
                  + " Expected:\n" + _infoSegmentMetadata + "\n"
                  + " Found:\n" + _existingSegmentMetadata);
        }
        final HashMap<String, TableInfo.Column> _columnsCaptureMetadata = new HashMap<String, TableInfo.Column>(19);
        _columnsCaptureMetadata.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCaptureMetadata.put("packageId", new TableInfo.Column("packageId", "TEXT", false, 0));
        _columnsCaptureMetadata.put("captureMode", new TableInfo.Column("captureMode", "INTEGER", false, 0));
        _columnsCaptureMetadata.put("identifier", new TableInfo.Column("identifier", "TEXT", false, 0));
        _columnsCaptureMetadata.put("resHeight", new TableInfo.Column("resHeight", "INTEGER", false, 0));
        _columnsCaptureMetadata.put("resWidth", new TableInfo.Column("resWidth", "INTEGER", false, 0));
        _columnsCaptureMetadata.put("videoFrameRate", new TableInfo.Column("videoFrameRate", "INTEGER", false, 0));
        _columnsCaptureMetadata.put("videoBitrate", new TableInfo.Column("videoBitrate", "INTEGER", false, 0));
        _columnsCaptureMetadata.put("videoCodec", new TableInfo.Column("videoCodec", "INTEGER", false, 0));
        _columnsCaptureMetadata.put("audioCodec", new TableInfo.Column("audioCodec", "INTEGER", false, 0));
        _columnsCaptureMetadata.put("audioBitrate", new TableInfo.Column("audioBitrate", "INTEGER", false, 0));
        _columnsCaptureMetadata.put("audioSampleRate", new TableInfo.Column("audioSampleRate", "INTEGER", false, 0));
        _columnsCaptureMetadata.put("audioSamplePerFrame", new TableInfo.Column("audioSamplePerFrame", "INTEGER", false, 0));
        _columnsCaptureMetadata.put("audioChannelCount", new TableInfo.Column("audioChannelCount", "INTEGER", false, 0));
        _columnsCaptureMetadata.put("length", new TableInfo.Column("length", "INTEGER", false, 0));
        _columnsCaptureMetadata.put("micEnabled", new TableInfo.Column("micEnabled", "INTEGER", false, 0));
        _columnsCaptureMetadata.put("frontCameraEnabled", new TableInfo.Column("frontCameraEnabled", "INTEGER", false, 0));
        _columnsCaptureMetadata.put("createdDate", new TableInfo.Column("createdDate", "INTEGER", false, 0));
        _columnsCaptureMetadata.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0));
        // CaptureMetadata has no foreign keys or indices of its own; it is only the parent side of
        // the segment link.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCaptureMetadata = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCaptureMetadata = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCaptureMetadata = new TableInfo("CaptureMetadata", _columnsCaptureMetadata, _foreignKeysCaptureMetadata, _indicesCaptureMetadata);
        final TableInfo _existingCaptureMetadata = TableInfo.read(_db, "CaptureMetadata");
        if (!_infoCaptureMetadata.equals(_existingCaptureMetadata)) {
          throw new IllegalStateException("Migration didn't properly handle CaptureMetadata(com.amazon.muse.gamerecall.db.model.CaptureMetadata).\n"
                  + " Expected:\n" + _infoCaptureMetadata + "\n"
                  + " Found:\n" + _existingCaptureMetadata);
        }
        final HashMap<String, TableInfo.Column> _columnsAppOverlayStatus = new HashMap<String, TableInfo.Column>(2);
        // packageId is both NOT NULL and primary key position 1, so a change to either in the
        // table definition makes this check fail.
        _columnsAppOverlayStatus.put("packageId", new TableInfo.Column("packageId", "TEXT", true, 1));
        _columnsAppOverlayStatus.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppOverlayStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppOverlayStatus = new HashSet<TableInfo.Index>(1);
        // The named index on packageId must exist in the file alongside the primary key or
        // validation fails.
        _indicesAppOverlayStatus.add(new TableInfo.Index("index_AppOverlayStatus_packageId", false, Arrays.asList("packageId")));
        final TableInfo _infoAppOverlayStatus = new TableInfo("AppOverlayStatus", _columnsAppOverlayStatus, _foreignKeysAppOverlayStatus, _indicesAppOverlayStatus);
        final TableInfo _existingAppOverlayStatus = TableInfo.read(_db, "AppOverlayStatus");
        if (!_infoAppOverlayStatus.equals(_existingAppOverlayStatus)) {
          throw new IllegalStateException("Migration didn't properly handle AppOverlayStatus(com.amazon.muse.gamerecall.db.model.AppOverlayStatus).\n"
                  + " Expected:\n" + _infoAppOverlayStatus + "\n"
                  + " Found:\n" + _existingAppOverlayStatus);
        }
      }
    }, "500458c7fb653de27bd838fe633059f9", "ae00839f6afdbe0f74428464a59fefca");
    // Wraps the callback in a helper configuration using the builder's context and file name; the
    // factory from the builder then opens the actual SQLite helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers can be notified of changes to these three tables; a new entity table would need
    // adding here.
    return new InvalidationTracker(this, "SegmentMetadata","CaptureMetadata","AppOverlayStatus");
  }

  @Override
  public void clearAllTables() {
    // Room's main-thread guard; it passes when the builder allowed main-thread queries, as
    // MuseDatabase.get does.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Defers foreign key checks to commit, so deleting rows in any order inside the transaction
      // cannot fail midway on the segment-to-capture reference.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // Segments are deleted before captures; with cascades on, deleting captures first would also
      // remove them.
      _db.execSQL("DELETE FROM `SegmentMetadata`");
      _db.execSQL("DELETE FROM `CaptureMetadata`");
      _db.execSQL("DELETE FROM `AppOverlayStatus`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint copies logged pages into the main file;
      // the cursor is closed at once since only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so space is reclaimed only when no outer
      // transaction is still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SegmentMetadataDao segmentDao() {
    // Double-checked lazy creation: the fast path skips the lock once the field is set, and the
    // check under the lock stops two threads building separate DAOs; the same pattern backs
    // captureDao and overlayStatusDao.
    if (_segmentMetadataDao != null) {
      return _segmentMetadataDao;
    } else {
      synchronized(this) {
        if(_segmentMetadataDao == null) {
          _segmentMetadataDao = new SegmentMetadataDao_Impl(this);
        }
        return _segmentMetadataDao;
      }
    }
  }

  @Override
  public CaptureMetadataDao captureDao() {
    if (_captureMetadataDao != null) {
      return _captureMetadataDao;
    } else {
      synchronized(this) {
        if(_captureMetadataDao == null) {
          _captureMetadataDao = new CaptureMetadataDao_Impl(this);
        }
        return _captureMetadataDao;
      }
    }
  }

  @Override
  public AppOverlayStatusDao overlayStatusDao() {
    if (_appOverlayStatusDao != null) {
      return _appOverlayStatusDao;
    } else {
      synchronized(this) {
        if(_appOverlayStatusDao == null) {
          _appOverlayStatusDao = new AppOverlayStatusDao_Impl(this);
        }
        return _appOverlayStatusDao;
      }
    }
  }
}
