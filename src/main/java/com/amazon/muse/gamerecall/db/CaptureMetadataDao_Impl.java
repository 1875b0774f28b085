/*
 * Stores and loads CaptureMetadata rows by flattening each entity's id and embedded BasicMetadata
 * into nineteen table columns, then rebuilding entities from cursor rows. bindColumns is the
 * single place that maps entity fields to placeholders 1 to 19, and the insert statement's column
 * list must keep that same order. Capture mode and codec fields pass through converter objects to
 * integers, and dates become epoch-millisecond longs; the same converters decode them on the way
 * out. Writes and the single-row delete run inside transactions. The two select methods share one
 * row-mapping scheme and close their cursor and release their query in finally blocks.
 */
package com.amazon.muse.gamerecall.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.amazon.muse.gamerecall.AudioMIMEType;
import com.amazon.muse.gamerecall.CaptureMode;
import com.amazon.muse.gamerecall.VideoMIMEType;
import com.amazon.muse.gamerecall.db.model.BasicMetadata;
import com.amazon.muse.gamerecall.db.model.CaptureMetadata;

import java.util.ArrayList;
import java.util.List;

public class CaptureMetadataDao_Impl implements CaptureMetadataDao {
    private final RoomDatabase db;
    /**
     * Runs the INSERT OR REPLACE statement for insert and insertAll, filling its placeholders
     * through bindColumns.
     */
    private final EntityInsertionAdapter insertionAdapter;
    /**
     * One converter instance per type is kept for the DAO's lifetime and used for both binding and
     * reading, so a field's integer form on write is decoded by the same converter on read.
     */
    private final CaptureMode.Converter captureModeConverter = new CaptureMode.Converter();
    private final VideoMIMEType.Converter videoMimeTypeConverter = new VideoMIMEType.Converter();
    private final AudioMIMEType.Converter audioMimeTypeConverter = new AudioMIMEType.Converter();
    /**
     * Lends out the compiled delete-by-id SQL; acquire and release must be paired around each use,
     * as delete does.
     */
    private final SharedSQLiteStatement deleteStatement;

    public CaptureMetadataDao_Impl(RoomDatabase db) {
        this.db = db;
        this.insertionAdapter = new EntityInsertionAdapter<CaptureMetadata>(db) {
            public String createQuery() {
                // nullif(?, 0) turns a bound id of 0 into NULL. For an integer primary key, that
                // lets SQLite assign the next rowid, so an entity whose id is still 0 gets a fresh
                // id. The nineteen columns listed here line up one to one with placeholder indexes
                // 1 to 19 in bindColumns.
                return "INSERT OR REPLACE INTO `CaptureMetadata`(`id`,`packageId`,`captureMode`,`identifier`,`resHeight`,`resWidth`,`videoFrameRate`,`videoBitrate`,`videoCodec`,`audioCodec`,`audioBitrate`,`audioSampleRate`,`audioSamplePerFrame`,`audioChannelCount`,`length`,`micEnabled`,`frontCameraEnabled`,`createdDate`,`filePath`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, CaptureMetadata entity) {
                bindColumns(stmt, entity);
            }
        };
        new EntityDeletionOrUpdateAdapter<CaptureMetadata>(db) {
            public String createQuery() {
                return "DELETE FROM `CaptureMetadata` WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, CaptureMetadata entity) {
                stmt.bindLong(1, entity.getId());
            }
        };
        new EntityDeletionOrUpdateAdapter<CaptureMetadata>(db) {
            public String createQuery() {
                return "UPDATE OR IGNORE `CaptureMetadata` SET `id` = ?,`packageId` = ?,`captureMode` = ?,`identifier` = ?,`resHeight` = ?,`resWidth` = ?,`videoFrameRate` = ?,`videoBitrate` = ?,`videoCodec` = ?,`audioCodec` = ?,`audioBitrate` = ?,`audioSampleRate` = ?,`audioSamplePerFrame` = ?,`audioChannelCount` = ?,`length` = ?,`micEnabled` = ?,`frontCameraEnabled` = ?,`createdDate` = ?,`filePath` = ? WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, CaptureMetadata entity) {
                bindColumns(stmt, entity);
                // The WHERE placeholder is index 20, after the nineteen SET values bound by
                // bindColumns; it receives the same id bound at index 1.
                stmt.bindLong(20, entity.getId());
            }
        };
        new SharedSQLiteStatement(db) {
            public String createQuery() {
                return "DELETE FROM CaptureMetadata";
            }
        };
        // Parameterised delete used by delete(Long); its single placeholder takes the id.
        this.deleteStatement = new SharedSQLiteStatement(db) {
            public String createQuery() {
                return "DELETE FROM CaptureMetadata WHERE id = ?";
            }
        };
    }

    /**
     * Binds id to index 1 and the embedded metadata to indexes 2 to 19. Both the insert and update
     * statements depend on this order, so adding a column means changing the SQL strings and these
     * indexes together. When the entity has no metadata, every index from 2 to 19 is bound to
     * NULL, and the select methods turn such a row back into a null metadata.
     */
    private void bindColumns(SupportSQLiteStatement stmt, CaptureMetadata entity) {
        stmt.bindLong(1, entity.getId());
        BasicMetadata _tmpMetadata = entity.getMetadata();
        if (_tmpMetadata != null) {
            if (_tmpMetadata.getPackageId() == null) {
                stmt.bindNull(2);
            } else {
                stmt.bindString(2, _tmpMetadata.getPackageId());
            }

            // Converter results are boxed and may be null, so each one is checked and written as
            // NULL instead of being unboxed.
            Integer _tmp = this.captureModeConverter.toInteger(_tmpMetadata.getCaptureMode());
            if (_tmp == null) {
                stmt.bindNull(3);
            } else {
                stmt.bindLong(3, _tmp);
            }

            if (_tmpMetadata.getIdentifier() == null) {
                stmt.bindNull(4);
            } else {
                stmt.bindString(4, _tmpMetadata.getIdentifier());
            }

            // Primitive fields are always bound as numbers, so when metadata is present these
            // columns are never NULL; a zero value is stored as 0.
            stmt.bindLong(5, _tmpMetadata.getResHeight());
            stmt.bindLong(6, _tmpMetadata.getResWidth());
            stmt.bindLong(7, _tmpMetadata.getVideoFrameRate());
            stmt.bindLong(8, _tmpMetadata.getVideoBitrate());
            Integer _tmp2 = this.videoMimeTypeConverter.toInteger(_tmpMetadata.getVideoCodec());
            if (_tmp2 == null) {
                stmt.bindNull(9);
            } else {
                stmt.bindLong(9, _tmp2);
            }

            Integer _tmp3 = this.audioMimeTypeConverter.toInteger(_tmpMetadata.getAudioCodec());
            if (_tmp3 == null) {
                stmt.bindNull(10);
            } else {
                stmt.bindLong(10, _tmp3);
            }

            stmt.bindLong(11, _tmpMetadata.getAudioBitrate());
            stmt.bindLong(12, _tmpMetadata.getAudioSampleRate());
            stmt.bindLong(13, _tmpMetadata.getAudioSamplePerFrame());
            stmt.bindLong(14, _tmpMetadata.getAudioChannelCount());
            stmt.bindLong(15, _tmpMetadata.getLength());
            // Flags are stored as 1 or 0, matching the nonzero test used when reading.
            stmt.bindLong(16, _tmpMetadata.isMicEnabled() ? 1 : 0);
            stmt.bindLong(17, _tmpMetadata.isFrontCameraEnabled() ? 1 : 0);
            // DateConverter turns the Date into milliseconds since the epoch, or into null when
            // there is no date, which is then bound as NULL.
            Long _tmp4 = DateConverter.toTimestamp(_tmpMetadata.getCreatedDate());
            if (_tmp4 == null) {
                stmt.bindNull(18);
            } else {
                stmt.bindLong(18, _tmp4);
            }

            if (_tmpMetadata.getFilePath() == null) {
                stmt.bindNull(19);
            } else {
                stmt.bindString(19, _tmpMetadata.getFilePath());
            }
        } else {
            // With no metadata, all eighteen metadata columns are written as NULL, so every
            // placeholder still receives a value.
            stmt.bindNull(2);
            stmt.bindNull(3);
            stmt.bindNull(4);
            stmt.bindNull(5);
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
        }
    }

    /**
     * Returns the rowid SQLite reports for the inserted row, which gives the caller the id chosen
     * when the entity's id was 0; the write is committed only if the insert did not throw.
     */
    public long insert(CaptureMetadata metadata) {
        this.db.beginTransaction();

        long insertedId;
        try {
            insertedId = this.insertionAdapter.insertAndReturnId(metadata);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }

        return insertedId;
    }

    /**
     * All entities are written in one transaction, so any failure rolls back every row from this
     * call.
     */
    public void insertAll(List<CaptureMetadata> metadatas) {
        this.db.beginTransaction();

        try {
            this.insertionAdapter.insert(metadatas);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }

    }

    /**
     * Deletes the row with the given id inside a transaction and returns the shared statement to
     * its owner in finally, even when the delete fails.
     */
    public void delete(Long id) {
        SupportSQLiteStatement _stmt = this.deleteStatement.acquire();
        this.db.beginTransaction();

        try {
            // A null id binds SQL NULL, and id = NULL is never true in SQL, so delete(null)
            // removes no rows instead of throwing.
            if (id == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindLong(1, id);
            }

            // The affected-row count is ignored, so deleting an id that does not exist is not an
            // error.
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.deleteStatement.release(_stmt);
        }

    }

    /**
     * Reads every row and rebuilds each CaptureMetadata from the id column plus the eighteen
     * metadata columns.
     */
    public List<CaptureMetadata> selectAll() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM CaptureMetadata", 0);
        Cursor _cursor = this.db.query(_statement);

        List<CaptureMetadata> _result;
        try {
            // Column indexes are resolved by name once per query; a missing column throws before
            // any row is read.
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfPackageId = _cursor.getColumnIndexOrThrow("packageId");
            int _cursorIndexOfCaptureMode = _cursor.getColumnIndexOrThrow("captureMode");
            int _cursorIndexOfIdentifier = _cursor.getColumnIndexOrThrow("identifier");
            int _cursorIndexOfResHeight = _cursor.getColumnIndexOrThrow("resHeight");
            int _cursorIndexOfResWidth = _cursor.getColumnIndexOrThrow("resWidth");
            int _cursorIndexOfVideoFrameRate = _cursor.getColumnIndexOrThrow("videoFrameRate");
            int _cursorIndexOfVideoBitrate = _cursor.getColumnIndexOrThrow("videoBitrate");
            int _cursorIndexOfVideoCodec = _cursor.getColumnIndexOrThrow("videoCodec");
            int _cursorIndexOfAudioCodec = _cursor.getColumnIndexOrThrow("audioCodec");
            int _cursorIndexOfAudioBitrate = _cursor.getColumnIndexOrThrow("audioBitrate");
            int _cursorIndexOfAudioSampleRate = _cursor.getColumnIndexOrThrow("audioSampleRate");
            int _cursorIndexOfAudioSamplePerFrame = _cursor.getColumnIndexOrThrow("audioSamplePerFrame");
            int _cursorIndexOfAudioChannelCount = _cursor.getColumnIndexOrThrow("audioChannelCount");
            int _cursorIndexOfLength = _cursor.getColumnIndexOrThrow("length");
            int _cursorIndexOfMicEnabled = _cursor.getColumnIndexOrThrow("micEnabled");
            int _cursorIndexOfFrontCameraEnabled = _cursor.getColumnIndexOrThrow("frontCameraEnabled");
            int _cursorIndexOfCreatedDate = _cursor.getColumnIndexOrThrow("createdDate");
            int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
            _result = new ArrayList<CaptureMetadata>(_cursor.getCount());

            // The loops end only through the return when moveToNext reports no more rows; the
            // finally block still closes the cursor and releases the query on that return.
            while(true) {
                while(true) {
                    if (!_cursor.moveToNext()) {
                        return _result;
                    }

                    BasicMetadata _tmpMetadata;
                    boolean _tmpFlag;
                    int _tmp;
                    Long _tmp3;
                    Integer _tmpCodecFlag;
                    Integer _tmp2;
                    // Metadata is built only if at least one of its eighteen columns is non-NULL.
                    // A row written with null metadata has all of them NULL, so it reads back with
                    // null metadata. A row with only filePath set still produces a BasicMetadata,
                    // and its other fields come from the cursor getters.
                    if (!_cursor.isNull(_cursorIndexOfPackageId) || !_cursor.isNull(_cursorIndexOfCaptureMode) || !_cursor.isNull(_cursorIndexOfIdentifier) || !_cursor.isNull(_cursorIndexOfResHeight) || !_cursor.isNull(_cursorIndexOfResWidth) || !_cursor.isNull(_cursorIndexOfVideoFrameRate) || !_cursor.isNull(_cursorIndexOfVideoBitrate) || !_cursor.isNull(_cursorIndexOfVideoCodec) || !_cursor.isNull(_cursorIndexOfAudioCodec) || !_cursor.isNull(_cursorIndexOfAudioBitrate) || !_cursor.isNull(_cursorIndexOfAudioSampleRate) || !_cursor.isNull(_cursorIndexOfAudioSamplePerFrame) || !_cursor.isNull(_cursorIndexOfAudioChannelCount) || !_cursor.isNull(_cursorIndexOfLength) || !_cursor.isNull(_cursorIndexOfMicEnabled) || !_cursor.isNull(_cursorIndexOfFrontCameraEnabled) || !_cursor.isNull(_cursorIndexOfCreatedDate) || !_cursor.isNull(_cursorIndexOfFilePath)) {
                        _tmpMetadata = new BasicMetadata();
                        _tmpMetadata.setPackageId(_cursor.getString(_cursorIndexOfPackageId));
                        // Nullable integer columns are checked with isNull first, so the converter
                        // receives null, not a number, for a missing value.
                        if (_cursor.isNull(_cursorIndexOfCaptureMode)) {
                            _tmp2 = null;
                        } else {
                            _tmp2 = _cursor.getInt(_cursorIndexOfCaptureMode);
                        }

                        _tmpMetadata.setCaptureMode(this.captureModeConverter.toCaptureMode(_tmp2));
                        _tmpMetadata.setIdentifier(_cursor.getString(_cursorIndexOfIdentifier));
                        _tmpMetadata.setResHeight(_cursor.getInt(_cursorIndexOfResHeight));
                        _tmpMetadata.setResWidth(_cursor.getInt(_cursorIndexOfResWidth));
                        _tmpMetadata.setVideoFrameRate(_cursor.getInt(_cursorIndexOfVideoFrameRate));
                        _tmpMetadata.setVideoBitrate(_cursor.getInt(_cursorIndexOfVideoBitrate));
                        // The same temporary carries the video codec and then the audio codec; it
                        // is reassigned before each converter call.
                        if (_cursor.isNull(_cursorIndexOfVideoCodec)) {
                            _tmpCodecFlag = null;
                        } else {
                            _tmpCodecFlag = _cursor.getInt(_cursorIndexOfVideoCodec);
                        }

                        _tmpMetadata.setVideoCodec(this.videoMimeTypeConverter.toCodec(_tmpCodecFlag));
                        if (_cursor.isNull(_cursorIndexOfAudioCodec)) {
                            _tmpCodecFlag = null;
                        } else {
                            _tmpCodecFlag = _cursor.getInt(_cursorIndexOfAudioCodec);
                        }

                        _tmpMetadata.setAudioCodec(this.audioMimeTypeConverter.toCodec(_tmpCodecFlag));
                        _tmpMetadata.setAudioBitrate(_cursor.getInt(_cursorIndexOfAudioBitrate));
                        _tmpMetadata.setAudioSampleRate(_cursor.getInt(_cursorIndexOfAudioSampleRate));
                        _tmpMetadata.setAudioSamplePerFrame(_cursor.getInt(_cursorIndexOfAudioSamplePerFrame));
                        _tmpMetadata.setAudioChannelCount(_cursor.getInt(_cursorIndexOfAudioChannelCount));
                        // length is the only metadata column read with getLong; the other numeric
                        // columns are read as int.
                        _tmpMetadata.setLength(_cursor.getLong(_cursorIndexOfLength));
                        // A stored flag becomes true for any nonzero integer, so 1 reads back as
                        // true and 0 as false.
                        _tmp = _cursor.getInt(_cursorIndexOfMicEnabled);
                        _tmpFlag = _tmp != 0;
                        _tmpMetadata.setMicEnabled(_tmpFlag);
                        _tmp = _cursor.getInt(_cursorIndexOfFrontCameraEnabled);
                        _tmpFlag = _tmp != 0;
                        _tmpMetadata.setFrontCameraEnabled(_tmpFlag);
                        // A NULL createdDate stays null through DateConverter; otherwise the
                        // millisecond value becomes a Date again.
                        if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
                            _tmp3 = null;
                        } else {
                            _tmp3 = _cursor.getLong(_cursorIndexOfCreatedDate);
                        }

                        _tmpMetadata.setCreatedDate(DateConverter.toDate(_tmp3));
                        _tmpMetadata.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                    } else {
                        _tmpMetadata = null;
                    }

                    // The id is read outside the metadata check, so every row yields an entity
                    // carrying its id even when its metadata is null.
                    CaptureMetadata _item = new CaptureMetadata();
                    _item.setId(_cursor.getLong(_cursorIndexOfId));
                    _item.setMetadata(_tmpMetadata);
                    _result.add(_item);
                }
            }
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the rows whose packageId equals the argument, mapped the same way as in selectAll. A
     * null argument binds NULL, and packageId = NULL matches nothing, so a null argument returns
     * an empty list rather than the rows that have no package.
     */
    public List<CaptureMetadata> selectByPackage(String packageId) {
        // The 1 declares a single bind argument, which must be bound before the query runs.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM CaptureMetadata WHERE packageId = ?", 1);
        if (packageId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, packageId);
        }

        Cursor _cursor = this.db.query(_statement);

        List<CaptureMetadata> _result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfPackageId = _cursor.getColumnIndexOrThrow("packageId");
            int _cursorIndexOfCaptureMode = _cursor.getColumnIndexOrThrow("captureMode");
            int _cursorIndexOfIdentifier = _cursor.getColumnIndexOrThrow("identifier");
            int _cursorIndexOfResHeight = _cursor.getColumnIndexOrThrow("resHeight");
            int _cursorIndexOfResWidth = _cursor.getColumnIndexOrThrow("resWidth");
            int _cursorIndexOfVideoFrameRate = _cursor.getColumnIndexOrThrow("videoFrameRate");
            int _cursorIndexOfVideoBitrate = _cursor.getColumnIndexOrThrow("videoBitrate");
            int _cursorIndexOfVideoCodec = _cursor.getColumnIndexOrThrow("videoCodec");
            int _cursorIndexOfAudioCodec = _cursor.getColumnIndexOrThrow("audioCodec");
            int _cursorIndexOfAudioBitrate = _cursor.getColumnIndexOrThrow("audioBitrate");
            int _cursorIndexOfAudioSampleRate = _cursor.getColumnIndexOrThrow("audioSampleRate");
            int _cursorIndexOfAudioSamplePerFrame = _cursor.getColumnIndexOrThrow("audioSamplePerFrame");
            int _cursorIndexOfAudioChannelCount = _cursor.getColumnIndexOrThrow("audioChannelCount");
            int _cursorIndexOfLength = _cursor.getColumnIndexOrThrow("length");
            int _cursorIndexOfMicEnabled = _cursor.getColumnIndexOrThrow("micEnabled");
            int _cursorIndexOfFrontCameraEnabled = _cursor.getColumnIndexOrThrow("frontCameraEnabled");
            int _cursorIndexOfCreatedDate = _cursor.getColumnIndexOrThrow("createdDate");
            int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("filePath");
            _result = new ArrayList<CaptureMetadata>(_cursor.getCount());

            while(true) {
                while(true) {
                    if (!_cursor.moveToNext()) {
                        return _result;
                    }

                    BasicMetadata _tmpMetadata;
                    boolean _tmpFlag;
                    int _tmp;
                    Long _tmp4;
                    Integer _tmpCodecFlag;
                    Integer _tmp3;
                    // Same rule as in selectAll: metadata is null only when all eighteen metadata
                    // columns are NULL.
                    if (!_cursor.isNull(_cursorIndexOfPackageId) || !_cursor.isNull(_cursorIndexOfCaptureMode) || !_cursor.isNull(_cursorIndexOfIdentifier) || !_cursor.isNull(_cursorIndexOfResHeight) || !_cursor.isNull(_cursorIndexOfResWidth) || !_cursor.isNull(_cursorIndexOfVideoFrameRate) || !_cursor.isNull(_cursorIndexOfVideoBitrate) || !_cursor.isNull(_cursorIndexOfVideoCodec) || !_cursor.isNull(_cursorIndexOfAudioCodec) || !_cursor.isNull(_cursorIndexOfAudioBitrate) || !_cursor.isNull(_cursorIndexOfAudioSampleRate) || !_cursor.isNull(_cursorIndexOfAudioSamplePerFrame) || !_cursor.isNull(_cursorIndexOfAudioChannelCount) || !_cursor.isNull(_cursorIndexOfLength) || !_cursor.isNull(_cursorIndexOfMicEnabled) || !_cursor.isNull(_cursorIndexOfFrontCameraEnabled) || !_cursor.isNull(_cursorIndexOfCreatedDate) || !_cursor.isNull(_cursorIndexOfFilePath)) {
                        _tmpMetadata = new BasicMetadata();
                        _tmpMetadata.setPackageId(_cursor.getString(_cursorIndexOfPackageId));
                        if (_cursor.isNull(_cursorIndexOfCaptureMode)) {
                            _tmp3 = null;
                        } else {
                            _tmp3 = _cursor.getInt(_cursorIndexOfCaptureMode);
                        }

                        _tmpMetadata.setCaptureMode(this.captureModeConverter.toCaptureMode(_tmp3));
                        _tmpMetadata.setIdentifier(_cursor.getString(_cursorIndexOfIdentifier));
                        _tmpMetadata.setResHeight(_cursor.getInt(_cursorIndexOfResHeight));
                        _tmpMetadata.setResWidth(_cursor.getInt(_cursorIndexOfResWidth));
                        _tmpMetadata.setVideoFrameRate(_cursor.getInt(_cursorIndexOfVideoFrameRate));
                        _tmpMetadata.setVideoBitrate(_cursor.getInt(_cursorIndexOfVideoBitrate));
                        if (_cursor.isNull(_cursorIndexOfVideoCodec)) {
                            _tmpCodecFlag = null;
                        } else {
                            _tmpCodecFlag = _cursor.getInt(_cursorIndexOfVideoCodec);
                        }

                        _tmpMetadata.setVideoCodec(this.videoMimeTypeConverter.toCodec(_tmpCodecFlag));
                        if (_cursor.isNull(_cursorIndexOfAudioCodec)) {
                            _tmpCodecFlag = null;
                        } else {
                            _tmpCodecFlag = _cursor.getInt(_cursorIndexOfAudioCodec);
                        }

                        _tmpMetadata.setAudioCodec(this.audioMimeTypeConverter.toCodec(_tmpCodecFlag));
                        _tmpMetadata.setAudioBitrate(_cursor.getInt(_cursorIndexOfAudioBitrate));
                        _tmpMetadata.setAudioSampleRate(_cursor.getInt(_cursorIndexOfAudioSampleRate));
                        _tmpMetadata.setAudioSamplePerFrame(_cursor.getInt(_cursorIndexOfAudioSamplePerFrame));
                        _tmpMetadata.setAudioChannelCount(_cursor.getInt(_cursorIndexOfAudioChannelCount));
                        _tmpMetadata.setLength(_cursor.getLong(_cursorIndexOfLength));
                        _tmp = _cursor.getInt(_cursorIndexOfMicEnabled);
                        _tmpFlag = _tmp != 0;
                        _tmpMetadata.setMicEnabled(_tmpFlag);
                        _tmp = _cursor.getInt(_cursorIndexOfFrontCameraEnabled);
                        _tmpFlag = _tmp != 0;
                        _tmpMetadata.setFrontCameraEnabled(_tmpFlag);
                        if (_cursor.isNull(_cursorIndexOfCreatedDate)) {
                            _tmp4 = null;
                        } else {
                            _tmp4 = _cursor.getLong(_cursorIndexOfCreatedDate);
                        }

                        _tmpMetadata.setCreatedDate(DateConverter.toDate(_tmp4));
                        _tmpMetadata.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
                    } else {
                        _tmpMetadata = null;
                    }

                    CaptureMetadata _item = new CaptureMetadata();
                    _item.setId(_cursor.getLong(_cursorIndexOfId));
                    _item.setMetadata(_tmpMetadata);
                    _result.add(_item);
                }
            }
        } finally {
            // Runs both after the return inside the loop and after any exception, so the cursor is
            // closed and the pooled query released on every exit path.
            _cursor.close();
            _statement.release();
        }

    }
}
