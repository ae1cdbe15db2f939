/*
 * Room database with two tables, saves and tags, at schema version 8. Room calls createOpenHelper,
 * whose delegate creates the tables on a fresh file, checks the on-disk layout against the
 * expected columns and indices, and records the open database before the invalidation tracker
 * starts. Each DAO is created lazily, once per database object, and is built with this instance.
 * The single 7-to-8 migration is supplied through getAutoMigrations.
 */
package com.minotec.net.puzzleplus.managers.db;

import android.content.Context;

import app.db.tags.SaveDaoImpl;
import app.db.tags.SaveRepository;
import app.db.tags.TagsDaoImpl;

import com.minotec.net.puzzleplus.managers.db.daos.TagsDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class JigsawDatabase_Impl extends JigsawDatabase {
   /**
    * Volatile so that a fully built DAO stored under the lock is seen by other threads in the
    * unlocked check of getPuzzleDao.
    */
   public volatile SaveDaoImpl savesDao;
   /**
    * Filled lazily by getTagsDao under the same lock as savesDao.
    */
   public volatile TagsDaoImpl tagsDao;

   @Override
   protected final InvalidationTracker createInvalidationTracker() {
      // No shadow tables or views are registered, so only the saves and tags tables are tracked
      // for changes.
      return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "saves", "tags");
   }

   @Override
   protected final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
      // Version 8 must agree with createAllTables and onValidateSchema. The two hash strings after
      // the delegate are compared with the hash kept in room_master_table to notice a schema
      // change.
      RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
         @Override
         public final void createAllTables(SupportSQLiteDatabase db) {
            // IF NOT EXISTS makes a repeated run harmless. Progress is the only column here
            // without NOT NULL apart from the id.
            db.execSQL("CREATE TABLE IF NOT EXISTS `saves` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `imgId` TEXT NOT NULL, `diff` INTEGER NOT NULL, `rotate` INTEGER NOT NULL, `date` INTEGER NOT NULL, `completed` REAL NOT NULL, `progress` BLOB, `spent_time` INTEGER NOT NULL, `packId` TEXT NOT NULL, `ownerId` TEXT NOT NULL, `type` INTEGER NOT NULL, `version` INTEGER NOT NULL)");
            // The index is not unique, so several saves may share the same image, owner and pack.
            db.execSQL("CREATE INDEX IF NOT EXISTS `saves_index` ON `saves` (`imgId`, `ownerId`, `packId`)");
            db.execSQL("CREATE TABLE IF NOT EXISTS `tags` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `tag` TEXT NOT NULL, `tag_display` TEXT NOT NULL)");
            // A second row with the same tag and tag_display pair violates this index.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `tag_index` ON `tags` (`tag`, `tag_display`)");
            db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // Stores the schema identity hash in the fixed row 42, where later opens read it back.
            db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3da6aad1f7f465dc67987f6dd55e3106')");
         }

         @Override
         public final void dropAllTables(SupportSQLiteDatabase db) {
            // Only the two entity tables are dropped; room_master_table stays.
            db.execSQL("DROP TABLE IF EXISTS `saves`");
            db.execSQL("DROP TABLE IF EXISTS `tags`");
            List callbacks = JigsawDatabase_Impl.this.mCallbacks;
            if (callbacks != null) {
               Iterator iterator = callbacks.iterator();

               while(iterator.hasNext()) {
                  ((RoomDatabase.Callback)iterator.next()).getClass();
               }
            }

         }

         @Override
         public final void onCreate(SupportSQLiteDatabase db) {
            List callbacks = JigsawDatabase_Impl.this.mCallbacks;
            if (callbacks != null) {
               Iterator iterator = callbacks.iterator();

               while(iterator.hasNext()) {
                  ((RoomDatabase.Callback)iterator.next()).getClass();
               }
            }

         }

         @Override
         public final void onOpen(SupportSQLiteDatabase db) {
            // The database reference is stored before internalInitInvalidationTracker(db) and the
            // callbacks run, so both see an open database.
            JigsawDatabase_Impl.this.mDatabase = db;
            JigsawDatabase_Impl.this.internalInitInvalidationTracker(db);
            // Unlike creation and drop, open passes the live database to the onOpen of every
            // registered callback.
            List callbacks = JigsawDatabase_Impl.this.mCallbacks;
            if (callbacks != null) {
               Iterator iterator = callbacks.iterator();

               while(iterator.hasNext()) {
                  ((RoomDatabase.Callback)iterator.next()).onOpen(db);
               }
            }

         }

         @Override
         public final void onPreMigrate(SupportSQLiteDatabase db) {
            // Drops Room's full-text-search sync triggers before migrations run; no migration here
            // recreates any.
            DBUtil.dropFtsSyncTriggers(db);
         }

         @Override
         public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
            // Builds the expected schema. Each Column takes a name, SQL type, not-null flag,
            // primary key position (1 for id, 0 elsewhere), default value and a trailing flag. The
            // id column is not marked not-null, which matches the CREATE statement.
            HashMap<String, TableInfo.Column> columnsSaves = new HashMap<>(12);
            columnsSaves.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
            columnsSaves.put("imgId", new TableInfo.Column("imgId", "TEXT", true, 0, null, 1));
            columnsSaves.put("diff", new TableInfo.Column("diff", "INTEGER", true, 0, null, 1));
            columnsSaves.put("rotate", new TableInfo.Column("rotate", "INTEGER", true, 0, null, 1));
            columnsSaves.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
            columnsSaves.put("completed", new TableInfo.Column("completed", "REAL", true, 0, null, 1));
            columnsSaves.put("progress", new TableInfo.Column("progress", "BLOB", false, 0, null, 1));
            columnsSaves.put("spent_time", new TableInfo.Column("spent_time", "INTEGER", true, 0, null, 1));
            columnsSaves.put("packId", new TableInfo.Column("packId", "TEXT", true, 0, null, 1));
            columnsSaves.put("ownerId", new TableInfo.Column("ownerId", "TEXT", true, 0, null, 1));
            columnsSaves.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
            columnsSaves.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, 1));
            HashSet<TableInfo.ForeignKey> foreignKeysSaves = new HashSet<>(0);
            HashSet<TableInfo.Index> indicesSaves = new HashSet<>(1);
            // Column order and the ASC orders must match the CREATE INDEX above, or validation
            // fails.
            indicesSaves.add(new TableInfo.Index("saves_index", false, Arrays.asList("imgId", "ownerId", "packId"), Arrays.asList("ASC", "ASC", "ASC")));
            TableInfo infoSaves = new TableInfo("saves", columnsSaves, foreignKeysSaves, indicesSaves);
            // TableInfo.read inspects the live table, and equals compares its columns, foreign
            // keys and indices.
            TableInfo existingSaves = TableInfo.read(db, "saves");
            // A mismatch in saves returns at once, so tags is checked only when saves matches. The
            // message shows the expected and found layouts side by side.
            if (!infoSaves.equals(existingSaves)) {
               return new RoomOpenHelper.ValidationResult(false, "saves(com.minotec.net.puzzleplus.managers.db.entities.Save).\n Expected:\n" + infoSaves + "\n Found:\n" + existingSaves);
            } else {
               HashMap<String, TableInfo.Column> columnsTags = new HashMap<>(3);
               columnsTags.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
               columnsTags.put("tag", new TableInfo.Column("tag", "TEXT", true, 0, null, 1));
               columnsTags.put("tag_display", new TableInfo.Column("tag_display", "TEXT", true, 0, null, 1));
               HashSet<TableInfo.ForeignKey> foreignKeysTags = new HashSet<>(0);
               HashSet<TableInfo.Index> indicesTags = new HashSet<>(1);
               // The true flag marks tag_index unique, matching the UNIQUE INDEX created above.
               indicesTags.add(new TableInfo.Index("tag_index", true, Arrays.asList("tag", "tag_display"), Arrays.asList("ASC", "ASC")));
               TableInfo infoTags = new TableInfo("tags", columnsTags, foreignKeysTags, indicesTags);
               TableInfo existingTags = TableInfo.read(db, "tags");
               // The result is valid, with no message, only when both tables match.
               return !infoTags.equals(existingTags) ? new RoomOpenHelper.ValidationResult(false, "tags(com.minotec.net.puzzleplus.managers.db.entities.Tag).\n Expected:\n" + infoTags + "\n Found:\n" + existingTags) : new RoomOpenHelper.ValidationResult(true, null);
            }
         }
      }, "3da6aad1f7f465dc67987f6dd55e3106", "236f700a2f32f1134a338d5b166ee9f3");
      Context context = configuration.context;
      // Fails at once with the message "context" before any helper configuration is built.
      java.util.Objects.requireNonNull(context, "context");
      SupportSQLiteOpenHelper.Configuration openHelperConfig = new SupportSQLiteOpenHelper.Configuration(context, configuration.name, openHelper, false, false);
      // The factory set on the Room configuration builds the real helper, so it decides how the
      // file is opened.
      return configuration.sqliteOpenHelperFactory.create(openHelperConfig);
   }

   @Override
   public final List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
      // Returns only the hand-written 7-to-8 migration, which Room adds to the upgrade paths it
      // knows.
      ArrayList<Migration> migrations = new ArrayList<>();
      migrations.add(new SavesMigration7To8(7, 8));
      return migrations;
   }

   @Override
   public final void clearAllTables() {
      // The writable database is fetched before the transaction begins.
      SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
      try {
         // Both deletes share one transaction. endTransaction in finally commits only if
         // setTransactionSuccessful was reached; otherwise both deletes roll back.
         beginTransaction();
         // DELETE keeps the tables and indices, and SQLite's AUTOINCREMENT counters in
         // sqlite_sequence are not reset.
         db.execSQL("DELETE FROM `saves`");
         db.execSQL("DELETE FROM `tags`");
         setTransactionSuccessful();
      } finally {
         endTransaction();
      }
   }

   @Override
   public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
      // Empty, because the migration list needs no AutoMigrationSpec instances.
      return new HashSet<>();
   }

   @Override
   protected final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
      // Both DAO types map to empty lists, so neither needs a type converter.
      HashMap<Class<?>, List<Class<?>>> typeConverters = new HashMap<>();
      typeConverters.put(SaveRepository.class, Collections.emptyList());
      typeConverters.put(TagsDao.class, Collections.emptyList());
      return typeConverters;
   }

   @Override
   public final SaveRepository getPuzzleDao() {
      // Double-checked locking: once the field is set, the fast path skips the lock. The re-check
      // inside synchronized means only one SaveDaoImpl is created per database.
      if (this.savesDao != null) {
         return this.savesDao;
      } else {
         SaveDaoImpl dao;
         synchronized(this) {
            if (this.savesDao == null) {
               this.savesDao = new SaveDaoImpl(this);
            }

            dao = this.savesDao;
         }

         return dao;
      }
   }

   @Override
   public final TagsDao getTagsDao() {
      // Uses the same lazy pattern and the same lock (this) as getPuzzleDao, so the first calls of
      // the two getters can briefly wait on each other.
      if (this.tagsDao != null) {
         return this.tagsDao;
      } else {
         TagsDaoImpl dao;
         synchronized(this) {
            if (this.tagsDao == null) {
               this.tagsDao = new TagsDaoImpl(this);
            }

            dao = this.tagsDao;
         }

         return dao;
      }
   }
}
