/*
 * Dispatches clicks on the logged-out drawer menu by option id. The two login options keep the
 * drawer open. They rebuild the items at positions 1 and 2 with the menu item layout and a false
 * flag, refresh the list, show the clicked row's progress view and then call the activity's login.
 * The other options close the start-side drawer before opening feedback, subscription or rating,
 * or before starting a privacy update that reports to LoggedOutMenuPrivacyCallback.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.view.fragment.ListDrawerMenu

class LoggedOutMenuClick(private val loggedOutMenu: ListDrawerMenu, private val activity: SelectorActivity) : (Int, View) -> Unit {

    override fun invoke(option: Int, view: View) {
        when (option) {
            LoggedOutMenuClick.GOOGLE_LOGIN -> {
                // Positions 1 and 2 are written by index, so the items list must already hold at
                // least three entries or the write throws.
                loggedOutMenu.items[1] = ListDrawerMenu.ItemData(R.layout.item_selector_menu, false)
                loggedOutMenu.items[2] = ListDrawerMenu.ItemData(R.layout.item_selector_menu, false)
                loggedOutMenu.notifyDataSetChanged()
                view.findViewById<View>(R.id.progress).visibility = View.VISIBLE
                // Google login passes Login.GOOGLE to activity.login, while the Facebook login below
                // passes Login.FB; the codes do not match the option ids.
                activity.login(Login.GOOGLE)
            }
            LoggedOutMenuClick.FACEBOOK_LOGIN -> {
                loggedOutMenu.items[1] = ListDrawerMenu.ItemData(R.layout.item_selector_menu, false)
                loggedOutMenu.items[2] = ListDrawerMenu.ItemData(R.layout.item_selector_menu, false)
                loggedOutMenu.notifyDataSetChanged()
                // The lookup runs on the clicked row's view, so that row's layout must contain a
                // progress view or setting visibility fails.
                view.findViewById<View>(R.id.progress).visibility = View.VISIBLE
                activity.login(Login.FB)
            }
            LoggedOutMenuClick.FEEDBACK -> {
                activity.findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.START)
                activity.showFeedback()
            }
            LoggedOutMenuClick.SUBSCRIPTION -> {
                activity.findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.START)
                activity.showSubscription()
            }
            LoggedOutMenuClick.PRIVACY -> {
                activity.findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.START)
                activity.model.updatePrivacy(activity, LoggedOutMenuPrivacyCallback(activity))
            }
            LoggedOutMenuClick.RATE_APP -> {
                activity.findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.START)
                activity.rateTheApp()
            }
        }
    }

    companion object {
        const val GOOGLE_LOGIN = 1
        const val FACEBOOK_LOGIN = 2
        const val FEEDBACK = 3
        const val SUBSCRIPTION = 4
        const val PRIVACY = 5
        const val RATE_APP = 6
        /**
         * Privacy result code, kept apart from the option ids even though it equals GOOGLE_LOGIN's
         * value of 1.
         */
        const val ALLOW_ADS_CHANGED = 1
    }
}
