/*
 * Formats elapsed milliseconds as clock strings and builds a shuffled tray order of puzzle pieces
 * for a difficulty, with edge pieces ahead of interior ones. The piece count for each difficulty
 * and GameData's field size together decide which piece index counts as an edge.
 */
package com.minotec.net.puzzleplus.misc

import android.graphics.Point
import com.minotec.net.puzzleplus.managers.GameDataLoader.GameData
import com.minotec.net.puzzleplus.managers.db.entities.Save.Companion.ProgressV1
import kotlin.random.Random

object Utils {
    /**
     * Splits millis into days, hours, minutes and seconds, padding each to two digits; days appear
     * only when nonzero, so 90061000 gives 1:01:01:01.
     */
    fun gameTimeStr(millis: Long): String {
        val sec = (millis / (1000) % 60)
        val min = (millis / (1000 * 60) % 60)
        val hrs = (millis / (1000 * 60 * 60) % 24)
        val d = millis / (1000 * 60 * 60 * 24)
        val secStr = if (sec < 10) "0$sec" else "$sec"
        val minStr = if (min < 10) "0$min" else "$min"
        val hrsStr = if (hrs < 10) "0$hrs" else "$hrs"
        return if (d == 0L) "$hrsStr:$minStr:$secStr" else "$d:$hrsStr:$minStr:$secStr"
    }

    /**
     * Adds a three-digit millisecond part and drops leading zero units: 61005 gives 01:01.005, and
     * 5005 gives 00:05.005.
     */
    fun getBlitzTimeStr(millis: Long): String {
        val sec = (millis / 1000 % 60)
        val min = (millis / (1000 * 60) % 60)
        val hrs = (millis / (1000 * 60 * 60) % 24)
        val d = millis / (1000 * 60 * 60 * 24)
        val ms = (millis % 1000)
        val secStr = if (sec < 10) "0$sec" else "$sec"
        val minStr = if (min < 10) "0$min" else "$min"
        val hrsStr = if (hrs < 10) "0$hrs" else "$hrs"
        val msStr = if (ms < 10) {
            "00$ms"
        } else if (ms < 100) {
            "0$ms"
        } else {
            "$ms"
        }

        return if (d == 0L) {
            if (hrs == 0L) {
                if (min == 0L) "00:$secStr.$msStr" else "$minStr:$secStr.$msStr"
            } else "$hrsStr:$minStr:$secStr.$msStr"
        } else {
            "$d:$hrsStr:$minStr:$secStr.$msStr"
        }
    }

    fun getShuffle(diff: Int, rotate: Boolean, random: Random?): List<ProgressV1.TrayPiece> {
        // Total pieces for each difficulty; any other value throws.
        val maxParts: Int = when (diff) {
            0 -> 42
            1 -> 80
            2 -> 154
            3 -> 238
            4 -> 252
            5 -> 374
            6 -> 520
            7 -> 572
            8 -> 690
            9 -> 832
            10 -> 1110
            11 -> 20
            12 -> 1400
            else -> throw Exception("Unknown diff")
        }
        val numList = List(maxParts) { index -> index }
        // A supplied Random makes the order repeatable, though the rotations below still use the
        // default generator.
        val shuffled = if (random != null) {
            numList.shuffled(random)
        } else numList.shuffled()
        val fieldSize: Point = GameData.fieldSizeByDiff(diff)
        // Edge pieces go first, interior pieces after them
        val result1 = ArrayList<ProgressV1.TrayPiece>()
        val result2 = ArrayList<ProgressV1.TrayPiece>()
        for (num in shuffled) {
            // Pieces are numbered row by row: with a field width of 6, piece 13 is at x 1, y 2.
            val x = num % fieldSize.x
            val y = num / fieldSize.x
            val rot = if (rotate) Random.nextInt(4) else 0
            // Any piece in the first or last row or column counts as an edge.
            if (x == 0 || y == 0 || x == fieldSize.x - 1 || y == fieldSize.y - 1) {
                result1.add(
                    ProgressV1.TrayPiece(num, rot)
                )
            } else {
                result2.add(
                    ProgressV1.TrayPiece(num, rot)
                )
            }
        }
        val result = ArrayList<ProgressV1.TrayPiece>()
        result.addAll(result1)
        result.addAll(result2)
        return result
    }
}
