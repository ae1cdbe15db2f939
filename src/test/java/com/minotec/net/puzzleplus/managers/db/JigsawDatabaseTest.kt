/*
 * Tests JigsawDatabase through its puzzleDao: writing, finding, listing, counting and deleting
 * saves, and opening a database that is already at schema version 7. Every test body runs through
 * onDbThread. The second test first writes a version 7 file with plain SQLiteDatabase, under the
 * name Factory.create opens, so Room finds version 7 and migrates it before the DAO reads the row
 * that was kept.
 */
package com.minotec.net.puzzleplus.managers.db

import android.database.sqlite.SQLiteDatabase
import com.minotec.net.puzzleplus.managers.db.entities.Save
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class JigsawDatabaseTest {

    private val context = RuntimeEnvironment.getApplication()

    // Room refuses the main thread, which is the test's own thread under Robolectric.
    private fun <T> onDbThread(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /**
     * Every save gets a null id, 36, false, 0.5 completed and 120 spent; the finds and the delete
     * below pass the same 36 and false or 0 to hit these rows.
     */
    private fun save(imgId: String, date: Long, progress: ByteArray?) =
        Save(null, imgId, 36, false, date, 0.5f, progress, 120L, "p1", "gp_1")

    @Test
    fun aSaveIsWrittenReadBackListedNewestFirstAndRemoved() = onDbThread {
        val dao = JigsawDatabase.Factory.create(context).puzzleDao
        // Two saves that differ by imgId, date (1000 and 2000) and progress (three bytes against
        // null).
        dao.insertSave(save("p1/0000", 1000L, byteArrayOf(1, 2, 3)))
        dao.insertSave(save("p1/0001", 2000L, null))

        // The progress blob must come back byte for byte.
        assertArrayEquals(byteArrayOf(1, 2, 3), dao.findSave("p1/0000", 36, false)!!.progress)
        // The save dated 2000 is listed before the one dated 1000: newest first.
        assertEquals(listOf("p1/0001", "p1/0000"), dao.getSaveHeaders(0, 10).map { it.imgId })
        assertEquals(2L, dao.count())

        // After deleting one of the two rows, findSave gives null and count drops from 2 to 1.
        dao.deleteSave(36, 0, "p1/0000")
        assertNull(dao.findSave("p1/0000", 36, false))
        assertEquals(1L, dao.count())
    }

    @Test
    fun aVersion7DatabaseOpensThroughTheMigrationWithItsRowsKept() = onDbThread {
        // The schema that migrations 5 to 7 leave behind, with one saved game of a user image.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("jigsaw_puzzle_database").apply { parentFile!!.mkdirs() }, null).use {
            // user_image is the last column and defaults to 0; the row inserted below sets it to
            // 1.
            it.execSQL("CREATE TABLE saves (id INTEGER PRIMARY KEY,date INTEGER NOT NULL,packId TEXT NOT NULL,rotate INTEGER NOT NULL,imgId TEXT NOT NULL,progress BLOB,diff INTEGER NOT NULL,completed REAL NOT NULL,spent_time INTEGER NOT NULL,ownerId TEXT NOT NULL,version INTEGER NOT NULL, user_image INTEGER NOT NULL DEFAULT 0)")
            it.execSQL("CREATE INDEX IF NOT EXISTS 'saves_index' ON 'saves' ('imgId','ownerId','packId')")
            it.execSQL("CREATE TABLE IF NOT EXISTS tags (id INTEGER PRIMARY KEY,tag TEXT NOT NULL,tag_display TEXT NOT NULL)")
            it.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS tag_index ON tags ('tag','tag_display')")
            it.execSQL("INSERT INTO saves (date,packId,rotate,imgId,diff,completed,spent_time,ownerId,version,user_image) VALUES (5,'my_images',0,'my_images/a',12,0.25,60,'gp_1',2,1)")
            // Setting user_version to 7 is what makes Room treat the file as version 7.
            it.version = 7
        }

        val dao = JigsawDatabase.Factory.create(context).puzzleDao

        // The 12 matches the row's diff value; a missing row would throw at the !!.
        val kept = dao.findSave("my_images/a", 12, false)!!
        // The row's user_image of 1 comes out as type 1, and completed keeps its 0.25.
        assertEquals(1, kept.type)
        assertEquals(0.25f, kept.completed)
    }
}
