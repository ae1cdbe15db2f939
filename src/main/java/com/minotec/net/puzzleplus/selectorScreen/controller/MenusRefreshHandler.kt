/*
 * Refreshes both list fragments of the selector drawer menu, then opens the drawer from the start
 * edge, so the lists already hold current data when it slides in.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.view.TwoFragmentDrawerMenu
import com.minotec.net.puzzleplus.view.fragment.ListDrawerMenu

/**
 * Open drawer with new list data
 */
class MenusRefreshHandler(private val activity: SelectorActivity) : Function0<Unit> {

    override fun invoke() {
        ((activity.findViewById<TwoFragmentDrawerMenu>(R.id.selector_menu))
                .tab1 as ListDrawerMenu).notifyDataSetChanged()
        ((activity.findViewById<TwoFragmentDrawerMenu>(R.id.selector_menu))
                .tab2 as ListDrawerMenu).notifyDataSetChanged()
        activity.findViewById<DrawerLayout>(R.id.drawer).openDrawer(GravityCompat.START)
    }
}
