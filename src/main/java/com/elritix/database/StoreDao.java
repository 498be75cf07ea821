/*
 * Store table queries on top of BaseDao's inserts: list all rows in id order, look up or delete by
 * mer_id, and delete everything.
 */
package com.elritix.database;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public interface StoreDao extends BaseDao<StoreBean> {
    @Query("SELECT * FROM store order by id")
    List<StoreBean> getAll();

    @Query("SELECT * FROM store WHERE mer_id = :merId")
    StoreBean getByMerId(String merId);

    @Query("Delete FROM store WHERE mer_id = :merId")
    int deleteByMerId(String merId);

    @Query("Delete FROM store")
    int deleteAll();
}
