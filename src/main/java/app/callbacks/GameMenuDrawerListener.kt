/*
 * Drawer listener that ties the game's side menu to the running game. a() fills the current menu
 * page's guideline and header text from level data and elapsed time, c() pauses the game model,
 * d() resumes it only when it is paused and not hidden, and b() does nothing. The listener keeps
 * no state of its own; everything it reads or changes lives on the activity's gameData, model and
 * gameMenu.
 */
package app.callbacks

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity
import kotlin.math.round
import puzzle.support.PuzzleUtils
import app.ui.callbacks.OptionsFragment
import app.ui.callbacks.SettingsFragment

class GameMenuDrawerListener(val activity: GameActivity) : DrawerLayout.DrawerListener {

    override fun a(){
        // Only OptionsFragment and SettingsFragment pages are updated, and both branches run the
        // same steps; any other gameMenu value, including null, matches no branch and nothing
        // happens.
        when (val page = activity.gameMenu) {
            is OptionsFragment -> {
                // The raw completed value is used as the guideline here, while the header below
                // shows it scaled to a whole percentage.
                page.guidelinePercent = activity.gameData.level.completed
                page.updateItem(0)

                val menu = activity.gameMenu as OptionsFragment
                val td: String = activity.resources.getString(R.string.level_details_text)

                // Fills the three placeholders of level_details_text in turn: diff picks the
                // number put in for _pieces_ (diff 2 gives "154", and a diff outside 0 to 12
                // throws), completed 0.456 becomes 45.6 and rounds to "46" for _completed_, and
                // elapsedTime goes through PuzzleUtils.formatHms for _time_.
                menu.headerText = td.replace(
                    "_pieces_",
                    when (activity.gameData.level.diff) {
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
                    }.toString()
                ).replace(
                    "_completed_",
                    round(activity.gameData.level.completed * 100).toInt().toString()
                ).replace(
                    "_time_", PuzzleUtils.formatHms(
                        activity.model.elapsedTime
                    )
                )

                // Item 0 is refreshed a second time, now after headerText has been assigned.
                menu.updateItem(0)
            }
            is SettingsFragment -> {
                page.guidelinePercent = activity.gameData.level.completed
                page.updateItem(0)

                val menu = activity.gameMenu as SettingsFragment
                val td: String = activity.resources.getString(R.string.level_details_text)

                // Same placeholder substitution as in the OptionsFragment branch, with the same
                // exception for an unknown diff.
                menu.headerText = td.replace(
                    "_pieces_",
                    when (activity.gameData.level.diff) {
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
                    }.toString()
                ).replace(
                    "_completed_",
                    round(activity.gameData.level.completed * 100).toInt().toString()
                ).replace(
                    "_time_", PuzzleUtils.formatHms(
                        activity.model.elapsedTime
                    )
                )

                menu.updateItem(0)
            }

        }
    }

    override fun b(drawerView: View){

    }

    override fun c(drawerView: View){
        activity.model.pause()
    }
    override fun d(drawerView: View){
        // A hidden model is left paused here; only a model that is both paused and visible is
        // resumed.
        if (activity.model.paused && !activity.model.hidden) {
            activity.model.resume()
        }
    }
}
