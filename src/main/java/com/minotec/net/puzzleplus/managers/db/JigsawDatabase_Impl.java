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

import z0.g_2;
import z0.j;
import z0.k_2;

public final class JigsawDatabase_Impl extends JigsawDatabase {
   public volatile SaveDaoImpl savesDao;
   public volatile TagsDaoImpl tagsDao;

   @Override
   public final g_2 d() {
      return new g_2(this, new HashMap(0), new HashMap(0), "saves", "tags");
   }

   @Override
   public final D0.b_2 e(z0.b_2 configuration) {
      // Schema version 8; the migration list must reach 8 from any older version that is still
      // opened.
      k_2 openHelper = new k_2(configuration, new k_2.a_2(8) {
         @Override
         public final void a(E0.c_2 db) {
            db.h("CREATE TABLE IF NOT EXISTS `saves` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `imgId` TEXT NOT NULL, `diff` INTEGER NOT NULL, `rotate` INTEGER NOT NULL, `date` INTEGER NOT NULL, `completed` REAL NOT NULL, `progress` BLOB, `spent_time` INTEGER NOT NULL, `packId` TEXT NOT NULL, `ownerId` TEXT NOT NULL, `type` INTEGER NOT NULL, `version` INTEGER NOT NULL)");
            // The index is non-unique, so several saves may share the same image, owner and pack.
            db.h("CREATE INDEX IF NOT EXISTS `saves_index` ON `saves` (`imgId`, `ownerId`, `packId`)");
            db.h("CREATE TABLE IF NOT EXISTS `tags` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `tag` TEXT NOT NULL, `tag_display` TEXT NOT NULL)");
            // Unique over the pair, so inserting a duplicate tag with the same display text fails
            // or conflicts.
            db.h("CREATE UNIQUE INDEX IF NOT EXISTS `tag_index` ON `tags` (`tag`, `tag_display`)");
            db.h("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // This hash must match the identity hash passed to the open helper below, or the
            // schema is treated as changed.
            db.h("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3da6aad1f7f465dc67987f6dd55e3106')");
         }

         @Override
         public final void b(E0.c_2 db) {
            // Dropping discards every save and tag, so this runs only when the stored data is to
            // be rebuilt from scratch.
            db.h("DROP TABLE IF EXISTS `saves`");
            db.h("DROP TABLE IF EXISTS `tags`");
            List callbacks = JigsawDatabase_Impl.this.f;
            if (callbacks != null) {
               Iterator iterator = callbacks.iterator();

               while(iterator.hasNext()) {
                  ((j.b_2)iterator.next()).getClass();
               }
            }

         }

         @Override
         public final void c(E0.c_2 db) {
            List callbacks = JigsawDatabase_Impl.this.f;
            if (callbacks != null) {
               Iterator iterator = callbacks.iterator();

               while(iterator.hasNext()) {
                  ((j.b_2)iterator.next()).getClass();
               }
            }

         }

         @Override
         public final void d(E0.c_2 db) {
            // The database reference is stored before k(db) and the callbacks run, so both see an
            // open database.
            JigsawDatabase_Impl.this.a = db;
            JigsawDatabase_Impl.this.k(db);
            List callbacks = JigsawDatabase_Impl.this.f;
            if (callbacks != null) {
               Iterator iterator = callbacks.iterator();

               while(iterator.hasNext()) {
                  ((j.b_2)iterator.next()).a(db);
               }
            }

         }

         @Override
         public final void e(E0.c_2 db) {
            B0.b_2.a(db);
         }

         @Override
         public final k_2.b_2 f(E0.c_2 db) {
            // Every column here must match the CREATE statement exactly (type, not-null, primary
            // key position), or validation below fails.
            HashMap columnsSaves = new HashMap(12);
            columnsSaves.put("id", new B0.c_2.a_2(1, 1, "id", "INTEGER", null, false));
            columnsSaves.put("imgId", new B0.c_2.a_2(0, 1, "imgId", "TEXT", null, true));
            columnsSaves.put("diff", new B0.c_2.a_2(0, 1, "diff", "INTEGER", null, true));
            columnsSaves.put("rotate", new B0.c_2.a_2(0, 1, "rotate", "INTEGER", null, true));
            columnsSaves.put("date", new B0.c_2.a_2(0, 1, "date", "INTEGER", null, true));
            columnsSaves.put("completed", new B0.c_2.a_2(0, 1, "completed", "REAL", null, true));
            // progress is the only nullable column besides id, matching the BLOB without NOT NULL.
            columnsSaves.put("progress", new B0.c_2.a_2(0, 1, "progress", "BLOB", null, false));
            columnsSaves.put("spent_time", new B0.c_2.a_2(0, 1, "spent_time", "INTEGER", null, true));
            columnsSaves.put("packId", new B0.c_2.a_2(0, 1, "packId", "TEXT", null, true));
            columnsSaves.put("ownerId", new B0.c_2.a_2(0, 1, "ownerId", "TEXT", null, true));
            columnsSaves.put("type", new B0.c_2.a_2(0, 1, "type", "INTEGER", null, true));
            columnsSaves.put("version", new B0.c_2.a_2(0, 1, "version", "INTEGER", null, true));
            HashSet foreignKeysSaves = new HashSet(0);
            HashSet indicesSaves = new HashSet(1);
            indicesSaves.add(new B0.c_2.d_2("saves_index", false, Arrays.asList("imgId", "ownerId", "packId"), Arrays.asList("ASC", "ASC", "ASC")));
            B0.c_2 infoSaves = new B0.c_2("saves", columnsSaves, foreignKeysSaves, indicesSaves);
            B0.c_2 existingSaves = B0.c_2.a(db, "saves");
            // The tags table is checked only if saves matches; the first mismatch is the one
            // reported.
            if (!infoSaves.equals(existingSaves)) {
               return new k_2.b_2(false, "saves(com.minotec.net.puzzleplus.managers.db.entities.Save).\n Expected:\n" + infoSaves + "\n Found:\n" + existingSaves);
            } else {
               HashMap columnsTags = new HashMap(3);
               columnsTags.put("id", new B0.c_2.a_2(1, 1, "id", "INTEGER", null, false));
               columnsTags.put("tag", new B0.c_2.a_2(0, 1, "tag", "TEXT", null, true));
               columnsTags.put("tag_display", new B0.c_2.a_2(0, 1, "tag_display", "TEXT", null, true));
               HashSet foreignKeysTags = new HashSet(0);
               HashSet indicesTags = new HashSet(1);
               indicesTags.add(new B0.c_2.d_2("tag_index", true, Arrays.asList("tag", "tag_display"), Arrays.asList("ASC", "ASC")));
               B0.c_2 infoTags = new B0.c_2("tags", columnsTags, foreignKeysTags, indicesTags);
               B0.c_2 existingTags = B0.c_2.a(db, "tags");
               return !infoTags.equals(existingTags) ? new k_2.b_2(false, "tags(com.minotec.net.puzzleplus.managers.db.entities.Tag).\n Expected:\n" + infoTags + "\n Found:\n" + existingTags) : new k_2.b_2(true, null);
            }
         }
      }, "3da6aad1f7f465dc67987f6dd55e3106", "236f700a2f32f1134a338d5b166ee9f3");
      Context context = configuration.a;
      L4.k_2.e(context, "context");
      D0.b_2.b_3 openHelperConfig = new D0.b_2.b_3(context, configuration.b, openHelper, false);
      return configuration.c.a(openHelperConfig);
   }

   @Override
   public final List f(LinkedHashMap map) {
      ArrayList migrations = new ArrayList();
      // Only 7 to 8 is provided, so a database older than version 7 has no migration path.
      migrations.add(new SavesMigration7To8(7, 8));
      return migrations;
   }

   @Override
   public final Set<Class<Object>> h() {
      return new HashSet<>();
   }

   @Override
   public final Map<Class<?>, List<Class<?>>> i() {
      HashMap typeConverters = new HashMap();
      typeConverters.put(SaveRepository.class, Collections.emptyList());
      typeConverters.put(TagsDao.class, Collections.emptyList());
      return typeConverters;
   }

   @Override
   public final SaveRepository getPuzzleDao() {
      // Double-checked locking: the volatile field lets the unlocked read see a fully built DAO,
      // and the lock stops two threads from creating two.
      if (this.savesDao != null) {
         return this.savesDao;
      } else {
         SaveDaoImpl dao;
         synchronized(this) {
            // Checked again under the lock because another thread may have set it after the first
            // check.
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
