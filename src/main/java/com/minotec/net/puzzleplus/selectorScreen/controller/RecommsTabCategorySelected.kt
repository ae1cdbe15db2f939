/*
 * Reacts to special category ids from the recommendations tab by refreshing the downloaded row,
 * flagging all categories for update or refreshing a user's favourites. Any other id does nothing.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.misc.ViewConfig
import com.minotec.net.puzzleplus.selectorScreen.view.TabsPager

class RecommsTabCategorySelected(private val activity: SelectorActivity) : (String, List<String>?) -> Unit {
    override fun invoke(catId: String, list: List<String>?) {
        when (catId) {
            "~downloaded" -> {
                activity.findViewById<TabsPager>(R.id.tabs).categoriesTab.updateDownloaded()
            }
            "*" -> {
                activity.updateCat = UpdateCat.ALL
            }
            "~USER" -> {
                // A null or empty list passes null to uidFromIconUrl, because a plain let also
                // runs on a null receiver.
                list?.getOrNull(0).let { uid ->
                    activity.findViewById<TabsPager>(R.id.tabs).categoriesTab.updateFavs(ViewConfig.uidFromIconUrl(uid))
                }
            }
        }
    }
}
