/*
 * Builds the shuffled piece tray for a new puzzle, works out how many of the session's hints one
 * board size gets, and formats play times. buildTray turns a diff into a piece count, shuffles the
 * piece ids, and then uses the board grid from DownloadModels to sort each id into border or inner
 * pieces. hintCount walks the board sizes from smallest to largest and takes each size's piece
 * count off SessionManager.session.hints until it reaches the requested board.
 */
package puzzle.support

import com.minotec.net.puzzleplus.managers.DownloadModels
import com.minotec.net.puzzleplus.managers.SessionManager
import com.minotec.net.puzzleplus.managers.db.entities.Save
import kotlin.random.Random

object PuzzleUtils {
    // Border pieces come first in the tray, inner pieces after them.
    fun buildTray(diff:Int, rotation:Boolean, random:Random?): ArrayList<Save.Companion.ProgressV1.TrayPiece> {
        // Piece count for each diff; diff 11 is the smallest at 20, and an unknown diff throws.
        val size = when(diff) {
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
        val rnList: ArrayList<Int> = ArrayList(size)
        for (rid in 0 until size)
            rnList.add(rid)
        // With a Random given, this Fisher–Yates loop gives the same order for the same seed;
        // without one, shuffle() uses the default source.
        if (random != null) {
            for (i in rnList.lastIndex downTo 1) {
                val j = random.nextInt(i + 1)
                // The also-idiom swaps: the old rnList[i] is read first, rnList[i] takes
                // rnList[j], and the old value then lands in rnList[j].
                rnList[j] = rnList[i].also { rnList[i] = rnList[j] }
            }
        } else
            rnList.shuffle()
        val border: ArrayList<Save.Companion.ProgressV1.TrayPiece> = ArrayList()
        val inner: ArrayList<Save.Companion.ProgressV1.TrayPiece> = ArrayList()
        val gbs = DownloadModels.GameData.boardSizes.sizeFor(diff)
        for (rid in rnList) {
            // Ids are read row by row: with 7 columns, id 15 gives x = 1 and y = 2.
            val x = rid % gbs.x
            val y = rid / gbs.x
            val rotate: Int = if (rotation)
                Random.nextInt(4)
            else
                0
            // A piece sits on the border if it is in the first or last column or in the first or
            // last row.
            if (x == 0 || y == 0 || x == gbs.x - 1 || y == gbs.y - 1)
                border.add(Save.Companion.ProgressV1.TrayPiece(rid, rotate))
            else
                inner.add(Save.Companion.ProgressV1.TrayPiece(rid, rotate))
        }
        // Each group keeps its shuffled order, so only the border-before-inner split is fixed.
        val result: ArrayList<Save.Companion.ProgressV1.TrayPiece> = ArrayList()
        result.addAll(border)
        result.addAll(inner)
        return result
    }

    // Hints left for this difficulty after every smaller board has taken its piece count,
    // capped at the piece count of this board.
    fun hintCount(diff: Int): Int {
        val hints_off:Int
        when (diff) {
            0 -> {
                hints_off = 42
            }
            1 -> {
                hints_off = 80
            }
            2 -> {
                hints_off = 154
            }
            3 -> {
                hints_off = 238
            }
            4 -> {
                hints_off = 252
            }
            5 -> {
                hints_off = 374
            }
            6 -> {
                hints_off = 520
            }
            7 -> {
                hints_off = 572
            }
            8 -> {
                hints_off = 690
            }
            9 -> {
                hints_off = 832
            }
            10 -> {
                hints_off = 1110
            }
            11 -> {
                hints_off = 20
            }
            12 -> {
                hints_off = 1400
            }
            else -> throw Exception("Unknown diff")
        }
        // Example: with 100 hints and diff 1 (80), rem goes 80 after 20 and 38 after 42; at 80,
        // diff_ = 38, which is within 80, so 38 is returned.
        var rem = SessionManager.session.hints
        val sizes = listOf(20, 42, 80, 154, 238, 252, 374, 520, 572, 690, 832, 1110, 1400)
        var diff_ = 0
        for (size in sizes) {
            val iDiff = when (size) {
                20 -> 11
                42 -> 0
                80 -> 1
                154 -> 2
                238 -> 3
                252 -> 4
                374 -> 5
                520 -> 6
                572 -> 7
                690 -> 8
                832 -> 9
                1110 -> 10
                1400 -> 12
                else -> throw Exception("No diff")
            }
            rem -= size
            if(iDiff == diff) {
                // Adds size back, giving the hints that were left before this board took its
                // share.
                diff_ = rem + size
                break
            }
            // A negative remainder means the hints ran out on a smaller board, so nothing is left
            // for this one.
            if(rem < 0)
                return 0
        }
        // With 1000 hints and diff 11, diff_ is 1000, so the 20 cap is returned.
        if (diff_<=0)
            return 0
        else if (diff_<=hints_off)
            return diff_
        else
            return hints_off
    }

    // Formats milliseconds as hh:mm:ss, prefixed with the day count when it is not zero.
    fun formatTime(ms: Long): String {
        // Example: 90061000 ms gives days 1, hour 1, min 1, sec 1, which formats as "1:01:01:01".
        val sec = ms / 1000 % 60
        val min = ms / 60000 % 60
        val hour = ms / 3600000 % 24
        val days = ms / 86400000
        val sSec = if (sec < 10) "0$sec" else sec.toString()
        val sMin = if (min < 10) "0$min" else min.toString()
        val sHour = if (hour < 10) "0$hour" else hour.toString()
        return if (days == 0L) "$sHour:$sMin:$sSec" else "$days:$sHour:$sMin:$sSec"
    }

    // Formats milliseconds with a millisecond part, leaving out zero days and hours.
    fun formatTimeMs(ms: Long): String {
        val sec = ms / 1000 % 60
        val min = ms / 60000 % 60
        val hour = ms / 3600000 % 24
        val days = ms / 86400000
        val milli = ms % 1000
        val sSec = if (sec < 10) "0$sec" else "$sec"
        val sMin = if (min < 10) "0$min" else "$min"
        val sHour = if (hour < 10) "0$hour" else "$hour"
        // Pads to three digits: 5 becomes "005" and 45 becomes "045".
        val sMilli = if (milli < 10) "00$milli" else if (milli < 100) "0$milli" else "$milli"
        return if (days == 0L) {
            if (hour == 0L) {
                // 65123 ms gives "01:05.123", while 5123 ms gives "00:05.123", because minutes
                // always stay in the output.
                if (min == 0L) "00:$sSec.$sMilli" else "$sMin:$sSec.$sMilli"
            } else "$sHour:$sMin:$sSec.$sMilli"
        } else "$days:$sHour:$sMin:$sSec.$sMilli"
    }
}
