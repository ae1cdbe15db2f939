/*
 * Room migration that rebuilds the saves table in its version 8 layout. It creates a new table,
 * copies every row into it, swaps it in by drop and rename, and then recreates the index.
 * JigsawDatabase_Impl builds it with versions 7 and 8.
 */
package com.minotec.net.puzzleplus.managers.db;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class SavesMigration7To8 extends Migration {
   public SavesMigration7To8(int startVersion, int endVersion) {
      super(startVersion, endVersion);
   }

   @Override
   public final void migrate(SupportSQLiteDatabase db) {
      // Rebuilds the saves table, filling the `type` column from the old `user_image` column
      db.execSQL("CREATE TABLE IF NOT EXISTS `_new_saves` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `imgId` TEXT NOT NULL, `diff` INTEGER NOT NULL, `rotate` INTEGER NOT NULL, `date` INTEGER NOT NULL, `completed` REAL NOT NULL, `progress` BLOB, `spent_time` INTEGER NOT NULL, `packId` TEXT NOT NULL, `ownerId` TEXT NOT NULL, `type` INTEGER NOT NULL, `version` INTEGER NOT NULL)");
      // Ids are copied as they are, so existing rows keep their primary keys.
      db.execSQL("INSERT INTO `_new_saves` (`id`,`imgId`,`diff`,`rotate`,`date`,`completed`,`progress`,`spent_time`,`packId`,`ownerId`,`type`,`version`) SELECT `id`,`imgId`,`diff`,`rotate`,`date`,`completed`,`progress`,`spent_time`,`packId`,`ownerId`,`user_image`,`version` FROM `saves`");
      // The drop must come before the rename, since the new table takes the old name.
      db.execSQL("DROP TABLE `saves`");
      db.execSQL("ALTER TABLE `_new_saves` RENAME TO `saves`");
      // Dropping the old table also dropped its index, and the copy had none, so the index is
      // rebuilt here.
      db.execSQL("CREATE INDEX IF NOT EXISTS `saves_index` ON `saves` (`imgId`, `ownerId`, `packId`)");
      // Prints "~db:migration ok" after every statement has succeeded.
      System.out.println('~' + "db:migration ok");
   }
}
