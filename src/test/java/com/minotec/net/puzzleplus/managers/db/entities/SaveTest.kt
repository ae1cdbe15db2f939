/*
 * Checks Save.parseProgress, which reads a save's progress bytes as gzip-compressed JSON of
 * ProgressV1. The gzip helper produces that form with Gson and GZIPOutputStream, and the first
 * test reads the groups and the tray back from it. Null bytes give null, and bytes without gzip
 * framing throw IOException.
 */
package com.minotec.net.puzzleplus.managers.db.entities

import com.google.gson.Gson
import com.minotec.net.puzzleplus.managers.db.entities.Save.Companion.ProgressV1
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPOutputStream

class SaveTest {

    private fun gzip(text: String): ByteArray {
        val out = ByteArrayOutputStream()
        // use closes the gzip stream, which writes its trailer; reading out before the close would
        // give a truncated stream.
        GZIPOutputStream(out).use { it.write(text.toByteArray()) }
        return out.toByteArray()
    }

    @Test
    fun savedProgressSurvivesTheEncodingRoundTrip() {
        val progress = ProgressV1(
            listOf(ProgressV1.PieceGroup(listOf(3, 4, 9), 12.5f, -3f, 2)),
            listOf(ProgressV1.TrayPiece(7, 1), ProgressV1.TrayPiece(0, 3))
        )
        val save = Save(null, "img1", 36, true, 0L, 0.25f, gzip(Gson().toJson(progress)), 10L, "pack1", "gp_1")

        val back = Save.parseProgress(save.progress)!!

        assertEquals(listOf(3, 4, 9), back.groups[0].pieces)
        assertEquals(12.5f, back.groups[0].x)
        assertEquals(2, back.groups[0].orient)
        // Each tray entry is compared as a piece and orientation pair, with order kept: (7, 1) and
        // then (0, 3).
        assertEquals(listOf(7 to 1, 0 to 3), back.tray!!.map { it.piece to it.orient })
    }

    @Test
    fun noProgressGivesNullAndBytesThatAreNotGzipThrow() {
        assertNull(Save.parseProgress(null))
        // "{}" is plain JSON with no gzip header, so it must fail as an IOException and not come
        // back as empty progress.
        assertThrows(IOException::class.java) { Save.parseProgress("{}".toByteArray()) }
    }
}
