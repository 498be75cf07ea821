/*
 * Runs StoreDao's operations against the store table through prepared, reusable statements. Each
 * write is wrapped in its own transaction, and each read copies cursor rows into new StoreBean
 * objects before closing the cursor. The single insert uses INSERT OR REPLACE while the list
 * insert uses INSERT OR ABORT, so the same mer_id clash has a different outcome depending on which
 * one is called. The two delete statements are shared and must be acquired and released in pairs.
 */
package com.elritix.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StoreDaoImpl implements StoreDao {
  // The database that every statement here is compiled against and every transaction is opened on.
  private final RoomDatabase __db;

  // REPLACE adapter, used by insert(StoreBean).
  private final EntityInsertionAdapter<StoreBean> __insertionAdapterOfStoreBean;

  // ABORT adapter, used by insertAll.
  private final EntityInsertionAdapter<StoreBean> __insertionAdapterOfStoreBean_1;

  // A SharedSQLiteStatement keeps one compiled statement and hands it out through acquire and
  // release, so each call reuses it instead of compiling the SQL again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByMerId;

  public StoreDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStoreBean = new EntityInsertionAdapter<StoreBean>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite picks a new id. With REPLACE, a
        // stored row whose id or mer_id clashes is deleted first. For example, inserting a bean
        // with id 0 and an already stored mer_id removes the old row and stores the new one under
        // a freshly assigned id, larger than any id used before because of AUTOINCREMENT.
        return "INSERT OR REPLACE INTO `store` (`id`,`mer_id`,`store_img`,`store_name`,`store_address`,`shop_id`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StoreBean value) {
        // Position 1 is the id, and positions 2 to 6 follow the column list in the query. Null
        // fields are bound as SQL NULL.
        stmt.bindLong(1, value.id);
        // A null merId binds NULL, which the NOT NULL mer_id column rejects with a constraint
        // error.
        if (value.merId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.merId);
        }
        if (value.merImg == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.merImg);
        }
        if (value.merName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.merName);
        }
        if (value.addressInfo == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.addressInfo);
        }
        if (value.shopId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.shopId);
        }
      }
    };
    this.__insertionAdapterOfStoreBean_1 = new EntityInsertionAdapter<StoreBean>(__db) {
      @Override
      public String createQuery() {
        // With ABORT, a row whose mer_id already exists makes the statement fail with a constraint
        // error. The transaction in insertAll then rolls back the rows already inserted in that
        // call.
        return "INSERT OR ABORT INTO `store` (`id`,`mer_id`,`store_img`,`store_name`,`store_address`,`shop_id`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StoreBean value) {
        // Binds exactly as the REPLACE adapter does; only the conflict clause in the query
        // differs.
        stmt.bindLong(1, value.id);
        if (value.merId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.merId);
        }
        if (value.merImg == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.merImg);
        }
        if (value.merName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.merName);
        }
        if (value.addressInfo == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.addressInfo);
        }
        if (value.shopId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.shopId);
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<StoreBean>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `store` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StoreBean value) {
        stmt.bindLong(1, value.id);
      }
    };
    new EntityDeletionOrUpdateAdapter<StoreBean>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `store` SET `id` = ?,`mer_id` = ?,`store_img` = ?,`store_name` = ?,`store_address` = ?,`shop_id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StoreBean value) {
        SimpleSQLiteQuery.bind(stmt, new Object[]{value.id, value.merId, value.merImg, value.merName, value.addressInfo, value.shopId, value.id});
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete FROM store";
        return _query;
      }
    };
    // Its single placeholder is bound again after each acquire in deleteByMerId, before the
    // statement runs.
    this.__preparedStmtOfDeleteByMerId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete FROM store WHERE mer_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(StoreBean t) {
    __db.assertNotSuspendingTransaction();
    // If the insert throws, setTransactionSuccessful is skipped, and endTransaction in finally
    // rolls the change back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfStoreBean.insert(t);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<StoreBean> entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so it is stored completely or, after the first
      // failure, not at all. An empty list commits with no rows.
      __insertionAdapterOfStoreBean_1.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after it ends, so
    // it returns to the shared slot even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed, which is 0 on an empty table.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int deleteByMerId(String merId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByMerId.acquire();
    // A null merId binds NULL, and mer_id = NULL matches no row in SQL, so the call returns 0.
    if (merId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, merId);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByMerId.release(_stmt);
    }
  }

  @Override
  public List<StoreBean> getAll() {
    final String _sql = "SELECT `store`.`id` AS `id`, `store`.`mer_id` AS `mer_id`, `store`.`store_img` AS `store_img`, `store`.`store_name` AS `store_name`, `store`.`store_address` AS `store_address`, `store`.`shop_id` AS `shop_id` FROM store order by id";
    // Takes a pooled query object with no arguments; release() in finally hands it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and no cancellation signal is
    // passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by alias once, before the loop. A missing column throws
      // IllegalArgumentException rather than reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMerId = CursorUtil.getColumnIndexOrThrow(_cursor, "mer_id");
      final int _cursorIndexOfMerImg = CursorUtil.getColumnIndexOrThrow(_cursor, "store_img");
      final int _cursorIndexOfMerName = CursorUtil.getColumnIndexOrThrow(_cursor, "store_name");
      final int _cursorIndexOfAddressInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "store_address");
      final int _cursorIndexOfShopId = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_id");
      // getCount only sizes the list. An empty table gives an empty list, not null.
      final List<StoreBean> _result = new ArrayList<StoreBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StoreBean _item;
        _item = new StoreBean();
        // NULL TEXT columns come back as null Strings.
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.merId = _cursor.getString(_cursorIndexOfMerId);
        _item.merImg = _cursor.getString(_cursorIndexOfMerImg);
        _item.merName = _cursor.getString(_cursorIndexOfMerName);
        _item.addressInfo = _cursor.getString(_cursorIndexOfAddressInfo);
        _item.shopId = _cursor.getString(_cursorIndexOfShopId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and release() called in finally, also when reading throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public StoreBean getByMerId(String merId) {
    final String _sql = "SELECT `store`.`id` AS `id`, `store`.`mer_id` AS `mer_id`, `store`.`store_img` AS `store_img`, `store`.`store_name` AS `store_name`, `store`.`store_address` AS `store_address`, `store`.`shop_id` AS `shop_id` FROM store WHERE mer_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null merId binds NULL, which never equals anything in SQL, so the method returns null.
    if (merId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, merId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMerId = CursorUtil.getColumnIndexOrThrow(_cursor, "mer_id");
      final int _cursorIndexOfMerImg = CursorUtil.getColumnIndexOrThrow(_cursor, "store_img");
      final int _cursorIndexOfMerName = CursorUtil.getColumnIndexOrThrow(_cursor, "store_name");
      final int _cursorIndexOfAddressInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "store_address");
      final int _cursorIndexOfShopId = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_id");
      final StoreBean _result;
      // Only the first row is read, since the unique index allows at most one. No row gives null.
      if(_cursor.moveToFirst()) {
        _result = new StoreBean();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.merId = _cursor.getString(_cursorIndexOfMerId);
        _result.merImg = _cursor.getString(_cursorIndexOfMerImg);
        _result.merName = _cursor.getString(_cursorIndexOfMerName);
        _result.addressInfo = _cursor.getString(_cursorIndexOfAddressInfo);
        _result.shopId = _cursor.getString(_cursorIndexOfShopId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
