package com.elritix.database;

import androidx.room.RoomDatabase;
import androidx.room.g;
import androidx.room.k;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  private volatile UserDao _userDao;

  private volatile StoreDao _storeDao;

  @Override
  protected a.m.a.c_2 f(androidx.room.a_2 configuration) {
    // This 3 is the schema version the callback builds and checks, and it has to equal the version
    // in @Database on AppDatabase.
    final k _openCallback = new k(configuration, new k.a_2(3) {
      @Override
      public void a(a.m.a.b_2 _db) {
        // These CREATE statements must stay column for column equal to the expected maps in g
        // below, or the check there fails on a freshly created file.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`user_id` TEXT NOT NULL, `user_account` TEXT, `token` TEXT, `username` TEXT, `headimg` TEXT, `birthday` INTEGER NOT NULL, `sex` INTEGER NOT NULL, `createtime` INTEGER NOT NULL, `certfication` INTEGER NOT NULL, `citycode` TEXT, `cityname` TEXT, PRIMARY KEY(`user_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `store` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mer_id` TEXT NOT NULL, `store_img` TEXT, `store_name` TEXT, `store_address` TEXT, `shop_id` TEXT)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_store_mer_id` ON `store` (`mer_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The string written here is the same one passed after the callback; the two must stay
        // identical.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '34898a580cb68d78ef8d45f797b85c3c')");
      }

      @Override
      public void b(a.m.a.b_2 _db) {
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `store`");
        // g may be null, so every loop over it checks first and then caches the size before
        // iterating.
        if (AppDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.g.size(); _i < _size; _i++) {
            ((RoomDatabase.b_2) AppDatabase_Impl.this.g.get(_i)).b(_db);
          }
        }
      }

      @Override
      protected void c(a.m.a.b_2 _db) {
        if (AppDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.g.size(); _i < _size; _i++) {
            ((RoomDatabase.b_2) AppDatabase_Impl.this.g.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void d(a.m.a.b_2 _db) {
        AppDatabase_Impl.this.a_5 = _db;
        AppDatabase_Impl.this.m(_db);
        if (AppDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.g.size(); _i < _size; _i++) {
            ((RoomDatabase.b_2) AppDatabase_Impl.this.g.get(_i)).c(_db);
          }
        }
      }

      @Override
      public void e(a.m.a.b_2 _db) {
      }

      @Override
      public void f(a.m.a.b_2 _db) {
        androidx.room.r.c_2.a(_db);
      }

      @Override
      protected k.b_2 g(a.m.a.b_2 _db) {
        final HashMap<String, androidx.room.r.e.a_2> _columnsUser = new HashMap<String, androidx.room.r.e.a_2>(11);
        // user_id is the only column with key position 1. The third argument is true exactly for
        // the NOT NULL columns of the CREATE statement: user_id, birthday, sex, createtime and
        // certfication.
        _columnsUser.put("user_id", new androidx.room.r.e.a_2("user_id", "TEXT", true, 1, null, 1));
        _columnsUser.put("user_account", new androidx.room.r.e.a_2("user_account", "TEXT", false, 0, null, 1));
        _columnsUser.put("token", new androidx.room.r.e.a_2("token", "TEXT", false, 0, null, 1));
        _columnsUser.put("username", new androidx.room.r.e.a_2("username", "TEXT", false, 0, null, 1));
        _columnsUser.put("headimg", new androidx.room.r.e.a_2("headimg", "TEXT", false, 0, null, 1));
        _columnsUser.put("birthday", new androidx.room.r.e.a_2("birthday", "INTEGER", true, 0, null, 1));
        _columnsUser.put("sex", new androidx.room.r.e.a_2("sex", "INTEGER", true, 0, null, 1));
        _columnsUser.put("createtime", new androidx.room.r.e.a_2("createtime", "INTEGER", true, 0, null, 1));
        _columnsUser.put("certfication", new androidx.room.r.e.a_2("certfication", "INTEGER", true, 0, null, 1));
        _columnsUser.put("citycode", new androidx.room.r.e.a_2("citycode", "TEXT", false, 0, null, 1));
        _columnsUser.put("cityname", new androidx.room.r.e.a_2("cityname", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.r.e.b_2> _foreignKeysUser = new HashSet<androidx.room.r.e.b_2>(0);
        final HashSet<androidx.room.r.e.d> _indicesUser = new HashSet<androidx.room.r.e.d>(0);
        final androidx.room.r.e _infoUser = new androidx.room.r.e("user", _columnsUser, _foreignKeysUser, _indicesUser);
        final androidx.room.r.e _existingUser = androidx.room.r.e.a(_db, "user");
        // If the table read back from the file differs from the expected description, the result
        // fails and carries both descriptions, named after the entity class. This shows which side
        // drifted.
        if (! _infoUser.equals(_existingUser)) {
          return new k.b_2(false, "user(com.elritix.database.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        final HashMap<String, androidx.room.r.e.a_2> _columnsStore = new HashMap<String, androidx.room.r.e.a_2>(6);
        _columnsStore.put("id", new androidx.room.r.e.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsStore.put("mer_id", new androidx.room.r.e.a_2("mer_id", "TEXT", true, 0, null, 1));
        _columnsStore.put("store_img", new androidx.room.r.e.a_2("store_img", "TEXT", false, 0, null, 1));
        _columnsStore.put("store_name", new androidx.room.r.e.a_2("store_name", "TEXT", false, 0, null, 1));
        _columnsStore.put("store_address", new androidx.room.r.e.a_2("store_address", "TEXT", false, 0, null, 1));
        _columnsStore.put("shop_id", new androidx.room.r.e.a_2("shop_id", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.r.e.b_2> _foreignKeysStore = new HashSet<androidx.room.r.e.b_2>(0);
        final HashSet<androidx.room.r.e.d> _indicesStore = new HashSet<androidx.room.r.e.d>(1);
        // The unique mer_id index is part of the expected shape. Dropping unique from StoreBean
        // without a migration makes this comparison fail.
        _indicesStore.add(new androidx.room.r.e.d("index_store_mer_id", true, Arrays.asList("mer_id")));
        final androidx.room.r.e _infoStore = new androidx.room.r.e("store", _columnsStore, _foreignKeysStore, _indicesStore);
        final androidx.room.r.e _existingStore = androidx.room.r.e.a(_db, "store");
        if (! _infoStore.equals(_existingStore)) {
          return new k.b_2(false, "store(com.elritix.database.StoreBean).\n"
                  + " Expected:\n" + _infoStore + "\n"
                  + " Found:\n" + _existingStore);
        }
        // Reached only when both user and store match their expected shapes.
        return new k.b_2(true, null);
      }
    }, "34898a580cb68d78ef8d45f797b85c3c", "a618f961c194790ee9c9ccf727e417bc");
    final a.m.a.c_2.b_2.a_2 _sqliteConfigBuilder = a.m.a.c_2.b_2.a(configuration.b);
    _sqliteConfigBuilder.c(configuration.c);
    _sqliteConfigBuilder.b(_openCallback);
    final a.m.a.c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
    final a.m.a.c_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected g e() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Names every entity table. A new entity table has to be listed here as well.
    return new g(this, _shadowTablesMap, _viewTables, "user","store");
  }

  // _userDao is volatile, so the unlocked first read sees a fully built DAO. The lock with a
  // second null check makes sure only one UserDaoImpl is created per database.
  @Override
  public UserDao userDao() {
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

  // Same pattern as userDao: volatile read first, then a locked second check, so at most one
  // StoreDaoImpl is created.
  @Override
  public StoreDao storeDao() {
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
