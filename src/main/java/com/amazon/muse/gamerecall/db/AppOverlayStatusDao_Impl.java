/*
 * Implements the AppOverlayStatus data access over a RoomDatabase by binding entity fields to SQL
 * placeholders and mapping cursor rows back into entities. Writes go through one insertion adapter
 * built in the constructor. Each write method wraps that adapter in a transaction, so a failure
 * rolls back the whole call. selectAll runs a pooled query and converts each row. It closes the
 * cursor and returns the query to the pool in a finally block, even when mapping throws.
 */
package com.amazon.muse.gamerecall.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.amazon.muse.gamerecall.db.model.AppOverlayStatus;

import java.util.ArrayList;
import java.util.List;

public class AppOverlayStatusDao_Impl implements AppOverlayStatusDao {
    private final RoomDatabase db;
    /**
     * Holds the INSERT OR REPLACE statement used by both insert and insertAll; it binds packageId
     * to placeholder 1 and enabled to placeholder 2.
     */
    private final EntityInsertionAdapter insertionAdapter;

    public AppOverlayStatusDao_Impl(RoomDatabase db) {
        this.db = db;
        this.insertionAdapter = new EntityInsertionAdapter<AppOverlayStatus>(db) {
            public String createQuery() {
                // With OR REPLACE, SQLite deletes any existing row that would violate a uniqueness
                // constraint before inserting, so writing the same key again overwrites the row
                // instead of failing.
                return "INSERT OR REPLACE INTO `AppOverlayStatus`(`packageId`,`enabled`) VALUES (?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, AppOverlayStatus entity) {
                // A null packageId is written as SQL NULL; the branch keeps null out of
                // bindString, which on Android rejects null values.
                if (entity.getPackageId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, entity.getPackageId());
                }

                // The boolean is stored as the integer 1 or 0, and selectAll reads any nonzero
                // value back as true, so enabled=true round-trips as 1 and then true.
                stmt.bindLong(2, entity.isEnabled() ? 1 : 0);
            }
        };
        new EntityDeletionOrUpdateAdapter<AppOverlayStatus>(db) {
            public String createQuery() {
                return "DELETE FROM `AppOverlayStatus` WHERE `packageId` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, AppOverlayStatus entity) {
                if (entity.getPackageId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, entity.getPackageId());
                }
            }
        };
        new EntityDeletionOrUpdateAdapter<AppOverlayStatus>(db) {
            public String createQuery() {
                return "UPDATE OR IGNORE `AppOverlayStatus` SET `packageId` = ?,`enabled` = ? WHERE `packageId` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, AppOverlayStatus entity) {
                if (entity.getPackageId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, entity.getPackageId());
                }
                stmt.bindLong(2, entity.isEnabled() ? 1 : 0);
                if (entity.getPackageId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, entity.getPackageId());
                }
            }
        };
    }

    /**
     * Returns the rowid SQLite reports for the inserted row; the write is committed only if
     * setTransactionSuccessful was reached.
     */
    public long insert(AppOverlayStatus overlayStatus) {
        this.db.beginTransaction();

        long insertedId;
        try {
            insertedId = this.insertionAdapter.insertAndReturnId(overlayStatus);
            this.db.setTransactionSuccessful();
        } finally {
            // endTransaction runs in finally so the transaction is always closed; if the insert
            // threw before setTransactionSuccessful, the transaction rolls back instead of
            // committing.
            this.db.endTransaction();
        }

        return insertedId;
    }

    /**
     * Inserts every element inside one transaction, so if element 3 of 5 fails, the first two are
     * rolled back too and the table is left unchanged.
     */
    public void insertAll(List<AppOverlayStatus> overlayStatuses) {
        this.db.beginTransaction();

        try {
            this.insertionAdapter.insert(overlayStatuses);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }

    }

    public List<AppOverlayStatus> selectAll() {
        // The 0 is the number of bind arguments; the acquired query comes from Room's pool and is
        // handed back by release in the finally block.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM AppOverlayStatus", 0);
        Cursor _cursor = this.db.query(_statement);

        List<AppOverlayStatus> _result;
        try {
            // Column positions are looked up by name once, before the loop; getColumnIndexOrThrow
            // throws if the result lacks the column, which aborts the read before any row is
            // built.
            int _cursorIndexOfPackageId = _cursor.getColumnIndexOrThrow("packageId");
            int _cursorIndexOfEnabled = _cursor.getColumnIndexOrThrow("enabled");
            // The list is sized to the row count up front; an empty table yields an empty list,
            // never null.
            _result = new ArrayList<AppOverlayStatus>(_cursor.getCount());

            while(_cursor.moveToNext()) {
                String _tmpPackageId = _cursor.getString(_cursorIndexOfPackageId);
                boolean _tmpEnabled = _cursor.getInt(_cursorIndexOfEnabled) != 0;
                AppOverlayStatus _item = new AppOverlayStatus(_tmpPackageId, _tmpEnabled);
                _result.add(_item);
            }
        } finally {
            // These run even if a getter throws mid-loop, so the cursor is closed and the pooled
            // query released on every exit path.
            _cursor.close();
            _statement.release();
        }

        return _result;
    }
}
