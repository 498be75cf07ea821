/*
 * Room database holding the user and store tables at schema version 3. It is reached through one
 * lazily built process-wide instance. The registered 2-to-3 migration adds three user columns, so
 * an existing version-2 file is upgraded in place.
 */
package com.elritix.database;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.elritix.base.MultiApp;

@Database(entities = {User.class, StoreBean.class}, version = 3)
public abstract class AppDatabase extends RoomDatabase {
    public abstract UserDao userDao();
    public abstract StoreDao storeDao();

    private static AppDatabase INSTANCE;

    private static AppDatabase buildDatabase() {
        RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(MultiApp.getAppContext(), AppDatabase.class, "mulpro.db");
        // Without this, Room throws IllegalStateException when a DAO query runs on the main
        // thread.
        builder.allowMainThreadQueries();
        builder.addMigrations(MIGRATION_2_3);
        return builder.build();
    }

    // The unlocked null test skips synchronizing once the database exists. The second test inside
    // the lock stops two threads that both saw null from building two databases.
    public static AppDatabase getInstance() {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null)
                    INSTANCE = buildDatabase();
            }
        }
        return INSTANCE;
    }

    // Only the 2-to-3 step is registered. The NOT NULL column needs DEFAULT 0 so existing rows get
    // a value, while citycode and cityname may stay null. This matches the nullability that
    // AppDatabase_Impl expects for these columns.
    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE user ADD COLUMN certfication INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE user ADD COLUMN citycode TEXT");
            database.execSQL("ALTER TABLE user ADD COLUMN cityname TEXT");
        }
    };
}
