/*
 * Defines the Room migrations that take the database schema from version 1 to 7; Room runs each
 * object's migrate in version order for every step it must cross. Steps 1→2 and 3→4 rebuild a
 * table by copying rows into a new table, dropping the old one and renaming. Each step except 2→3
 * wraps its statements in an explicit transaction that endTransaction commits only after
 * setTransactionSuccessful, so a failing statement undoes the earlier ones. Step 3→4 reads the
 * version column that step 2→3 adds, so the steps depend on running in sequence.
 */
package com.minotec.net.puzzleplus.managers.db

import android.database.sqlite.SQLiteException

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import java.sql.SQLException

/**
 * Keeps only the listed saves columns and drops any others, then adds img_rating and creates a
 * separate img_ratings table.
 */
val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.beginTransaction()
        try {
            //Drop and Rename columns
            database.execSQL("CREATE TABLE tempTable AS SELECT uid,imgId,diff,rotate,date,completed,progress,spent_time,packId,ownerId FROM saves")
            database.execSQL("DROP TABLE 'saves'")
            database.execSQL("ALTER TABLE tempTable RENAME TO saves")
            //Add img_rating column
            database.execSQL("ALTER TABLE saves ADD COLUMN img_rating INTEGER")
            //Create indexes
            database.execSQL("CREATE INDEX IF NOT EXISTS 'saves_index' ON 'saves' ('imgId','ownerId','packId')")
            //Create ratings table
            database.execSQL("CREATE TABLE IF NOT EXISTS  img_ratings (primary_key INTEGER PRIMARY KEY,imgId TEXT,ownerId TEXT,img_rating INTEGER)")
            database.execSQL("CREATE INDEX IF NOT EXISTS img_ratings_index ON img_ratings (imgId,ownerId)")

            // Without this call, endTransaction rolls back every statement in the try block.
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }
}

val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Existing rows get 0, which getRecommendIcons in SavesDao treats as having no icon.
        database.execSQL("ALTER TABLE saves ADD COLUMN version INTEGER DEFAULT 0")
    }
}


/**
 * Rebuilds saves and img_ratings with NOT NULL columns and a new id primary key, keeping their
 * data and indexes.
 */
val MIGRATION_3_4 = object : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.beginTransaction()
        try {
            //Rename old saves table
            database.execSQL("ALTER TABLE saves RENAME TO saves_to_drop")
            //Create new table on the fly
            database.execSQL("CREATE TABLE saves (id INTEGER PRIMARY KEY,date INTEGER NOT NULL,packId TEXT NOT NULL,rotate INTEGER NOT NULL,imgId TEXT NOT NULL,progress BLOB,diff INTEGER NOT NULL,completed REAL NOT NULL,spent_time INTEGER NOT NULL,ownerId TEXT NOT NULL,version INTEGER NOT NULL)")
            // id is left out, so each copied row receives a fresh id; a row with NULL in any NOT
            // NULL column aborts the insert and rolls back the whole migration.
            database.execSQL("INSERT INTO saves (date,packId,rotate,imgId,progress,diff,completed,spent_time,ownerId,version) SELECT date,packId,rotate,imgId,progress,diff,completed,spent_time,ownerId,version FROM saves_to_drop")
            //Drop old one
            database.execSQL("DROP TABLE saves_to_drop")
            //Recreate indexes
            database.execSQL("CREATE INDEX IF NOT EXISTS 'saves_index' ON 'saves' ('imgId','ownerId','packId')")

            //Rename old ratings table
            database.execSQL("ALTER TABLE img_ratings RENAME TO ratings_to_drop")
            //Create new table on the fly
            database.execSQL("CREATE TABLE  img_ratings (id INTEGER PRIMARY KEY,imgId TEXT NOT NULL,ownerId TEXT NOT NULL,img_rating INTEGER NOT NULL)")
            // Ratings copied from 1→2 may hold NULL img_rating, and any such row fails the NOT
            // NULL constraint here.
            database.execSQL("INSERT INTO img_ratings (imgId,ownerId,img_rating) SELECT imgId,ownerId,img_rating FROM ratings_to_drop")
            //Drop old one
            database.execSQL("DROP TABLE ratings_to_drop")
            //Recreate indexes
            database.execSQL("CREATE INDEX IF NOT EXISTS img_ratings_index ON img_ratings ('imgId','ownerId')")

            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }
}

val MIGRATION_4_5 = object : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.beginTransaction()
        try {
            // SQLite needs a default to add a NOT NULL column, so existing rows get 0.
            database.execSQL("ALTER TABLE saves ADD user_image INTEGER NOT NULL DEFAULT 0")
            database.setTransactionSuccessful()
            println("db:migrated ok")
        } catch (ex: SQLiteException) {
            println("db:error:$ex")
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }
}

val MIGRATION_5_6 = object : Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.beginTransaction()
        try {
            //Add tags table
            database.execSQL("CREATE TABLE IF NOT EXISTS tags (id INTEGER PRIMARY KEY,tag TEXT NOT NULL,tag_display TEXT NOT NULL)")
            //Create indexes
            database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS tag_index ON tags ('tag','tag_display')")

            database.setTransactionSuccessful()
        } catch (ex: SQLException) {

        } finally {
            database.endTransaction()
        }
    }
}

val MIGRATION_6_7 = object : Migration(6, 7) {

    override fun migrate(database: SupportSQLiteDatabase) {

        database.beginTransaction()
        try {
            //Drop table
            database.execSQL("DROP TABLE img_ratings")

            database.setTransactionSuccessful()
        } catch (ex: SQLException) {

        } finally {
            database.endTransaction()
        }
    }
}
