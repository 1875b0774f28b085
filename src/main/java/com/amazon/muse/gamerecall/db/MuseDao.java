/*
 * Insert contract shared by the table-specific data access interfaces, one row or a list at a
 * time.
 */
package com.amazon.muse.gamerecall.db;

import java.util.List;

public interface MuseDao<T> {
    long insert(T o);

    void insertAll(List<T> listT);

}
