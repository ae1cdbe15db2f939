/*
 * Room database at schema version 8, holding the `Save` and `Tag` entities and exposing their
 * DAOs. One instance is created lazily by `getInstance` and then shared. `getInstance` uses
 * double-checked locking on a volatile field. `Factory` builds the database from the application
 * context, named `jigsaw_puzzle_database`, with chained schema migrations.
 */
package com.minotec.net.puzzleplus.managers.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.minotec.net.puzzleplus.managers.db.daos.TagsDao
import com.minotec.net.puzzleplus.managers.db.entities.Save
import com.minotec.net.puzzleplus.managers.db.entities.Tag
import migrations.Migrations
import app.db.tags.SaveRepository

@Database(entities = [Save::class, Tag::class], version = 8)
abstract class JigsawDatabase : RoomDatabase() {
    abstract val puzzleDao: SaveRepository
    abstract val tagsDao: TagsDao

    /**
     * These plain functions return the abstract properties that Room implements.
     */
    fun savesDao() = puzzleDao

    fun tagsDao() = tagsDao

    object Factory {
        fun create(context: Context): JigsawDatabase {
            // Using the application context keeps the long-lived singleton from holding on to an
            // Activity.
            val appContext = context.applicationContext

            return Room.databaseBuilder(
                appContext,
                JigsawDatabase::class.java,
                "jigsaw_puzzle_database"
            )
                .addMigrations(Migrations.migration1To2)
                .addMigrations(Migrations.migration2To3)
                .addMigrations(Migrations.migration3To4)
                .addMigrations(Migrations.migration4To5)
                .addMigrations(Migrations.migration5To6)
                .addMigrations(Migrations.migration6To7)
                .build()
        }
    }

    class Marker

    companion object {
        val lock = Any()

        @Volatile
        var instance: JigsawDatabase? = null

        /** JigsawDatabase(context): the shared database, as getInstance gives it. */
        operator fun invoke(context: Context?) = getInstance(context)

        fun getInstance(context: Context? = null): JigsawDatabase {
            // The check outside the lock is the fast path once the instance exists. The second
            // check inside the lock makes sure only one thread builds the database. `@Volatile`
            // makes the stored instance visible to other threads.
            return instance ?: synchronized(lock) {
                // Without a context a missing instance fails with a NullPointerException.
                // Only returns normally once instance has been set somewhere else.
                instance ?: Factory.create(context!!).also { instance = it }
            }
        }
    }
}
