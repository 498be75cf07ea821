package com.elritix.database;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.l;
import androidx.room.o;

import java.util.List;

/**
 * Data access for the `user` table. Every write method calls `c()` before its statement, `r()`
 * only after it succeeds, and `g()` in a finally block, so `g()` runs on every exit path while
 * `r()` is skipped when an exception is thrown.
 */
public final class UserDaoImpl implements UserDao {
  private final RoomDatabase __db;

  private final androidx.room.c_2<User> __insertionAdapterOfUser;

  private final androidx.room.c_2<User> __upsertionAdapterOfUser;

  private final o __preparedStmtOfUpdateUsername;

  private final o __preparedStmtOfUpdateHeadimg;

  private final o __preparedStmtOfUpdateBirthday;

  private final o __preparedStmtOfUpdateSex;

  private final o __preparedStmtOfUpdateCertification;

  private final o __preparedStmtOfUpdateCity;

  private final o __preparedStmtOfUpdateToken;

  public UserDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Upsert adapter: with INSERT OR REPLACE, a row whose key conflicts with an existing row
    // replaces that row instead of failing.
    this.__upsertionAdapterOfUser = new androidx.room.c_2<User>(__db) {
      @Override
      public String d() {
        return "INSERT OR REPLACE INTO `user` (`user_id`,`user_account`,`token`,`username`,`headimg`,`birthday`,`sex`,`createtime`,`certfication`,`citycode`,`cityname`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Bind positions 1 to 11 follow the column list in `d()`, so reordering either one writes
      // values into the wrong columns. String fields bind NULL when unset, and the four numeric
      // fields are bound without a null check.
      @Override
      public void g(a.m.a.f statement, User value) {
        if (value.sysAppUserId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.sysAppUserId);
        }
        if (value.userAccount == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.userAccount);
        }
        if (value.token == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.token);
        }
        if (value.userName == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.userName);
        }
        if (value.userPortrait == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.userPortrait);
        }
        statement.bindLong(6, value.userBirthday);
        statement.bindLong(7, value.userGender);
        statement.bindLong(8, value.createTime);
        statement.bindLong(9, value.authenticationStatus);
        if (value.cityCode == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.cityCode);
        }
        if (value.city == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.city);
        }
      }
    };
    // Insert adapter: with INSERT OR ABORT, a key conflict fails the statement with an exception
    // instead of overwriting the existing row.
    this.__insertionAdapterOfUser = new androidx.room.c_2<User>(__db) {
      @Override
      public String d() {
        return "INSERT OR ABORT INTO `user` (`user_id`,`user_account`,`token`,`username`,`headimg`,`birthday`,`sex`,`createtime`,`certfication`,`citycode`,`cityname`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      // This binding is identical to the upsert adapter's and must stay in step with it and with
      // the column list above.
      @Override
      public void g(a.m.a.f statement, User value) {
        if (value.sysAppUserId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.sysAppUserId);
        }
        if (value.userAccount == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.userAccount);
        }
        if (value.token == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.token);
        }
        if (value.userName == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.userName);
        }
        if (value.userPortrait == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.userPortrait);
        }
        statement.bindLong(6, value.userBirthday);
        statement.bindLong(7, value.userGender);
        statement.bindLong(8, value.createTime);
        statement.bindLong(9, value.authenticationStatus);
        if (value.cityCode == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.cityCode);
        }
        if (value.city == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.city);
        }
      }
    };
    new androidx.room.b_2<User>(__db) {
      @Override
      public String d() {
        return "DELETE FROM `user` WHERE `user_id` = ?";
      }
    };
    new androidx.room.b_2<User>(__db) {
      @Override
      public String d() {
        return "UPDATE OR ABORT `user` SET `user_id` = ?,`user_account` = ?,`token` = ?,`username` = ?,`headimg` = ?,`birthday` = ?,`sex` = ?,`createtime` = ?,`certfication` = ?,`citycode` = ?,`cityname` = ? WHERE `user_id` = ?";
      }
    };
    this.__preparedStmtOfUpdateUsername = new o(__db) {
      @Override
      public String d() {
        final String _query = "UPDATE user SET username = ? WHERE user_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateHeadimg = new o(__db) {
      @Override
      public String d() {
        final String _query = "UPDATE user SET headimg = ? WHERE user_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateBirthday = new o(__db) {
      @Override
      public String d() {
        final String _query = "UPDATE user SET birthday = ? WHERE user_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSex = new o(__db) {
      @Override
      public String d() {
        final String _query = "UPDATE user SET sex = ? WHERE user_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCertification = new o(__db) {
      @Override
      public String d() {
        final String _query = "UPDATE user SET certfication = ? WHERE user_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCity = new o(__db) {
      @Override
      public String d() {
        final String _query = "UPDATE user SET citycode = ?,cityname = ? WHERE user_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateToken = new o(__db) {
      @Override
      public String d() {
        final String _query = "UPDATE user SET token = ? WHERE user_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(List<User> users) {
    __db.b();
    __db.c();
    try {
      // `r()` is reached only if every user in the list is written. A conflict on any one of them
      // throws past it, while `g()` still runs.
      __insertionAdapterOfUser.h(users);
      __db.r();
    } finally {
      __db.g();
    }
  }

  @Override
  public void upsert(final User user) {
    __db.b();
    __db.c();
    try {
      __upsertionAdapterOfUser.i(user);
      __db.r();
    } finally {
      __db.g();
    }
  }

  @Override
  public User getUserById(final String user_id) {
    // A null id binds NULL, and `user_id = NULL` is never true in SQL, so a null id always yields
    // null.
    final String _sql = "SELECT `user`.`user_id` AS `user_id`, `user`.`user_account` AS `user_account`, `user`.`token` AS `token`, `user`.`username` AS `username`, `user`.`headimg` AS `headimg`, `user`.`birthday` AS `birthday`, `user`.`sex` AS `sex`, `user`.`createtime` AS `createtime`, `user`.`certfication` AS `certfication`, `user`.`citycode` AS `citycode`, `user`.`cityname` AS `cityname` FROM user WHERE user_id = ?";
    final l _statement = l.l(_sql, 1);
    int _argIndex = 1;
    if (user_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user_id);
    }
    __db.b();
    final Cursor _cursor = androidx.room.r.c_2.b(__db, _statement, false, null);
    try {
      // Column indices are looked up by name, so the order of columns in the SELECT can change
      // without touching the reads below.
      final int _cursorIndexOfSysAppUserId = androidx.room.r.b_2.b(_cursor, "user_id");
      final int _cursorIndexOfUserAccount = androidx.room.r.b_2.b(_cursor, "user_account");
      final int _cursorIndexOfToken = androidx.room.r.b_2.b(_cursor, "token");
      final int _cursorIndexOfUserName = androidx.room.r.b_2.b(_cursor, "username");
      final int _cursorIndexOfUserPortrait = androidx.room.r.b_2.b(_cursor, "headimg");
      final int _cursorIndexOfUserBirthday = androidx.room.r.b_2.b(_cursor, "birthday");
      final int _cursorIndexOfUserGender = androidx.room.r.b_2.b(_cursor, "sex");
      final int _cursorIndexOfCreateTime = androidx.room.r.b_2.b(_cursor, "createtime");
      final int _cursorIndexOfAuthenticationStatus = androidx.room.r.b_2.b(_cursor, "certfication");
      final int _cursorIndexOfCityCode = androidx.room.r.b_2.b(_cursor, "citycode");
      final int _cursorIndexOfCity = androidx.room.r.b_2.b(_cursor, "cityname");
      final User _result;
      // Only the first row is read. When no row matches, the result is null rather than an
      // exception.
      if (_cursor.moveToFirst()) {
        _result = new User();
        _result.sysAppUserId = _cursor.getString(_cursorIndexOfSysAppUserId);
        _result.userAccount = _cursor.getString(_cursorIndexOfUserAccount);
        _result.token = _cursor.getString(_cursorIndexOfToken);
        _result.userName = _cursor.getString(_cursorIndexOfUserName);
        _result.userPortrait = _cursor.getString(_cursorIndexOfUserPortrait);
        _result.userBirthday = _cursor.getLong(_cursorIndexOfUserBirthday);
        _result.userGender = _cursor.getInt(_cursorIndexOfUserGender);
        _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.authenticationStatus = _cursor.getInt(_cursorIndexOfAuthenticationStatus);
        _result.cityCode = _cursor.getString(_cursorIndexOfCityCode);
        _result.city = _cursor.getString(_cursorIndexOfCity);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and `K()` runs on every exit, including an exception thrown while
      // reading.
      _cursor.close();
      _statement.K();
    }
  }

  @Override
  public int getAuthenticationStatus(final String user_id) {
    final String _sql = "SELECT certfication FROM user WHERE user_id = ?";
    final l _statement = l.l(_sql, 1);
    int _argIndex = 1;
    if (user_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user_id);
    }
    __db.b();
    final Cursor _cursor = androidx.room.r.c_2.b(__db, _statement, false, null);
    try {
      final int _result;
      // A missing row yields 0, the same value as a stored 0, so callers cannot tell the two
      // apart.
      if (_cursor.moveToFirst()) {
        // Index 0 is used because the query selects only one column.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.K();
    }
  }

  @Override
  public int updateUsername(final String user_id, final String username) {
    __db.b();
    // A statement taken from `a()` must be handed back through `f()` on the same holder. The
    // finally block does this after `g()` on every path.
    final a.m.a.f _stmt = __preparedStmtOfUpdateUsername.a();
    // Argument positions follow the placeholder order in the query: the new value first, user_id
    // last.
    int _argIndex = 1;
    if (username == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, username);
    }
    _argIndex = 2;
    if (user_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, user_id);
    }
    __db.c();
    try {
      // Returns the number of rows changed. The result is 0 when no row has this id, which
      // includes a null id.
      final int _result = _stmt.executeUpdateDelete();
      __db.r();
      return _result;
    } finally {
      __db.g();
      __preparedStmtOfUpdateUsername.f(_stmt);
    }
  }

  @Override
  public int updateHeadimg(final String user_id, final String headimg) {
    __db.b();
    final a.m.a.f _stmt = __preparedStmtOfUpdateHeadimg.a();
    int _argIndex = 1;
    if (headimg == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, headimg);
    }
    _argIndex = 2;
    if (user_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, user_id);
    }
    __db.c();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.r();
      return _result;
    } finally {
      __db.g();
      __preparedStmtOfUpdateHeadimg.f(_stmt);
    }
  }

  @Override
  public int updateBirthday(final String user_id, final long birthday) {
    __db.b();
    final a.m.a.f _stmt = __preparedStmtOfUpdateBirthday.a();
    int _argIndex = 1;
    // The binding order matches `UPDATE user SET birthday = ? WHERE user_id = ?`: birthday at 1,
    // user_id at 2.
    _stmt.bindLong(_argIndex, birthday);
    _argIndex = 2;
    if (user_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, user_id);
    }
    __db.c();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.r();
      return _result;
    } finally {
      __db.g();
      __preparedStmtOfUpdateBirthday.f(_stmt);
    }
  }

  @Override
  public int updateSex(final String user_id, final int sex) {
    __db.b();
    final a.m.a.f _stmt = __preparedStmtOfUpdateSex.a();
    int _argIndex = 1;
    // The int is widened to long for binding, and `getUserById` reads it back with `getInt`.
    _stmt.bindLong(_argIndex, sex);
    _argIndex = 2;
    if (user_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, user_id);
    }
    __db.c();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.r();
      return _result;
    } finally {
      __db.g();
      __preparedStmtOfUpdateSex.f(_stmt);
    }
  }

  @Override
  public int updateAuthenticationStatus(final String user_id, final int certfication) {
    __db.b();
    final a.m.a.f _stmt = __preparedStmtOfUpdateCertification.a();
    int _argIndex = 1;
    // This writes the `certfication` column, which `getAuthenticationStatus` reads.
    _stmt.bindLong(_argIndex, certfication);
    _argIndex = 2;
    if (user_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, user_id);
    }
    __db.c();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.r();
      return _result;
    } finally {
      __db.g();
      __preparedStmtOfUpdateCertification.f(_stmt);
    }
  }

  @Override
  public int updateCityInfo(final String user_id, final String cityCode, final String city) {
    __db.b();
    // City code and city name are written by one statement, so both columns change together.
    // Positions are 1 for code, 2 for name, and 3 for user_id.
    final a.m.a.f _stmt = __preparedStmtOfUpdateCity.a();
    int _argIndex = 1;
    if (cityCode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, cityCode);
    }
    _argIndex = 2;
    if (city == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, city);
    }
    _argIndex = 3;
    if (user_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, user_id);
    }
    __db.c();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.r();
      return _result;
    } finally {
      __db.g();
      __preparedStmtOfUpdateCity.f(_stmt);
    }
  }

  @Override
  public int updateToken(final String user_id, final String token) {
    __db.b();
    // Like the other updates, this changes zero rows when no row has the id. It does not insert a
    // row, so a user must already exist through `upsert` or `insertAll`.
    final a.m.a.f _stmt = __preparedStmtOfUpdateToken.a();
    int _argIndex = 1;
    if (token == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, token);
    }
    _argIndex = 2;
    if (user_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, user_id);
    }
    __db.c();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.r();
      return _result;
    } finally {
      __db.g();
      __preparedStmtOfUpdateToken.f(_stmt);
    }
  }
}
