/*
 * Dispatches clicks on the logged-in drawer menu to the selector activity by option id. Every
 * option except logout first closes the start-side drawer. It then opens subscription, feedback or
 * rating, or starts a privacy update whose result goes to LoggedInMenuPrivacyCallback.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.minotec.net.puzzleplus.R

class LoggedInMenuClick(private val activity: SelectorActivity) : (Int, View) -> Unit {

    override fun invoke(option: Int, view: View) {
        when (option) {
            LoggedInMenuClick.SUBSCRIPTION -> {
                activity.findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.START)
                activity.showSubscription()
            }
            LoggedInMenuClick.PRIVACY -> {
                activity.findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.START)
                activity.model.updatePrivacy(activity, LoggedInMenuPrivacyCallback(activity))
            }
            LoggedInMenuClick.FEEDBACK -> {
                activity.findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.START)
                activity.showFeedback()
            }
            LoggedInMenuClick.RATE_APP -> {
                activity.findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.START)
                activity.rateTheApp()
            }
            // Logout does not close the drawer here, and an id outside 1 to 5 matches no branch
            // and is ignored.
            LoggedInMenuClick.LOGOUT -> activity.logout()
        }
    }

    companion object {
        const val SUBSCRIPTION = 1
        const val PRIVACY = 2
        const val FEEDBACK = 3
        const val RATE_APP = 4
        const val LOGOUT = 5
        /**
         * Result code checked by LoggedInMenuPrivacyCallback, not a menu option, though it shares
         * the value 1 with SUBSCRIPTION.
         */
        const val ALLOW_ADS_CHANGED = 1
    }
}
