package com.minotec.net.puzzleplus.selectorScreen.controller

import androidx.activity.result.ActivityResultCallback
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.tabs.HistoryFragment
import com.minotec.net.puzzleplus.selectorScreen.view.TabsPager

/**
 * Takes the game screen's result back. The home tab, left disabled while the game loaded, takes
 * clicks again; a played pack image refreshes the history and recommendations rows, an own image
 * the history only (at once on the home tab, else when it shows again); an open history tab
 * reloads.
 */
class GameResultCallback(private val activity: SelectorActivity) : ActivityResultCallback<GameActivity.GameResult?> {
    override fun onActivityResult(result: GameActivity.GameResult?) {
        val tabs = activity.findViewById<TabsPager>(R.id.tabs)
        // Re-enabled before the null check, so a cancelled game with no result still leaves the
        // home tab usable.
        tabs.categoriesTab.setEnabled(true)
        result ?: return
        // Keyed on the id text: any id containing "my_images" counts as an own image, and every
        // other id counts as a pack image.
        activity.updateCat = if (result.imgId.indexOf("my_images") == -1) UpdateCat.RECOMMENDATIONS else UpdateCat.HISTORY
        when (tabs.currentTab) {
            TabsPager.Tab.CATEGORIES -> CategoriesTabRefreshAction(activity).invoke()
            // Other tabs do nothing now; updateCat stays set until the home tab shows again.
            TabsPager.Tab.HISTORY -> (tabs.secondTab as? HistoryFragment)?.reload()
            else -> {}
        }
    }
}
