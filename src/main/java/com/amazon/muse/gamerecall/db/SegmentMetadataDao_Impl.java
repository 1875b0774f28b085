/*
 * Persists and queries SegmentMetadata rows in SQLite through a Room database. Each segment's own
 * columns and the flattened columns of its nested BasicMetadata are written by one INSERT OR
 * REPLACE adapter and read back column by column in selectByPackageAndMode. Enum-like fields pass
 * through the three converter instances and dates through DateConverter in both directions, so
 * stored integers and timestamps must stay in step with those converters. Each write runs inside
 * its own beginTransaction/setTransactionSuccessful/endTransaction block, so a thrown exception
 * rolls back that call. The two delete methods build their IN lists at run time, with one
 * placeholder per id.
 */
package com.amazon.muse.gamerecall.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.amazon.muse.gamerecall.AudioMIMEType;
import com.amazon.muse.gamerecall.CaptureMode;
import com.amazon.muse.gamerecall.VideoMIMEType;
import com.amazon.muse.gamerecall.db.model.BasicMetadata;
import com.amazon.muse.gamerecall.db.model.SegmentMetadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implements SegmentMetadataDao over a single RoomDatabase. All statements and converters are
 * created once in the constructor and shared across calls.
 */
@SuppressWarnings("unchecked")
public class SegmentMetadataDao_Impl implements SegmentMetadataDao {
  /**
   * Database that owns every statement and transaction used here; all methods go through it.
   */
  private final RoomDatabase __db;

  /**
   * Writes SegmentMetadata rows with INSERT OR REPLACE; both insert and insertAll use it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfSegmentMetadata;

  /**
   * Reusable UPDATE of one row's length, acquired and released on each call to updateVideoLength.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateVideoLength;

  /**
   * Converters are held per instance and used both to bind and to read, so an enum value written
   * through toInteger comes back through toCaptureMode or toCodec.
   */
  private final CaptureMode.Converter __captureMode_Converter = new CaptureMode.Converter();

  private final VideoMIMEType.Converter __videoMIMEType_Converter = new VideoMIMEType.Converter();

  private final AudioMIMEType.Converter __audioMIMEType_Converter = new AudioMIMEType.Converter();

  public SegmentMetadataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSegmentMetadata = new EntityInsertionAdapter<SegmentMetadata>(__db) {
      @Override
      public String createQuery() {
        // Twenty-three columns in a fixed order that bind must follow placeholder for placeholder.
        // nullif turns an id of 0 into NULL, so an entity whose id was never set is not written
        // with key 0. OR REPLACE replaces an existing row that clashes on a key or unique
        // constraint instead of failing.
        return "INSERT OR REPLACE INTO `SegmentMetadata`(`id`,`videoId`,`videoGenerated`,`startTimeStamp`,`endTimeStamp`,`packageId`,`captureMode`,`identifier`,`resHeight`,`resWidth`,`videoFrameRate`,`videoBitrate`,`videoCodec`,`audioCodec`,`audioBitrate`,`audioSampleRate`,`audioSamplePerFrame`,`audioChannelCount`,`length`,`micEnabled`,`frontCameraEnabled`,`createdDate`,`filePath`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SegmentMetadata value) {
        // An unset id is bound as 0, and the SQL's nullif handles that case.
        stmt.bindLong(1, value.getId());
        if (value.getVideoId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getVideoId());
        }
        // SQLite has no boolean type, so flags are stored as 1 or 0 and read back with nonzero
        // meaning true.
        final int _tmp;
        _tmp = value.isVideoGenerated() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final Long _tmp_1;
        // DateConverter may return null, in which case the column is stored as NULL rather than a
        // number.
        _tmp_1 = DateConverter.toTimestamp(value.getStartTimeStamp());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = DateConverter.toTimestamp(value.getEndTimeStamp());
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_2);
        }
        // Columns 6 to 23 hold the embedded BasicMetadata, flattened into the same row.
        final BasicMetadata _tmpMetadata = value.getMetadata();
        if (_tmpMetadata != null) {
          if (_tmpMetadata.getPackageId() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpMetadata.getPackageId());
          }
          final Integer _tmp_3;
          // A null from the converter stores NULL; selectByPackageAndMode passes that NULL back
          // through toCaptureMode.
          _tmp_3 = __captureMode_Converter.toInteger(_tmpMetadata.getCaptureMode());
          if (_tmp_3 == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindLong(7, _tmp_3);
          }
          if (_tmpMetadata.getIdentifier() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmpMetadata.getIdentifier());
          }
          // The numeric metadata fields are primitives and are always bound, so any row written
          // with metadata present has non-null values in columns 9 to 12 and 15 to 21. This is
          // what lets the reader tell metadata apart from its absence.
          stmt.bindLong(9, _tmpMetadata.getResHeight());
          stmt.bindLong(10, _tmpMetadata.getResWidth());
          stmt.bindLong(11, _tmpMetadata.getVideoFrameRate());
          stmt.bindLong(12, _tmpMetadata.getVideoBitrate());
          final Integer _tmp_4;
          _tmp_4 = __videoMIMEType_Converter.toInteger(_tmpMetadata.getVideoCodec());
          if (_tmp_4 == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindLong(13, _tmp_4);
          }
          final Integer _tmp_5;
          _tmp_5 = __audioMIMEType_Converter.toInteger(_tmpMetadata.getAudioCodec());
          if (_tmp_5 == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindLong(14, _tmp_5);
          }
          stmt.bindLong(15, _tmpMetadata.getAudioBitrate());
          stmt.bindLong(16, _tmpMetadata.getAudioSampleRate());
          stmt.bindLong(17, _tmpMetadata.getAudioSamplePerFrame());
          stmt.bindLong(18, _tmpMetadata.getAudioChannelCount());
          stmt.bindLong(19, _tmpMetadata.getLength());
          final int _tmp_6;
          _tmp_6 = _tmpMetadata.isMicEnabled() ? 1 : 0;
          stmt.bindLong(20, _tmp_6);
          final int _tmp_7;
          _tmp_7 = _tmpMetadata.isFrontCameraEnabled() ? 1 : 0;
          stmt.bindLong(21, _tmp_7);
          final Long _tmp_8;
          _tmp_8 = DateConverter.toTimestamp(_tmpMetadata.getCreatedDate());
          if (_tmp_8 == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindLong(22, _tmp_8);
          }
          if (_tmpMetadata.getFilePath() == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmpMetadata.getFilePath());
          }
        } else {
          // Without metadata every embedded column is NULL. selectByPackageAndMode treats a row
          // whose embedded columns are all NULL as having null metadata, so the absence
          // round-trips.
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
        }
      }
    };
    // Statement deleting a single row matched on id, binding only the id to its one placeholder.
    new EntityDeletionOrUpdateAdapter<SegmentMetadata>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `SegmentMetadata` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SegmentMetadata value) {
        stmt.bindLong(1, value.getId());
      }
    };
    new EntityDeletionOrUpdateAdapter<SegmentMetadata>(__db) {
      @Override
      public String createQuery() {
        // Same twenty-three columns as the insert, plus a twenty-fourth placeholder for the WHERE
        // id. OR IGNORE skips a row whose update would break a constraint instead of failing.
        return "UPDATE OR IGNORE `SegmentMetadata` SET `id` = ?,`videoId` = ?,`videoGenerated` = ?,`startTimeStamp` = ?,`endTimeStamp` = ?,`packageId` = ?,`captureMode` = ?,`identifier` = ?,`resHeight` = ?,`resWidth` = ?,`videoFrameRate` = ?,`videoBitrate` = ?,`videoCodec` = ?,`audioCodec` = ?,`audioBitrate` = ?,`audioSampleRate` = ?,`audioSamplePerFrame` = ?,`audioChannelCount` = ?,`length` = ?,`micEnabled` = ?,`frontCameraEnabled` = ?,`createdDate` = ?,`filePath` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SegmentMetadata value) {
        stmt.bindLong(1, value.getId());
        if (value.getVideoId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getVideoId());
        }
        final int _tmp;
        _tmp = value.isVideoGenerated() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final Long _tmp_1;
        _tmp_1 = DateConverter.toTimestamp(value.getStartTimeStamp());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = DateConverter.toTimestamp(value.getEndTimeStamp());
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_2);
        }
        final BasicMetadata _tmpMetadata = value.getMetadata();
        if (_tmpMetadata != null) {
          if (_tmpMetadata.getPackageId() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpMetadata.getPackageId());
          }
          final Integer _tmp_3;
          _tmp_3 = __captureMode_Converter.toInteger(_tmpMetadata.getCaptureMode());
          if (_tmp_3 == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindLong(7, _tmp_3);
          }
          if (_tmpMetadata.getIdentifier() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmpMetadata.getIdentifier());
          }
          stmt.bindLong(9, _tmpMetadata.getResHeight());
          stmt.bindLong(10, _tmpMetadata.getResWidth());
          stmt.bindLong(11, _tmpMetadata.getVideoFrameRate());
          stmt.bindLong(12, _tmpMetadata.getVideoBitrate());
          final Integer _tmp_4;
          _tmp_4 = __videoMIMEType_Converter.toInteger(_tmpMetadata.getVideoCodec());
          if (_tmp_4 == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindLong(13, _tmp_4);
          }
          final Integer _tmp_5;
          _tmp_5 = __audioMIMEType_Converter.toInteger(_tmpMetadata.getAudioCodec());
          if (_tmp_5 == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindLong(14, _tmp_5);
          }
          stmt.bindLong(15, _tmpMetadata.getAudioBitrate());
          stmt.bindLong(16, _tmpMetadata.getAudioSampleRate());
          stmt.bindLong(17, _tmpMetadata.getAudioSamplePerFrame());
          stmt.bindLong(18, _tmpMetadata.getAudioChannelCount());
          stmt.bindLong(19, _tmpMetadata.getLength());
          final int _tmp_6;
          _tmp_6 = _tmpMetadata.isMicEnabled() ? 1 : 0;
          stmt.bindLong(20, _tmp_6);
          final int _tmp_7;
          _tmp_7 = _tmpMetadata.isFrontCameraEnabled() ? 1 : 0;
          stmt.bindLong(21, _tmp_7);
          final Long _tmp_8;
          _tmp_8 = DateConverter.toTimestamp(_tmpMetadata.getCreatedDate());
          if (_tmp_8 == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindLong(22, _tmp_8);
          }
          if (_tmpMetadata.getFilePath() == null) {
            stmt.bindNull(23);
          } else {
            stmt.bindString(23, _tmpMetadata.getFilePath());
          }
        } else {
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
        }
        // Placeholder 24 matches the row by its current id, after the SET list has used
        // placeholders 1 to 23.
        stmt.bindLong(24, value.getId());
      }
    };
    this.__preparedStmtOfUpdateVideoLength = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both placeholders are bound on each call: 1 is the new length and 2 is the row id.
        final String _query = "UPDATE SegmentMetadata SET length = ? WHERE id = ?";
        return _query;
      }
    };
    // Statement that empties the whole table.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SegmentMetadata";
        return _query;
      }
    };
  }

  @Override
  public long insert(final SegmentMetadata metadata) {
    // The transaction makes the write atomic. If insertAndReturnId throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the write back.
    __db.beginTransaction();
    try {
      // Returns the rowid SQLite reports for the inserted or replacing row.
      long _result = __insertionAdapterOfSegmentMetadata.insertAndReturnId(metadata);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<SegmentMetadata> metadataList) {
    __db.beginTransaction();
    try {
      // All rows go in under one transaction, so a failure on any element rolls back the whole
      // list. An empty list commits nothing.
      __insertionAdapterOfSegmentMetadata.insert(metadataList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateVideoLength(final Long segmentId, final long length) {
    // acquire hands out a shared compiled statement. The release in finally returns it, so later
    // calls can reuse it even after a failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateVideoLength.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, length);
      _argIndex = 2;
      // A null segmentId binds NULL, and id = NULL is never true in SQL, so no row changes.
      if (segmentId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, segmentId);
      }
      // The count of changed rows is ignored, so an id with no matching row goes unreported.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateVideoLength.release(_stmt);
    }
  }

  @Override
  public List<SegmentMetadata> selectByPackageAndMode(final String packageId,
      final CaptureMode captureMode) {
    // A null packageId, or a captureMode the converter maps to null, binds NULL. Because = NULL
    // matches nothing, such calls return an empty list.
    final String _sql = "SELECT * FROM SegmentMetadata WHERE packageId = ? AND captureMode = ?";
    // Query object taken from Room's pool and sized for two arguments; it is released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (packageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageId);
    }
    _argIndex = 2;
    final Integer _tmp;
    _tmp = __captureMode_Converter.toInteger(captureMode);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name, so the loop does not depend on the column
      // order of SELECT *. getColumnIndexOrThrow throws if a column is absent.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfVideoId = _cursor.getColumnIndexOrThrow("videoId");
      final int _cursorIndexOfVideoGenerated = _cursor.getColumnIndexOrThrow("videoGenerated");
      final int _cursorIndexOfStartTimeStamp = _cursor.getColumnIndexOrThrow("startTimeStamp");
      final int _cursorIndexOfEndTimeStamp = _cursor.getColumnIndexOrThrow("endTimeStamp");
      final int _cursorIndexOfPackageId = _cursor.getColumnIndexOrThrow("packageId");
      final int _cursorIndexOfCaptureMode = _cursor.getColumnIndexOrThrow("captureMode");
      final int _cursorIndexOfIdentifier = _cursor.getColumnIndexOrThrow("identifier");
      final int _cursorIndexOfResHeight = _cursor.getColumnIndexOrThrow("resHeight");
      final int _cursorIndexOfResWidth = _cursor.getColumnIndexOrThrow("resWidth");
      final int _cursorIndexOfVideoFrameRate = _cursor.getColumnIndexOrThrow("videoFrameRate");
      final int _cursorIndexOfVideoBitrate = _cursor.getColumnIndexOrThrow("videoBitrate");
      final int _cursorIndexOfVideoCodec = _cursor.getColumnIndexOrThrow("videoCodec");
      final int _cursorIndexOfAudioCodec = _cursor.getColumnIndexOrThrow("audioCodec");
      final int _cursorIndexOfAudioBitrate = _cursor.getColumnIndexOrThrow("audioBitrate");
      final int _cursorIndexOfAudioSampleRate = _cursor.getColumnIndexOrThrow("audioSampleRate");
      final int _cursorIndexOfAudioSamplePerFrame = _cursor.getColumnIndexOrThrow("audioSamplePerFrame");
      final int _cursorIndexOfAudioChannelCount = _cursor.getColumnIndexOrThrow("audioChannelCount");
      final int _cursorIndexOfLength = _cursor.getColumnIndexOrThrow("length");
      final int _cursorIndexOfMicEnabled = _cursor.getColumnIndexOrThrow("micEnabled");
      final int _cursorIndexOfFrontCameraEnabled = _cursor.getColumnIndexOrThrow("frontCameraEnabled");
      final int _cursorIndexOfCreatedDate = _cursor.getColumnIndexOrThrow("createdDate");
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
      // Presized to the row count. An empty result gives an empty list, never null.
      final List<SegmentMetadata> _result = new ArrayList<SegmentMetadata>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SegmentMetadata _item;
        final BasicMetadata _tmpMetadata;
        // BasicMetadata is rebuilt only when at least one of its eighteen columns is non-null; a
        // row written with null metadata has all of them NULL and gets null here. Example: a row
        // with packageId 'x' and every other embedded column NULL still yields a BasicMetadata.
        if (! (_cursor.isNull(_cursorIndexOfPackageId) && _cursor.isNull(_cursorIndexOfCaptureMode) && _cursor.isNull(_cursorIndexOfIdentifier) && _cursor.isNull(_cursorIndexOfResHeight) && _cursor.isNull(_cursorIndexOfResWidth) && _cursor.isNull(_cursorIndexOfVideoFrameRate) && _cursor.isNull(_cursorIndexOfVideoBitrate) && _cursor.isNull(_cursorIndexOfVideoCodec) && _cursor.isNull(_cursorIndexOfAudioCodec) && _cursor.isNull(_cursorIndexOfAudioBitrate) && _cursor.isNull(_cursorIndexOfAudioSampleRate) && _cursor.isNull(_cursorIndexOfAudioSamplePerFrame) && _cursor.isNull(_cursorIndexOfAudioChannelCount) && _cursor.isNull(_cursorIndexOfLength) && _cursor.isNull(_cursorIndexOfMicEnabled) && _cursor.isNull(_cursorIndexOfFrontCameraEnabled) && _cursor.isNull(_cursorIndexOfCreatedDate) && _cursor.isNull(_cursorIndexOfFilePath))) {
          _tmpMetadata = new BasicMetadata();
          _tmpMetadata.setPackageId(_cursor.getString(_cursorIndexOfPackageId));
          final Integer _tmp_1;
          // Nullable columns are checked with isNull first, so the converter receives null rather
          // than a number when the code is missing.
          if (_cursor.isNull(_cursorIndexOfCaptureMode)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _cursor.getInt(_cursorIndexOfCaptureMode);
          }
          _tmpMetadata.setCaptureMode(__captureMode_Converter.toCaptureMode(_tmp_1));
          _tmpMetadata.setIdentifier(_cursor.getString(_cursorIndexOfIdentifier));
          _tmpMetadata.setResHeight(_cursor.getInt(_cursorIndexOfResHeight));
          _tmpMetadata.setResWidth(_cursor.getInt(_cursorIndexOfResWidth));
          _tmpMetadata.setVideoFrameRate(_cursor.getInt(_cursorIndexOfVideoFrameRate));
          _tmpMetadata.setVideoBitrate(_cursor.getInt(_cursorIndexOfVideoBitrate));
          final Integer _tmp_2;
          if (_cursor.isNull(_cursorIndexOfVideoCodec)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _cursor.getInt(_cursorIndexOfVideoCodec);
          }
          _tmpMetadata.setVideoCodec(__videoMIMEType_Converter.toCodec(_tmp_2));
          final Integer _tmp_3;
          if (_cursor.isNull(_cursorIndexOfAudioCodec)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _cursor.getInt(_cursorIndexOfAudioCodec);
          }
          _tmpMetadata.setAudioCodec(__audioMIMEType_Converter.toCodec(_tmp_3));
          _tmpMetadata.setAudioBitrate(_cursor.getInt(_cursorIndexOfAudioBitrate));
          _tmpMetadata.setAudioSampleRate(_cursor.getInt(_cursorIndexOfAudioSampleRate));
          _tmpMetadata.setAudioSamplePerFrame(_cursor.getInt(_cursorIndexOfAudioSamplePerFrame));
          _tmpMetadata.setAudioChannelCount(_cursor.getInt(_cursorIndexOfAudioChannelCount));
          // Length is read as a long, matching the long argument of updateVideoLength.
          _tmpMetadata.setLength(_cursor.getLong(_cursorIndexOfLength));
          final boolean _tmp_4;
          _tmp_4 = _cursor.getInt(_cursorIndexOfMicEnabled) != 0;
          _tmpMetadata.setMicEnabled(_tmp_4);
          final boolean _tmp_5;
          _tmp_5 = _cursor.getInt(_cursorIndexOfFrontCameraEnabled) != 0;
          _tmpMetadata.setFrontCameraEnabled(_tmp_5);
          final Long _tmp_6;
          if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _cursor.getLong(_cursorIndexOfCreatedDate);
          }
          _tmpMetadata.setCreatedDate(DateConverter.toDate(_tmp_6));
          _tmpMetadata.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
        }  else  {
          _tmpMetadata = null;
        }
        _item = new SegmentMetadata();
        // The key is read back as stored, so passing this entity to insert again replaces this
        // same row.
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        if (_cursor.isNull(_cursorIndexOfVideoId)) {
          _item.setVideoId(null);
        } else {
          _item.setVideoId(_cursor.getLong(_cursorIndexOfVideoId));
        }
        final boolean _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfVideoGenerated) != 0;
        _item.setVideoGenerated(_tmp_7);
        final Long _tmp_8;
        if (_cursor.isNull(_cursorIndexOfStartTimeStamp)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getLong(_cursorIndexOfStartTimeStamp);
        }
        _item.setStartTimeStamp(DateConverter.toDate(_tmp_8));
        final Long _tmp_9;
        if (_cursor.isNull(_cursorIndexOfEndTimeStamp)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getLong(_cursorIndexOfEndTimeStamp);
        }
        _item.setEndTimeStamp(DateConverter.toDate(_tmp_9));
        // Metadata is attached last and may be null, as decided by the all-NULL check above.
        _item.setMetadata(_tmpMetadata);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to Room's pool even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Deletes every row whose id is in the set, using a single statement.
   */
  @Override
  public void deleteN(final Set<Long> ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM SegmentMetadata WHERE id IN (");
    final int _inputSize = ids.size();
    // Appends one comma-separated placeholder per id, so ids {3, 8} give 'WHERE id IN (?,?)'. An
    // empty set leaves 'IN ()', which SQLite accepts as matching nothing.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Placeholders are numbered from 1 in the set's iteration order, which does not matter for IN.
    // A null element binds NULL, which matches no row.
    for (Long _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Only the execution runs inside the transaction; compiling and binding happen before it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the rows of one package, keeping those whose ids are in the set.
   */
  @Override
  public void deleteNDash(final Set<Long> ids, final String packageId) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM SegmentMetadata WHERE id NOT IN (");
    final int _inputSize = ids.size();
    // An empty set leaves 'NOT IN ()', which SQLite treats as true, so every row of the package is
    // deleted.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // packageId takes the placeholder after the ids. Ids {7, 9} with package 'p' give 'id NOT IN
    // (?,?) AND packageId = ?', with 7, 9 and 'p' bound at positions 1, 2 and 3.
    _stringBuilder.append(") AND packageId = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // If the set holds a null, NOT IN yields NULL for every row and nothing is deleted.
    for (Long _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Computed from the set size rather than taken from the loop's counter; both equal ids.size()
    // + 1.
    _argIndex = 1 + _inputSize;
    // A null packageId binds NULL, and packageId = NULL is never true, so nothing is deleted.
    if (packageId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, packageId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
