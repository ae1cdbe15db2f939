/*
 * Loads a saved game for a chosen SaveHeader through the activity's model. On success it starts
 * the game from the callback of FSAdManager.loadAndShow; on failure it re-enables the tab and
 * shows the error.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import android.widget.Toast

import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.FSAdManager
import com.minotec.net.puzzleplus.managers.db.entities.SaveHeader
import com.minotec.net.puzzleplus.selectorScreen.model.loadGame
import com.minotec.net.puzzleplus.selectorScreen.view.TabsPager

/**
 * Displays puzzle by header
 */
class HeaderSelectedHandler(private val activity: SelectorActivity) : Function1<SaveHeader, Unit> {

    override fun invoke(header: SaveHeader) {
        // The categories tab is disabled while loading to block further picks. Only the failure
        // branch turns it back on; success leaves it disabled.
        activity.findViewById<TabsPager>(R.id.tabs).categoriesTab.setEnabled(false)
        activity.model.loadGame(header, activity) { res ->
            if (res.data != null) {
                FSAdManager.loadAndShow(activity) {
                    // The game starts only inside the loadAndShow callback and is tagged as coming
                    // from the categories history.
                    activity.startGame(
                            res.data!!, SelectorActivity.StartFrom.CATEGORIES_HISTORY
                    )
                }
            } else {
                activity.findViewById<TabsPager>(R.id.tabs).categoriesTab.setEnabled(true)
                // res.errorMsg is shown unchanged in a short toast.
                Toast.makeText(activity, res.errorMsg, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
