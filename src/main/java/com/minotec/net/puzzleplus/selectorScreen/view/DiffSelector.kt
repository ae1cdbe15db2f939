/*
 * Shows a horizontally scrolling row of difficulty buttons and turns each button's list position
 * into a difficulty index through toDiffIndex. setProgress fills each button's LevelProgress bar
 * from the matching save header. Assigning onDiffClicked writes each button's level count and
 * wires its click to report that difficulty index. Both look buttons up by the ids in buttonIds,
 * so the order of that list decides which difficulty each button stands for.
 */
package com.minotec.net.puzzleplus.selectorScreen.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.TextView
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.db.entities.SaveHeader

class DiffSelector(context: Context, attrs: AttributeSet) : HorizontalScrollView(context, attrs) {

    /**
     * Order matters: position i is passed as i + 1 to toDiffIndex, so the first entry maps to
     * difficulty 11, the second to 0 and the third to 1.
     */
    private val buttonIds = listOf(
        R.id.easyBtn,
        R.id.normalBtn,
        R.id.hardBtn,
        R.id.veteranBtn,
        R.id.elite1Btn,
        R.id.elite2Btn,
        R.id.royaleBtn,
        R.id.tacticBtn,
        R.id.defiantBtn,
        R.id.classicEasy,
        R.id.classicNormal,
        R.id.classicHard,
        R.id.classicRoyale
    )

    fun setProgress(saves: List<SaveHeader>) {
        // For each button, the first save whose diff equals the button's difficulty index sets the
        // bar to its completed value; with no match the bar gets -1, which LevelProgress draws as
        // an empty bar.
        buttonIds.forEachIndexed { index, id ->
            saves.find { toDiffIndex(index + 1) == it.diff}?.let {
                findViewById<View>(id)?.findViewById<LevelProgress>(R.id.progressBar)?.setProgress(it.completed, true)
            } ?: run {
                findViewById<View>(id)?.findViewById<LevelProgress>(R.id.progressBar)?.setProgress(-1f, true)
            }
        }
    }

    /**
     * Called with the difficulty index [0, 12] when the user selects a difficulty
     */
    var onDiffClicked: ((Int) -> Unit)? = null
        set(value) {
            // Every assignment, null included, rewrites all level counts and reinstalls the click
            // listeners; the listeners read onDiffClicked at tap time, so a later null makes taps
            // do nothing.
            field = value
            buttonIds.forEachIndexed { index, id ->
                val btnLayout = findViewById<View>(id)
                val levelsNumber = btnLayout?.findViewById<TextView>(R.id.levelsNumber)
                val diffIndex = toDiffIndex(index + 1)
                levelsNumber?.let {
                    // number of levels in each difficulty
                    it.text = when(diffIndex) {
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
                        else -> {
                            // Not reached from this loop, since toDiffIndex only returns values
                            // from 0 to 12.
                            throw Exception("Unknown diff")
                        }
                    }.toString()
                }
                btnLayout?.findViewById<View>(R.id.levelBtn)?.setOnClickListener {
                    onDiffClicked?.invoke(diffIndex)
                }
            }
        }

    companion object {
        const val DEFAULT_INDEX = 0

        /** Maps a 1-based button position to its difficulty index. */
        fun toDiffIndex(metDifficulty: Int) : Int {
            // Example: position 3 matches no case and falls to else, giving 1; position 1 gives 11
            // and position 13 gives 12. Any other input, such as 0 or 14, also yields 1.
            return when(metDifficulty) {
                0x2 -> 0
                0x4 -> 2
                0x5 -> 3
                0x6 -> 4
                0x7 -> 5
                0x8 -> 6
                0x9 -> 7
                0xa -> 8
                0xb -> 9
                0xc -> 10
                0x1 -> 11
                0xd -> 12
                else -> 1
            }
        }
    }
}
