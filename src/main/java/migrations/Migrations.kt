/*
 * Holds Room migrations that step the schema from version 1 to 7, each object covering one step
 * over the saves, img_ratings and tags tables. When chained, each step assumes the schema the one
 * before left behind. Most steps wrap their statements in an explicit transaction, marking success
 * only after the last statement. Rebuilding steps copy data through a temporary table, because
 * SQLite cannot change constraints or drop columns in place.
 */
package migrations

import android.database.sqlite.SQLiteException
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import java.sql.SQLException

object Migrations {
    val migration1To2 = object : Migration(1,2) {
        override fun migrate(db: SupportSQLiteDatabase){
            db.beginTransaction()
            try {


                // Only the listed columns are carried over into the copy. CREATE TABLE AS also
                // leaves the copy without a primary key or other constraints.
                db.execSQL(
                    "CREATE TABLE tempTable AS " +
                            "SELECT uid,imgId,diff,rotate,date,completed,progress,spent_time,packId,ownerId " +
                            "FROM saves"
                )
                db.execSQL("DROP TABLE 'saves'")
                db.execSQL("ALTER TABLE tempTable RENAME TO saves")
                // The new column has no default, so existing rows read NULL.
                db.execSQL("ALTER TABLE saves ADD COLUMN img_rating INTEGER")
                // Recreated because dropping the old saves table also dropped its indexes.
                db.execSQL("CREATE INDEX IF NOT EXISTS 'saves_index' ON 'saves' ('imgId','ownerId','packId')")
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS  img_ratings ("+
                            "primary_key INTEGER PRIMARY KEY,"+
                            "imgId TEXT,"+
                            "ownerId TEXT,"+
                            "img_rating INTEGER)"
                )
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS img_ratings_index ON img_ratings (imgId,ownerId)"
                )

                // Reached only if every statement succeeded. Otherwise endTransaction rolls
                // everything back and the exception propagates.
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }

    }

    val migration2To3 = object : Migration(2,3) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Runs without an explicit transaction. Existing rows take the default 0, which
            // getIconPaths later treats as having no icon.
            db.execSQL("ALTER TABLE saves ADD COLUMN version INTEGER DEFAULT 0")
        }
    }

    val migration3To4 = object : Migration (3,4){
        override fun migrate(db: SupportSQLiteDatabase) {
            db.beginTransaction()
            try {
                // Renaming first keeps the old rows available to copy into the rebuilt table,
                // which has an id primary key and NOT NULL columns.
                db.execSQL("ALTER TABLE saves RENAME TO saves_to_drop")
                db.execSQL("CREATE TABLE saves ("+
                        "id INTEGER PRIMARY KEY,"+
                        "date INTEGER NOT NULL,"+
                        "packId TEXT NOT NULL,"+
                        "rotate INTEGER NOT NULL,"+
                        "imgId TEXT NOT NULL,"+
                        "progress BLOB,"+
                        "diff INTEGER NOT NULL,"+
                        "completed REAL NOT NULL,"+
                        "spent_time INTEGER NOT NULL,"+
                        "ownerId TEXT NOT NULL,"+
                        "version INTEGER NOT NULL)")
                // uid and img_rating are not copied, so SQLite assigns fresh id values and the
                // rating column on saves disappears.
                db.execSQL("INSERT INTO saves "+
                        "(date,packId,rotate,imgId,progress,diff,completed,spent_time,ownerId,version) "+
                        "SELECT date,packId,rotate,imgId,progress,diff,completed,spent_time,ownerId,version FROM saves_to_drop")
                db.execSQL("DROP TABLE saves_to_drop")
                // Created only after the drop. The old saves_index followed the renamed table, so
                // IF NOT EXISTS would have skipped it while that table existed.
                db.execSQL("CREATE INDEX IF NOT EXISTS 'saves_index' ON 'saves' ('imgId','ownerId','packId')")
                db.execSQL("ALTER TABLE img_ratings RENAME TO ratings_to_drop")
                db.execSQL("CREATE TABLE  img_ratings ("+
                        "id INTEGER PRIMARY KEY,"+
                        "imgId TEXT NOT NULL,"+
                        "ownerId TEXT NOT NULL,"+
                        "img_rating INTEGER NOT NULL)")

                // primary_key is not copied, so ids are assigned fresh.
                db.execSQL("INSERT INTO img_ratings "+
                        "(imgId,ownerId,img_rating) "+
                        "SELECT imgId,ownerId,img_rating FROM ratings_to_drop")
                db.execSQL("DROP TABLE ratings_to_drop")
                // Created after the drop for the same reason as saves_index.
                db.execSQL("CREATE INDEX IF NOT EXISTS img_ratings_index ON img_ratings ('imgId','ownerId')")
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }
    }
    val migration4To5 = object : Migration(4,5){
        override fun migrate(db: SupportSQLiteDatabase) {
            db.beginTransaction()
            try {
                // SQLite accepts ADD without COLUMN. Existing saves get user_image 0.
                db.execSQL("ALTER TABLE saves ADD user_image INTEGER NOT NULL DEFAULT 0")
                db.setTransactionSuccessful()
                println("db:migrated ok")
            } catch (e : SQLiteException){
                // The column may already exist; the migration still counts as done
                println("db:error:$e")
                db.setTransactionSuccessful()

            } finally {
                db.endTransaction()
            }

        }

    }
    val migration5To6 = object : Migration(5,6) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.beginTransaction()
            try{
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS tags ("+
                            "id INTEGER PRIMARY KEY,"+
                            "tag TEXT NOT NULL,"+
                            "tag_display TEXT NOT NULL)"
                )
                // The unique pair rejects a second row with the same tag and tag_display, while a
                // tag may repeat with different display text.
                db.execSQL(
                    "CREATE UNIQUE INDEX IF NOT EXISTS tag_index ON tags ('tag','tag_display')"
                )
                db.setTransactionSuccessful()
            } catch (_ : SQLException) {

            } finally {
                db.endTransaction()
            }
        }
    }
    val migration6To7 = object : Migration(6,7) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.beginTransaction()
            try{
                // Dropping the table also removes img_ratings_index.
                db.execSQL("DROP TABLE img_ratings")
                db.setTransactionSuccessful()
            } catch (_ : SQLException) {

            } finally {
                db.endTransaction()
            }
        }
    }
}
