/*
 * Handles taps on the signed-in drawer menu without a privacy row, by position. Rows 1 to 3 close
 * the drawer at its start edge and then open subscription, feedback or the rating flow. Row 4 logs
 * out, and row 0 or any other position does nothing.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.minotec.net.puzzleplus.R

internal class LoggedInMenuNoPrivacyClick(
	private val activity: SelectorActivity
) : (Int, View) -> Unit {
	override fun invoke(pos: Int, view: View) {
		when(pos) {
			1 -> {
				//subscription
				activity.findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.START)
				activity.showSubscription()
			}
			2 -> {
				//feedback
				activity.findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.START)
				activity.showFeedback()
			}
			3 -> {
				//rate us
				activity.findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.START)
				activity.rateTheApp()
			}
			// Unlike the other rows, logout does not close the drawer first.
			4 -> { activity.logout() }
		}
	}
}
