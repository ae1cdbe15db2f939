/*
 * Handles taps on the signed-out drawer menu by position. Rows 1 and 2 start Google or Facebook
 * sign-in: they disable both login rows in the shared ListDrawerMenu items, tell the list to
 * redraw, show the tapped row's progress view, then call activity.login. Rows 3 to 5 close the
 * drawer and open feedback, subscription or the rating flow.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.view.fragment.ListDrawerMenu

internal class LoggedOutMenuNoPrivacyClick(
	private val loggedOutMenu: ListDrawerMenu,
	private val activity: SelectorActivity
) : (Int, View) -> Unit {
	override fun invoke(pos: Int, view: View) {
		when(pos) {
			1 -> {
				//google
				loggedOutMenu.items[1] = ListDrawerMenu.ItemData(R.layout.item_selector_menu, false)
				loggedOutMenu.items[2] = ListDrawerMenu.ItemData(R.layout.item_selector_menu, false)
				loggedOutMenu.notifyDataSetChanged()
				// The progress view is looked up on the tapped row's own view.
				view.findViewById<View>(R.id.progress).visibility = View.VISIBLE
				// The google row passes Login.GOOGLE and the facebook row passes Login.FB, matching the
				// authType values read by the logged-in binders.
				activity.login(Login.GOOGLE)
			}
			2 -> {
				//facebook
				loggedOutMenu.items[1] = ListDrawerMenu.ItemData(R.layout.item_selector_menu, false)
				loggedOutMenu.items[2] = ListDrawerMenu.ItemData(R.layout.item_selector_menu, false)
				loggedOutMenu.notifyDataSetChanged()
				view.findViewById<View>(R.id.progress).visibility = View.VISIBLE
				activity.login(Login.FB)
			}
			3 -> {
				//feedback
				activity.findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.START)
				activity.showFeedback()
			}
			4 -> {
				//subscription
				activity.findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.START)
				activity.showSubscription()
			}
			5 -> {
				//rate us
				activity.findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.START)
				activity.rateTheApp()
			}
		}
	}
}
