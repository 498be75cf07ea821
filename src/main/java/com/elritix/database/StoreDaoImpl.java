package com.elritix.database;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.l;
import androidx.room.o;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StoreDaoImpl implements StoreDao {
  private final RoomDatabase __db;

  private final androidx.room.c_2<StoreBean> __insertionAdapterOfStoreBean;

  private final androidx.room.c_2<StoreBean> __insertionAdapterOfStoreBean_1;

  private final o __preparedStmtOfDeleteAll;

  private final o __preparedStmtOfDeleteByMerId;

  public StoreDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Used by insert. OR REPLACE deletes any row with the same id or the same mer_id (unique
    // index) before storing the new one.
    this.__insertionAdapterOfStoreBean = new androidx.room.c_2<StoreBean>(__db) {
      @Override
      public String d() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a key; any other id is written
        // as given. For example, a new bean with id 0 gets the next id, while one read back with
        // id 5 replaces row 5.
        return "INSERT OR REPLACE INTO `store` (`id`,`mer_id`,`store_img`,`store_name`,`store_address`,`shop_id`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void g(a.m.a.f stmt, StoreBean value) {
        // The bind order must follow the column list above: 1 id, 2 mer_id, then 3 to 6 in the
        // same order.
        stmt.bindLong(1, value.id);
        // mer_id is NOT NULL with no default, so a null here makes the statement fail even under
        // REPLACE.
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
    // Used by insertAll. OR ABORT, so a duplicate id or mer_id fails instead of replacing an
    // existing row.
    this.__insertionAdapterOfStoreBean_1 = new androidx.room.c_2<StoreBean>(__db) {
      @Override
      public String d() {
        return "INSERT OR ABORT INTO `store` (`id`,`mer_id`,`store_img`,`store_name`,`store_address`,`shop_id`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void g(a.m.a.f stmt, StoreBean value) {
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
    new androidx.room.b_2<StoreBean>(__db) {
      @Override
      public String d() {
        return "DELETE FROM `store` WHERE `id` = ?";
      }
    };
    new androidx.room.b_2<StoreBean>(__db) {
      @Override
      public String d() {
        return "UPDATE OR ABORT `store` SET `id` = ?,`mer_id` = ?,`store_img` = ?,`store_name` = ?,`store_address` = ?,`shop_id` = ? WHERE `id` = ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new o(__db) {
      @Override
      public String d() {
        final String _query = "Delete FROM store";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByMerId = new o(__db) {
      @Override
      public String d() {
        final String _query = "Delete FROM store WHERE mer_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(StoreBean t) {
    __db.b();
    __db.c();
    try {
      __insertionAdapterOfStoreBean.i(t);
      __db.r();
    } finally {
      __db.g();
    }
  }

  @Override
  public void insertAll(List<StoreBean> entity) {
    __db.b();
    __db.c();
    try {
      __insertionAdapterOfStoreBean_1.h(entity);
      __db.r();
    } finally {
      __db.g();
    }
  }

  @Override
  public int deleteAll() {
    __db.b();
    final a.m.a.f _stmt = __preparedStmtOfDeleteAll.a();
    __db.c();
    try {
      // Rows removed; 0 on an empty table.
      final int _result = _stmt.executeUpdateDelete();
      __db.r();
      return _result;
    } finally {
      __db.g();
      // Runs in finally, so it happens even when the delete throws.
      __preparedStmtOfDeleteAll.f(_stmt);
    }
  }

  @Override
  public int deleteByMerId(String merId) {
    __db.b();
    final a.m.a.f _stmt = __preparedStmtOfDeleteByMerId.a();
    // A null merId is bound as NULL. mer_id = NULL matches no row, so the result is 0.
    if (merId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, merId);
    }
    __db.c();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.r();
      return _result;
    } finally {
      __db.g();
      __preparedStmtOfDeleteByMerId.f(_stmt);
    }
  }

  @Override
  public List<StoreBean> getAll() {
    final String _sql = "SELECT `store`.`id` AS `id`, `store`.`mer_id` AS `mer_id`, `store`.`store_img` AS `store_img`, `store`.`store_name` AS `store_name`, `store`.`store_address` AS `store_address`, `store`.`shop_id` AS `shop_id` FROM store order by id";
    final l _statement = l.l(_sql, 0);
    __db.b();
    final Cursor _cursor = androidx.room.r.c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.r.b_2.b(_cursor, "id");
      final int _cursorIndexOfMerId = androidx.room.r.b_2.b(_cursor, "mer_id");
      final int _cursorIndexOfMerImg = androidx.room.r.b_2.b(_cursor, "store_img");
      final int _cursorIndexOfMerName = androidx.room.r.b_2.b(_cursor, "store_name");
      final int _cursorIndexOfAddressInfo = androidx.room.r.b_2.b(_cursor, "store_address");
      final int _cursorIndexOfShopId = androidx.room.r.b_2.b(_cursor, "shop_id");
      // Sized from the row count. An empty table gives an empty list, never null.
      final List<StoreBean> _result = new ArrayList<StoreBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StoreBean _item;
        _item = new StoreBean();
        // Text columns use getString, so NULL columns stay null in the bean.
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
      // The cursor is closed and K() called in finally, also when reading throws.
      _cursor.close();
      _statement.K();
    }
  }

  @Override
  public StoreBean getByMerId(String merId) {
    final String _sql = "SELECT `store`.`id` AS `id`, `store`.`mer_id` AS `mer_id`, `store`.`store_img` AS `store_img`, `store`.`store_name` AS `store_name`, `store`.`store_address` AS `store_address`, `store`.`shop_id` AS `shop_id` FROM store WHERE mer_id = ?";
    final l _statement = l.l(_sql, 1);
    if (merId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, merId);
    }
    __db.b();
    final Cursor _cursor = androidx.room.r.c_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.r.b_2.b(_cursor, "id");
      final int _cursorIndexOfMerId = androidx.room.r.b_2.b(_cursor, "mer_id");
      final int _cursorIndexOfMerImg = androidx.room.r.b_2.b(_cursor, "store_img");
      final int _cursorIndexOfMerName = androidx.room.r.b_2.b(_cursor, "store_name");
      final int _cursorIndexOfAddressInfo = androidx.room.r.b_2.b(_cursor, "store_address");
      final int _cursorIndexOfShopId = androidx.room.r.b_2.b(_cursor, "shop_id");
      final StoreBean _result;
      // mer_id is unique, so at most one row. No row, or a null merId, gives null.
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
      _statement.K();
    }
  }
}
