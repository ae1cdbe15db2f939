/*
 * Builds the pop-up shown when a blitz round ends, from the finish response and the elapsed time
 * in seconds. All setup runs in the constructor. It wires the replay, share and exit buttons to
 * the onRestart, onShare and onExit callbacks, sets a title that includes the formatted time, and
 * picks a status line from message, score_improved and the first board's place and total. It then
 * fills up to three leaderboard rows from the first board after sorting it by place. The callbacks
 * are read only when a button is tapped, so callers can assign them after construction, and a tap
 * while one is still null does nothing.
 */
package com.minotec.net.puzzleplus.gameScreen.view.popup

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.networking.protocol.response.FinishBlitzResponse
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzBoardResponse
import com.minotec.net.puzzleplus.misc.Utils
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData
import com.minotec.net.puzzleplus.view.AlphaImage
import com.minotec.net.puzzleplus.view.Popup
import java.util.Collections
import kotlin.math.roundToInt

/**
 * time is in seconds; it is multiplied by 1000 to get the milliseconds passed to the time
 * formatters.
 */
class BlitzOverPopup(context: Context, val time: Float, val blitzResponse: FinishBlitzResponse) : Popup(context) {
    var onExit:(()->Unit)? = null
    var onRestart:(()->Unit)? = null
    var onShare:(()->Unit)? = null

    init {
        setLayout(R.layout.popup_gameover_blitz)
        val root = getView()

        root.findViewById<View>(R.id.preloader).visibility = View.INVISIBLE

        // When the response carries an error, the replay button is only dimmed and gets no click
        // listener, so a restart is impossible from this pop-up.
        if (blitzResponse.error != null) {
            root.findViewById<View>(R.id.replay_btn).alpha = 0.5f
        } else {
            // The tap shows the preloader and makes replay and exit unclickable before calling
            // onRestart, so a second restart or an exit cannot fire while the restart runs; the
            // pop-up then dismisses itself.
            root.findViewById<View>(R.id.replay_btn).setOnClickListener {
                root.findViewById<View>(R.id.preloader).visibility = View.VISIBLE
                root.findViewById<View>(R.id.replay_btn).isClickable = false
                root.findViewById<View>(R.id.exit_btn).isClickable = false
                onRestart?.invoke()
                dismiss()
            }
        }

        root.findViewById<View>(R.id.blitz_share_btn).setOnClickListener {
            onShare?.invoke()
        }

        root.findViewById<View>(R.id.exit_btn).setOnClickListener {
            onExit?.invoke()
        }

        val title = root.findViewById<TextView>(R.id.title_tv)
        val ranks = ArrayList<View>()
        ranks.add(root.findViewById(R.id.rank1))
        ranks.add(root.findViewById(R.id.rank2))
        ranks.add(root.findViewById(R.id.rank3))

        val boards = blitzResponse.boards

        // With no boards, or an empty first board, every rank row is hidden and the title keeps
        // its raw string without the time inserted.
        if (boards == null || boards.isEmpty() || boards[0].board.isEmpty()) {
            ranks.forEach {
                it.visibility = View.INVISIBLE
            }

            title.setText(R.string.blitz_completed)
            findViewById<TextView>(R.id.better_than_tv).setText("something went wrong")
        } else {
            val totalPlace = boards[0].total
            val place = boards[0].my_place

            // For example, a time of 12.5 seconds becomes 12500 ms before formatting, and the
            // result replaces the _time_ token.
            title.text = context.getString(R.string.blitz_completed).replace("_time_", Utils.gameTimeStr((time * 1000f).toLong()), false)

            val betterThan = root.findViewById<TextView>(R.id.better_than_tv)

            if (blitzResponse.message == "ok") {
                if (blitzResponse.score_improved) {
                    // result is how many players finished below this player, assuming places count
                    // from 1.
                    val result = totalPlace - place

                    if (result > 0) {
                        // the player is not counted among those beaten
                        val percent = ((result.toFloat() / (totalPlace - 1).toFloat()) * 100).roundToInt()
                        if (percent < 100) {
                            var btText = resources.getString(R.string.blitz_better_than)
                            btText = btText.replace("_percentage_", "$percent%", false)
                            betterThan.text = btText
                        } else {
                            betterThan.text = resources.getString(R.string.blitz_better_than_all)
                        }
                    } else {
                        // result is zero or less when the player is in last place. Only a sole
                        // player, with a total of 1, gets the better-than-all text; otherwise the
                        // line is hidden.
                        if (totalPlace == 1) {
                            betterThan.text = resources.getString(R.string.blitz_better_than_all)
                        } else {
                            betterThan.visibility = View.INVISIBLE
                        }
                    }
                } else {
                    // A my_place of -1 means the board has no place for this player, so the line
                    // is hidden instead of showing a position.
                    if (boards[0].my_place != -1) {
                        Utils.getBlitzTimeStr((time * 1000f).toLong())
                        var btText = resources.getString(R.string.blitz_no_improve)
                        // Only the en locale gets ordinal suffixes. place2 defaults to the nth
                        // suffix, and the when below overrides it for last digits 1, 2 and 3,
                        // except for 11, 12 and 13, which keep nth.
                        if (AppData.instance.locale == "en") {

                            // English ordinal suffix for the position
                            var place2 = "" + place
                            place2 = place2 + resources.getString(R.string.nth)
                            // For example, 22 has last digit 2 and is neither 2 nor 12, so it gets
                            // the second suffix; 111 has last digit 1 and gets the first suffix; 5
                            // matches no branch and keeps nth.
                            when(place%10) {
                                1 -> {
                                    place2 = when(place) {
                                        1 -> {
                                            "" + 1 + resources.getString(R.string.first)
                                        }
                                        11 -> {
                                            "" + 11 + resources.getString(R.string.nth)
                                        }
                                        else ->  {
                                            "" + place + resources.getString(R.string.first)
                                        }
                                    }
                                }
                                2 -> {
                                    place2 = when(place) {
                                        2 -> {
                                            "" + 2 + resources.getString(R.string.second)
                                        }
                                        12 -> {
                                            "" + 12 + resources.getString(R.string.nth)
                                        }
                                        else ->  {
                                            "" + place + resources.getString(R.string.second)
                                        }
                                    }
                                }
                                3 -> {
                                    place2 = when(place) {
                                        3 -> {
                                            "" + 3 + resources.getString(R.string.third)
                                        }
                                        13 -> {
                                            "" + 13 + resources.getString(R.string.nth)
                                        }
                                        else ->  {
                                            "" + place + resources.getString(R.string.third)
                                        }
                                    }
                                }
                            }
                            btText = btText.replace("_position_", place2, false)
                        } else {
                            // Other locales receive the bare number in place of the _position_
                            // token.
                            btText = btText.replace("_position_", "" + place, false)
                        }
                        betterThan.text = btText
                    } else {
                        betterThan.visibility = View.INVISIBLE
                    }
                }
            } else {
                // Any message other than ok shows the already-finished text, whether or not the
                // score improved.
                betterThan.setText(R.string.blitz_already_finished)
            }

            // A row is shown only if the board has an entry for it, so a board with two entries
            // leaves the third row hidden.
            run {
                var i = 0
                while (i < ranks.size) {
                    if (i < boards[0].board.size) {
                        ranks[i].visibility = View.VISIBLE
                    } else {
                        ranks[i].visibility = View.INVISIBLE
                    }
                    i++
                }
            }

            // Sorts the response's own list in ascending order of place, so the first three rows
            // show the lowest places whatever order the server sent.
            Collections.sort(boards[0].board, object : java.util.Comparator<GetBlitzBoardResponse.BoardItem> {
                override fun compare(o1: GetBlitzBoardResponse.BoardItem, o2: GetBlitzBoardResponse.BoardItem): Int {
                    return if (o1.place > o2.place) 1 else if (o1.place < o2.place) -1 else 0
                }
            })

            // Entries past the third are skipped. Each entry's time is in seconds and is converted
            // to milliseconds before formatting.
            for (i in 0 until boards[0].board.size) {
                val board = boards[0].board[i]
                if (i < ranks.size) {
                    val rank = ranks[i]

                    rank.findViewById<TextView>(R.id.position_tv).text = "${board.place}"
                    rank.findViewById<TextView>(R.id.name_tv).text = board.user_data.name
                    rank.findViewById<TextView>(R.id.time_tv).text = Utils.getBlitzTimeStr((board.time * 1000f).toLong())

                    val holder = rank.findViewById<AlphaImage>(R.id.holder)
                    holder.load(board.user_data.avatar, 44.0f)

                    // Each branch sets all three medal backgrounds, so a row shows at most one:
                    // the background matching a place from 1 to 3, and none for any other place.
                    when (board.place) {
                        1 -> {
                            rank.findViewById<ImageView>(R.id.bg1).visibility = View.VISIBLE
                            rank.findViewById<ImageView>(R.id.bg2).visibility = View.INVISIBLE
                            rank.findViewById<ImageView>(R.id.bg3).visibility = View.INVISIBLE
                        }
                        2 -> {
                            rank.findViewById<ImageView>(R.id.bg1).visibility = View.INVISIBLE
                            rank.findViewById<ImageView>(R.id.bg2).visibility = View.VISIBLE
                            rank.findViewById<ImageView>(R.id.bg3).visibility = View.INVISIBLE
                        }
                        3 -> {
                            rank.findViewById<ImageView>(R.id.bg1).visibility = View.INVISIBLE
                            rank.findViewById<ImageView>(R.id.bg2).visibility = View.INVISIBLE
                            rank.findViewById<ImageView>(R.id.bg3).visibility = View.VISIBLE
                        }
                        else -> {
                            rank.findViewById<ImageView>(R.id.bg1).visibility = View.INVISIBLE
                            rank.findViewById<ImageView>(R.id.bg2).visibility = View.INVISIBLE
                            rank.findViewById<ImageView>(R.id.bg3).visibility = View.INVISIBLE
                        }
                    }
                }
            }
        }
    }
}
