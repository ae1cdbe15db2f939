/*
 * Reacts to a mode string and an optional icon list by refreshing the categories tab inside the
 * activity's TabsPager. "~USER" refreshes favourites, and "~downloaded" refreshes downloaded
 * content.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.misc.ViewConfig
import com.minotec.net.puzzleplus.selectorScreen.view.TabsPager

class FavsUpdateHandler(private val activity: SelectorActivity) : Function2<String, List<String>?, Unit> {
    override fun invoke(mode: String, icons: List<String>?) {
        when (mode) {
            "~USER" -> {
                // A null list and an empty list both clear the favourites uid. A mode other than
                // these two does nothing.
                if (icons.isNullOrEmpty())
                    activity.findViewById<TabsPager>(R.id.tabs).categoriesTab.updateFavs(null)
                else {
                    val newUid = ViewConfig.uidFromIconUrl(icons.first())
                    activity.findViewById<TabsPager>(R.id.tabs).categoriesTab.updateFavs(newUid)
                }
            }

            "~downloaded" -> {
                activity.findViewById<TabsPager>(R.id.tabs).categoriesTab.updateDownloaded()
            }
        }
    }
}
