/*
 * Reads and writes rows of the `user` table through Room's statement helpers. Two insert adapters
 * share one bind routine but differ in conflict handling: `insertAll` aborts on a conflict, while
 * `insert` replaces the conflicting row. `getUserById` and `getAuthenticationStatus` take a pooled
 * `RoomSQLiteQuery`, run it, and hand it back afterwards. Each single-field update acquires a
 * shared statement, binds the new value and then the id, runs it inside a transaction, and
 * releases the statement afterwards. Every public method first calls
 * `assertNotSuspendingTransaction()` on the one database passed to the constructor.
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

import java.util.List;

/**
 * Data access for the `user` table. Every write method calls `beginTransaction()` before its statement,
 * `setTransactionSuccessful()` only after it succeeds, and `endTransaction()` in a finally block, so
 * `endTransaction()` runs on every exit path while `setTransactionSuccessful()` is skipped when an exception is thrown.
 */
public final class UserDaoImpl implements UserDao {
  /**
   * The one database that every adapter, shared statement and query in this class is built
   * against; all begin, commit and end calls go to it, so the methods share its transaction state.
   */
  private final RoomDatabase __db;

  /**
   * Uses `INSERT OR ABORT`, so a row that breaks a table constraint makes the statement throw
   * instead of overwriting; only `insertAll` uses it.
   */
  private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  /**
   * Uses `INSERT OR REPLACE`, so a row that conflicts with a stored one removes that row and
   * writes the new one in full; only `insert` uses it.
   */
  private final EntityInsertionAdapter<User> __upsertionAdapterOfUser;

  /**
   * Each of these holders keeps one compiled UPDATE for reuse across calls, which is why every
   * `acquire()` in the update methods is paired with a `release()` on the same holder.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateUsername;

  private final SharedSQLiteStatement __preparedStmtOfUpdateHeadimg;

  private final SharedSQLiteStatement __preparedStmtOfUpdateBirthday;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSex;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCertification;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCity;

  private final SharedSQLiteStatement __preparedStmtOfUpdateToken;

  /**
   * The constructor only builds the adapter and statement holders; none of the SQL they return
   * runs until a public method acquires a statement from them.
   */
  public UserDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__upsertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // The eleven columns and eleven `?` placeholders must stay the same in number and order as
        // the bind positions below and as the column list of the ABORT variant.
        return "INSERT OR REPLACE INTO `user` (`user_id`,`user_account`,`token`,`username`,`headimg`,`birthday`,`sex`,`createtime`,`certfication`,`citycode`,`cityname`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Bind positions 1 to 11 follow the column list in `createQuery()`, so reordering either one writes
      // values into the wrong columns. String fields bind NULL when unset, and the four numeric
      // fields are bound without a null check.
      @Override
      public void bind(SupportSQLiteStatement statement, User value) {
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
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // Same column list as the REPLACE query above; only the conflict clause differs, and that
        // clause decides whether `insertAll` throws or overwrites.
        return "INSERT OR ABORT INTO `user` (`user_id`,`user_account`,`token`,`username`,`headimg`,`birthday`,`sex`,`createtime`,`certfication`,`citycode`,`cityname`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds exactly as the upsert adapter does, so a change to the column list has to be made in
      // both bind methods and both queries.
      @Override
      public void bind(SupportSQLiteStatement statement, User value) {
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
    new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `user` WHERE `user_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        SimpleSQLiteQuery.bind(stmt, new Object[]{value.sysAppUserId});
      }
    };
    new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `user` SET `user_id` = ?,`user_account` = ?,`token` = ?,`username` = ?,`headimg` = ?,`birthday` = ?,`sex` = ?,`createtime` = ?,`certfication` = ?,`citycode` = ?,`cityname` = ? WHERE `user_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        SimpleSQLiteQuery.bind(stmt, new Object[]{value.sysAppUserId, value.userAccount, value.token, value.userName, value.userPortrait,
            value.userBirthday, value.userGender, value.createTime, value.authenticationStatus, value.cityCode, value.city, value.sysAppUserId});
      }
    };
    // Placeholder 1 takes the new username and placeholder 2 the id, the order in which
    // `updateUsername` binds them.
    this.__preparedStmtOfUpdateUsername = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user SET username = ? WHERE user_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateHeadimg = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user SET headimg = ? WHERE user_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateBirthday = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user SET birthday = ? WHERE user_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSex = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user SET sex = ? WHERE user_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCertification = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user SET certfication = ? WHERE user_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCity = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This is the only update that sets two columns, so it has three placeholders: city code,
        // city name, then id. `updateCityInfo` binds in that order.
        final String _query = "UPDATE user SET citycode = ?,cityname = ? WHERE user_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateToken = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user SET token = ? WHERE user_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(List<User> users) {
    // Room raises an error here when the calling thread is inside a suspending transaction, which
    // keeps this blocking call out of one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // `setTransactionSuccessful()` is reached only if every user in the list is written. A conflict
      // on any one of them throws past it, while `endTransaction()` still runs.
      __insertionAdapterOfUser.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Because this adapter replaces on conflict, saving a user that matches a stored row
      // overwrites every column, including string fields that are null in `user`.
      __upsertionAdapterOfUser.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public User getUserById(final String user_id) {
    final String _sql = "SELECT `user`.`user_id` AS `user_id`, `user`.`user_account` AS `user_account`, `user`.`token` AS `token`, `user`.`username` AS `username`, `user`.`headimg` AS `headimg`, `user`.`birthday` AS `birthday`, `user`.`sex` AS `sex`, `user`.`createtime` AS `createtime`, `user`.`certfication` AS `certfication`, `user`.`citycode` AS `citycode`, `user`.`cityname` AS `cityname` FROM user WHERE user_id = ?";
    // Takes a query from Room's pool with one argument slot; the `finally` block below must hand
    // it back through `release()`.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds SQL NULL, and `user_id = NULL` never matches, so a null id always yields a
    // null result.
    if (user_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user_id);
    }
    __db.assertNotSuspendingTransaction();
    // The `false` and `null` arguments read the cursor directly, with no copied cursor and no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, which the `AS` aliases in the SELECT fix; a missing name throws
      // here before any row is read.
      final int _cursorIndexOfSysAppUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfUserAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "user_account");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfUserPortrait = CursorUtil.getColumnIndexOrThrow(_cursor, "headimg");
      final int _cursorIndexOfUserBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
      final int _cursorIndexOfUserGender = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createtime");
      final int _cursorIndexOfAuthenticationStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "certfication");
      final int _cursorIndexOfCityCode = CursorUtil.getColumnIndexOrThrow(_cursor, "citycode");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "cityname");
      final User _result;
      // Only the first matching row is read. With no match the method returns null; if more rows
      // matched, the rest are ignored.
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
      // The cursor is closed and `release()` runs on every exit, including an exception thrown while
      // reading.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getAuthenticationStatus(final String user_id) {
    // Selects a single column, so the value is read below at cursor index 0 with no name lookup.
    final String _sql = "SELECT certfication FROM user WHERE user_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (user_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user_id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // A missing user and a stored status of 0 both return 0, so a caller cannot tell them apart
      // from this value alone. For example, an unknown id gives 0 without error.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // As in `getUserById`, the cursor is closed and the pooled query released on every exit,
      // including a failed read.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int updateUsername(final String user_id, final String username) {
    __db.assertNotSuspendingTransaction();
    // A statement taken from `acquire()` must be handed back through `release()` on the same holder.
    // The finally block does this after `endTransaction()` on every path.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUsername.acquire();
    // Arguments are bound before the transaction begins; only `executeUpdateDelete()` runs inside
    // it.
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
    __db.beginTransaction();
    try {
      // `executeUpdateDelete()` returns the number of rows changed: 0 when no row has this id, and
      // 1 for a single matching row.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // The statement goes back to its holder only after `endTransaction()`, so it is not reused
      // while this transaction is still open.
      __preparedStmtOfUpdateUsername.release(_stmt);
    }
  }

  @Override
  public int updateHeadimg(final String user_id, final String headimg) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateHeadimg.acquire();
    int _argIndex = 1;
    // Same pattern as `updateUsername`: a null image value binds NULL, which clears the `headimg`
    // column for the matched row.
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
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateHeadimg.release(_stmt);
    }
  }

  @Override
  public int updateBirthday(final String user_id, final long birthday) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBirthday.acquire();
    int _argIndex = 1;
    // The birthday is a primitive `long`, so it is bound directly with no null branch and cannot
    // set the column to NULL.
    _stmt.bindLong(_argIndex, birthday);
    _argIndex = 2;
    if (user_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, user_id);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateBirthday.release(_stmt);
    }
  }

  @Override
  public int updateSex(final String user_id, final int sex) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSex.acquire();
    int _argIndex = 1;
    // The `int` is widened to `long` for `bindLong`; `getUserById` reads the `sex` column back
    // with `getInt`.
    _stmt.bindLong(_argIndex, sex);
    _argIndex = 2;
    if (user_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, user_id);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSex.release(_stmt);
    }
  }

  @Override
  public int updateAuthenticationStatus(final String user_id, final int certfication) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCertification.acquire();
    int _argIndex = 1;
    // Writes the same `certfication` column that `getAuthenticationStatus` reads at index 0, so a
    // value set here is what that method returns.
    _stmt.bindLong(_argIndex, certfication);
    _argIndex = 2;
    if (user_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, user_id);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCertification.release(_stmt);
    }
  }

  @Override
  public int updateCityInfo(final String user_id, final String cityCode, final String city) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCity.acquire();
    // Positions follow the three placeholders of the city statement: 1 city code, 2 city name, 3
    // id. Passing null for either name clears only that column.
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
    __db.beginTransaction();
    try {
      // Both columns change in one statement, so they are updated together or not at all. The
      // result is the number of rows changed, and it does not count each column.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCity.release(_stmt);
    }
  }

  @Override
  public int updateToken(final String user_id, final String token) {
    __db.assertNotSuspendingTransaction();
    // Like the other updates, this changes zero rows when no row has the id. It does not insert a
    // row, so a user must already exist through `insert` or `insertAll`.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateToken.acquire();
    // The new token goes in position 1 and the id in position 2, matching `UPDATE user SET token =
    // ? WHERE user_id = ?`.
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
    __db.beginTransaction();
    try {
      // A return of 0 means no row had this id; with a non-null id, this is how a caller can see
      // that no user row was stored.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // The statement is released last, after the transaction closes, as in the other update
      // methods, so the holder can give it to the next caller.
      __preparedStmtOfUpdateToken.release(_stmt);
    }
  }
}
