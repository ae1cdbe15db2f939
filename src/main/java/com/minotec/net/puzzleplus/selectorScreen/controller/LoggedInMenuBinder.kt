/*
 * Fills each row of the signed-in drawer menu by position and acts as the function value a
 * ListDrawerMenu calls with a row position, that row's view and its item data. Row 0 is a spacer,
 * rows 1 to 4 get a label and icon through bindMenuItem, and row 5 shows a logout label chosen by
 * sign-in provider. The data argument is not read, and positions with no branch are left
 * untouched.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.AuthManager
import com.minotec.net.puzzleplus.managers.PremiumManager
import com.minotec.net.puzzleplus.view.fragment.ListDrawerMenu

internal class LoggedInMenuBinder(
	private val activity: SelectorActivity
) : (Int, View, ListDrawerMenu.ItemData) -> Unit {
	override fun invoke(pos: Int, view: View, data: ListDrawerMenu.ItemData) {
		val text = view.findViewById<TextView>(R.id.text)
		val icon = view.findViewById<ImageView>(R.id.icon)
		when(pos) {
			0 -> {
				// The spacer height of 24 dp is turned into pixels by screen density and
				// truncated, so density 1.5 gives 36 px and density 2.0 gives 48 px.
				view.layoutParams.height = (24 * activity.resources.displayMetrics.density).toInt()
			}
			1 -> {
				// A null premiumData counts as not premium, so the basic label and icon show.
				if (PremiumManager.premiumData?.isPremium() == true) {
					bindMenuItem(activity, R.string.selector_menu_subscription_premium, text, icon, R.drawable.ic_subscription_premium)
				} else {
					bindMenuItem(activity, R.string.selector_menu_subscription_basic, text, icon, R.drawable.ic_subscription_basic)
				}
			}
			2 -> {
				bindMenuItem(activity, R.string.selector_menu_gdpr, text, icon, R.drawable.ic_privacy)
			}
			3 -> {
				bindMenuItem(activity, R.string.selector_menu_feedback, text, icon, R.drawable.ic_feedback)
			}
			4 -> {
				bindMenuItem(activity, R.string.selector_menu_rate, text, icon, R.drawable.ic_rate_us)
			}
			5 -> {
				text.text = when(AuthManager.authType) {
					AuthManager.AUTH_FACEBOOK -> { activity.resources.getString(R.string.selector_menu_logout_facebook) }
					AuthManager.AUTH_GOOGLE -> { activity.resources.getString(R.string.selector_menu_logout_google) }
					else -> { "Logout..." }
				}
				icon.setImageResource(R.drawable.ic_logout)
			}
		}
	}
}
