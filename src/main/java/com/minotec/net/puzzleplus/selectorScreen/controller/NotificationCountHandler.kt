/*
 * Refreshes the categories tab's notification button whenever a count arrives, though the count
 * value itself is never passed on.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.selectorScreen.view.TabsPager

/**
 * Updates notification button on the categories tab
 */
class NotificationCountHandler(private val activity: SelectorActivity) : Function1<Long, Unit> {

    override fun invoke(count: Long) {
        activity.findViewById<TabsPager>(R.id.tabs).categoriesTab.updateNotificationButton()
    }
}
