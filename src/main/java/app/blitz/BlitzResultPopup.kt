/*
 * Builds the result dialog shown after a blitz round from the elapsed time and the server's
 * FinishBlitzResponse. The init block inflates the layout and wires taps to three optional
 * callbacks. It then fills in the header, a status line describing the player's standing, and up
 * to three leaderboard rows taken from the first board in the response. All view setup happens
 * once in the constructor, and later changes to the response do not refresh the dialog.
 */
package app.blitz

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.data.AppSettings
import app.ui2.DialogView
import puzzle.support.PuzzleUtils
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.networking.protocol.response.FinishBlitzResponse
import com.minotec.net.puzzleplus.view.AlphaImage
import java.util.Collections
import kotlin.math.roundToInt

class BlitzResultPopup(
    context: Context,
    val time: Float,
    val blitzResponse: FinishBlitzResponse,
) :
    DialogView(context) {

    /**
     * These callbacks are read only when a tap happens, so a caller may assign them after
     * construction. A null callback makes the tap do nothing.
     */
    var onRestart: (() -> Unit)? = null
    var onShare: (() -> Unit)? = null
    var onExit: (() -> Unit)? = null

    init {
        setLayout(R.layout.blitz_result_layout)
        val view = view

        view.findViewById<View>(R.id.blitz_board).visibility = View.INVISIBLE

        // When the response carries an error, the screen is dimmed and no restart handler is
        // attached.
        if (blitzResponse.error != null) {
            view.findViewById<View>(R.id.screen).alpha = .5f
        } else {
            view.findViewById<View>(R.id.screen).setOnClickListener {
                onRestart?.invoke()
            }
        }

        view.findViewById<View>(R.id.footer).setOnClickListener {
            onShare?.invoke()
        }

        view.findViewById<View>(R.id.picker).setOnClickListener {
            onExit?.invoke()
        }

        val textView_header: TextView = view.findViewById(R.id.header_text)

        val rankings = listOf<View>(
            view.findViewById<View>(R.id.ranking_1),
            view.findViewById<View>(R.id.ranking_2),
            view.findViewById<View>(R.id.ranking_3),
        )
        // A missing board list, an empty list or an empty first board hides all rows and shows a
        // fixed failure message.
        if (blitzResponse.boards == null || blitzResponse.boards!!.isEmpty() ||
            blitzResponse.boards!![0].board.isEmpty()
        ) {
            for (ranking in rankings) {
                ranking.visibility = View.INVISIBLE
            }
            textView_header.setText(R.string.blitz_title)
            view.findViewById<TextView>(R.id.blitz_clear)
                .setText("something went wrong")
        } else {
            val myPlace = blitzResponse.boards!![0].my_place
            val total = blitzResponse.boards!![0].total

            val title = context.getString(R.string.blitz_title)
            // Converts seconds to milliseconds for formatting, so 12.5 becomes 12500 before it
            // replaces the _time_ token in the title.
            val timeLong: Long = (1000 * time).toLong()
            val text = title.replace(
                "_time_",
                PuzzleUtils.formatHms(timeLong)
            )
            textView_header.text = text
            val textView = view.findViewById<TextView>(R.id.blitz_clear)
            if (blitzResponse.message == "ok") {
                if (blitzResponse.score_improved) {
                    // The number of players ranked below this one; for example, place 3 of 11
                    // gives 8.
                    val outOfPer = total - myPlace
                    if (outOfPer > 0) {
                        // Scales the players beaten against everyone else. Continuing 3 of 11,
                        // this is round(100 * 8 / 10), which gives 80 and shows "80%". Place 1 of
                        // 11 gives 100 and falls through to the new-high-score text.
                        val topPer = (100 * (outOfPer.toFloat() / (total - 1))).roundToInt()
                        if (topPer < 100) {
                            val s = resources.getString(R.string.playerNumStatTopPercentage).replace(
                                "_percentage_",
                                "$topPer%"
                            )
                            textView.text = s
                        } else {
                            textView.text = resources.getString(R.string.new_high_score)
                        }
                    } else if (total == 1) {
                        textView.text = resources.getString(R.string.new_high_score)
                    } else {
                        // Last place among several players gets no status line.
                        textView.visibility = View.INVISIBLE
                    }
                } else {
                    // A place of -1 hides the status line, and any other place shows the rank
                    // text.
                    if (blitzResponse.boards!![0].my_place != -1) {
                        PuzzleUtils.formatClock(timeLong)
                        val rankText = resources.getString(R.string.blitz_rank)
                        var place = "" + myPlace
                        // English places get an ordinal suffix
                        if (AppSettings.instance.lang == "en") {
                            place = myPlace.toString() + resources.getString(R.string.ordinal_th)
                            // Uses the last digit to pick the suffix, with 11 to 13 as exceptions:
                            // 21 gives "st", 11 and 112 keep "th", and 23 gives "rd".
                            val n = myPlace % 10
                            when {
                                n == 1 && myPlace % 100 != 11 -> {
                                    place = myPlace.toString() + resources.getString(R.string.ordinal_st)
                                }
                                n == 2 && myPlace % 100 != 12 -> {
                                    place = myPlace.toString() + resources.getString(R.string.ordinal_nd)
                                }
                                n == 3 && myPlace % 100 != 13 -> {
                                    place = myPlace.toString() + resources.getString(R.string.ordinal_rd)
                                }
                            }
                        }
                        val position = rankText.replace("_position_", place)
                        textView.text = position
                    } else {
                        textView.visibility = View.INVISIBLE
                    }
                }
            } else {
                textView.setText(R.string.blitz_error)
            }
            // Shows one row per board entry up to the three available rows and hides the rest.
            // This depends only on size, so it may run before the sort.
            for (i in rankings.indices) {
                if (i < blitzResponse.boards!![0].board.size) {
                    rankings[i].visibility = View.VISIBLE
                } else {
                    rankings[i].visibility = View.INVISIBLE
                }
            }
            // Sorts the response's own list in place by ascending place, so the first three rows
            // show the lowest places.
            Collections.sort(blitzResponse.boards!![0].board) { first, second -> first.place.compareTo(second.place) }
            for (i in blitzResponse.boards!![0].board.indices) {
                val entry = blitzResponse.boards!![0].board[i]
                // Entries beyond the third are skipped. Each row view holds children with the same
                // ranking_1_* ids, looked up inside that row.
                if (i < rankings.size) {
                    val item = rankings[i]
                    item.findViewById<TextView>(R.id.ranking_1_index).text = entry.place.toString()
                    item.findViewById<TextView>(R.id.ranking_1_name).text = entry.user_data.name
                    item.findViewById<TextView>(R.id.ranking_1_time).text =
                        PuzzleUtils.formatClock((1000 * entry.time).toLong())
                    val img = item.findViewById<AlphaImage>(R.id.ranking_1_image)
                    img.load(entry.user_data.avatar, 44f)
                    // Places 1 to 3 show crown0 to crown2 respectively, and all other places hide
                    // every crown explicitly.
                    when (entry.place) {
                        1 -> {
                            item.findViewById<ImageView>(R.id.ranking_1_crown0).visibility = View.VISIBLE
                            item.findViewById<ImageView>(R.id.ranking_1_crown1).visibility = View.INVISIBLE
                            item.findViewById<ImageView>(R.id.ranking_1_crown2).visibility = View.INVISIBLE
                        }
                        2 -> {
                            item.findViewById<ImageView>(R.id.ranking_1_crown0).visibility = View.INVISIBLE
                            item.findViewById<ImageView>(R.id.ranking_1_crown1).visibility = View.VISIBLE
                            item.findViewById<ImageView>(R.id.ranking_1_crown2).visibility = View.INVISIBLE
                        }
                        3 -> {
                            item.findViewById<ImageView>(R.id.ranking_1_crown0).visibility = View.INVISIBLE
                            item.findViewById<ImageView>(R.id.ranking_1_crown1).visibility = View.INVISIBLE
                            item.findViewById<ImageView>(R.id.ranking_1_crown2).visibility = View.VISIBLE
                        }
                        else -> {
                            item.findViewById<ImageView>(R.id.ranking_1_crown0).visibility = View.INVISIBLE
                            item.findViewById<ImageView>(R.id.ranking_1_crown1).visibility = View.INVISIBLE
                            item.findViewById<ImageView>(R.id.ranking_1_crown2).visibility = View.INVISIBLE
                        }
                    }
                }
            }
        }
    }
}
