/*
 * Shared inserts for entity DAOs. The batch insert keeps Room's default abort on conflict, while
 * the single insert replaces the conflicting row.
 */
package com.elritix.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

import java.util.List;

@Dao
public interface BaseDao<T> {
    @Insert
    void insertAll(List<T> entity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(T entity);

}
