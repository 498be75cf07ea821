/*
 * Concrete Room database behind AppDatabase. It builds a RoomOpenHelper that creates, migrates and
 * checks the SQLite file, wires invalidation tracking for the user and store tables, and hands out
 * one lazily created DAO of each kind. On a new file RoomOpenHelper calls createAllTables; on an
 * older one it calls the registered migrations. onValidateSchema then compares the real tables
 * with the expected column maps, and a mismatch makes the open fail. The delegate's version 3 must
 * match the @Database version on AppDatabase.
 */
package com.elritix.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // volatile so the unlocked read in userDao sees a fully constructed UserDaoImpl published by
  // another thread.
  private volatile UserDao _userDao;

  // volatile for the same reason, covering the unlocked read in storeDao.
  private volatile StoreDao _storeDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper compares this version with the one stored in the file to choose between
    // creating, migrating or opening as is.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These CREATE statements must stay column for column equal to the expected maps in
        // onValidateSchema below, or the check there fails on a freshly created file.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`user_id` TEXT NOT NULL, `user_account` TEXT, `token` TEXT, `username` TEXT, `headimg` TEXT, `birthday` INTEGER NOT NULL, `sex` INTEGER NOT NULL, `createtime` INTEGER NOT NULL, `certfication` INTEGER NOT NULL, `citycode` TEXT, `cityname` TEXT, PRIMARY KEY(`user_id`))");
        // An AUTOINCREMENT id plus a separate unique index on mer_id. Inserting an already stored
        // mer_id clashes on the index, and the REPLACE or ABORT clause in StoreDaoImpl decides
        // what happens then.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `store` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mer_id` TEXT NOT NULL, `store_img` TEXT, `store_name` TEXT, `store_address` TEXT, `shop_id` TEXT)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_store_mer_id` ON `store` (`mer_id`)");
        // The master table and the row written next hold an identity hash. It is the same string
        // passed to RoomOpenHelper below, and later opens compare the stored value against it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '34898a580cb68d78ef8d45f797b85c3c')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops both app tables and then notifies each registered callback through
        // onDestructiveMigration. room_master_table is kept, and createAllTables overwrites its
        // row with INSERT OR REPLACE.
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `store`");
        // mCallbacks may be null, so every loop over it checks first and then caches the size before
        // iterating.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Forwards the create event to registered callbacks once the tables exist.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set first so the callbacks that run next see this object holding an open
        // connection.
        AppDatabase_Impl.this.mDatabase = _db;
        // Prepares change tracking on this connection, so observers of user and store can be told
        // when those tables change.
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's full-text sync triggers after migrations; neither table here is a
        // full-text table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives the name, type affinity, not-null flag, primary-key position, default
        // value and a source flag. Position 1 makes user_id the only key column, and 0 marks every
        // other column. For example, a version-2 file run through MIGRATION_2_3 gains certfication
        // as INTEGER NOT NULL and citycode and cityname as nullable TEXT, which is what the last
        // three entries expect.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(11);
        _columnsUser.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, 1));
        _columnsUser.put("user_account", new TableInfo.Column("user_account", "TEXT", false, 0, null, 1));
        _columnsUser.put("token", new TableInfo.Column("token", "TEXT", false, 0, null, 1));
        _columnsUser.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, 1));
        _columnsUser.put("headimg", new TableInfo.Column("headimg", "TEXT", false, 0, null, 1));
        _columnsUser.put("birthday", new TableInfo.Column("birthday", "INTEGER", true, 0, null, 1));
        _columnsUser.put("sex", new TableInfo.Column("sex", "INTEGER", true, 0, null, 1));
        _columnsUser.put("createtime", new TableInfo.Column("createtime", "INTEGER", true, 0, null, 1));
        _columnsUser.put("certfication", new TableInfo.Column("certfication", "INTEGER", true, 0, null, 1));
        _columnsUser.put("citycode", new TableInfo.Column("citycode", "TEXT", false, 0, null, 1));
        _columnsUser.put("cityname", new TableInfo.Column("cityname", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        // Reads the table as it exists in the file. equals compares columns, foreign keys and
        // indices, so an extra, missing or retyped column fails the check.
        final TableInfo _existingUser = TableInfo.read(_db, "user");
        if (! _infoUser.equals(_existingUser)) {
          // Returning false makes RoomOpenHelper refuse the open. The message names the entity
          // class and prints both the expected and the found table descriptions.
          return new RoomOpenHelper.ValidationResult(false, "user(com.elritix.database.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        final HashMap<String, TableInfo.Column> _columnsStore = new HashMap<String, TableInfo.Column>(6);
        _columnsStore.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsStore.put("mer_id", new TableInfo.Column("mer_id", "TEXT", true, 0, null, 1));
        _columnsStore.put("store_img", new TableInfo.Column("store_img", "TEXT", false, 0, null, 1));
        _columnsStore.put("store_name", new TableInfo.Column("store_name", "TEXT", false, 0, null, 1));
        _columnsStore.put("store_address", new TableInfo.Column("store_address", "TEXT", false, 0, null, 1));
        _columnsStore.put("shop_id", new TableInfo.Column("shop_id", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStore = new HashSet<TableInfo.ForeignKey>(0);
        // The unique mer_id index is part of the expected store shape, so a store table without it
        // fails validation just as a missing column would.
        final HashSet<TableInfo.Index> _indicesStore = new HashSet<TableInfo.Index>(1);
        _indicesStore.add(new TableInfo.Index("index_store_mer_id", true, Arrays.asList("mer_id")));
        final TableInfo _infoStore = new TableInfo("store", _columnsStore, _foreignKeysStore, _indicesStore);
        final TableInfo _existingStore = TableInfo.read(_db, "store");
        if (! _infoStore.equals(_existingStore)) {
          return new RoomOpenHelper.ValidationResult(false, "store(com.elritix.database.StoreBean).\n"
                  + " Expected:\n" + _infoStore + "\n"
                  + " Found:\n" + _existingStore);
        }
        // Reached only when both tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "34898a580cb68d78ef8d45f797b85c3c", "a618f961c194790ee9c9ccf727e417bc");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no views, so both maps stay empty and only the two real
    // tables are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user","store");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables end up empty or, if a statement
      // throws, neither change is kept.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `store`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after endTransaction, so it acts on committed data. A full WAL checkpoint copies the
      // log back into the main file. VACUUM then shrinks the file, but it is skipped while a
      // transaction is still open, for example an outer one around this call, because SQLite
      // cannot vacuum inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UserDao userDao() {
    // Fast path with no lock once the DAO exists. The synchronized block checks again, so two
    // first callers still share one UserDaoImpl.
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDaoImpl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public StoreDao storeDao() {
    // Same lazy one-instance pattern as userDao, locking on this database object.
    if (_storeDao != null) {
      return _storeDao;
    } else {
      synchronized(this) {
        if(_storeDao == null) {
          _storeDao = new StoreDaoImpl(this);
        }
        return _storeDao;
      }
    }
  }
}
