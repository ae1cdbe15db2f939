package com.minotec.net.puzzleplus.managers.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import org.apache.commons.io.IOUtils
import json.JsonCodec
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream

@Entity(tableName = "saved_puzzles")
data class Save(
    @PrimaryKey(autoGenerate = true)
    var id: Long?,
    val imgId: String,
    val diff: Int,
    val rotate: Boolean,
    var date: Long,
    var completed: Float,
    var progress: ByteArray? = null,
    var timeSpent: Long,
    val packId: String,
    var ownerId: String,
    val type: Int = 0,
    var version: Int = ACTUAL_VERSION
) {
    companion object Companion {
        /**
         * New `Save` objects get this value in `version` unless another one is passed in.
         */
        const val ACTUAL_VERSION = 2

        /**
         * Null bytes give null. Bytes that are not valid gzip throw an `IOException` instead of
         * returning null.
         */
        fun parseProgress(bytes: ByteArray?): ProgressV1? {
            val jc = JsonCodec()
            var unzipped: String? = null
            if (bytes != null) { // Unzip the gzip-compressed progress
                val bais = ByteArrayInputStream(bytes)
                // 32 is only the buffer size used while inflating; it does not change the decoded
                // text.
                val gzipIS = GZIPInputStream(bais, 32)
                val baos = ByteArrayOutputStream()
                IOUtils.copy(gzipIS, baos)
                gzipIS.close()
                unzipped = baos.toString("UTF-8")
            }
            // This logs the whole decoded JSON on every call.
            println("~pr progress_unzipped:$unzipped")
            if (unzipped == null) return null
            // Decode the progress
            return jc.decode(ProgressV1::class.java, unzipped)
        }

        class ProgressV0(val pieces: List<Any>)

        /**
         * Puzzle progress: piece groups on the board and pieces in the tray.
         */
        class ProgressV1(
            val groups: List<PieceGroup>,
            var tray: List<TrayPiece>?
        ) {
            class PieceGroup(val pieces: List<Int>, val x: Float, val y: Float, val orient: Int)

            class TrayPiece(val piece: Int, val orient: Int)
        }
    }
}
