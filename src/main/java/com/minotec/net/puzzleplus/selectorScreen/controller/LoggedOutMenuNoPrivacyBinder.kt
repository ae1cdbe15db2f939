/*
 * Binds each row of the logged-out drawer menu by its position. Disabled rows are dimmed, position
 * 0 is a bare spacer, and positions 1 to 5 get their text and icon through bindMenuItem; any other
 * position is only dimmed or not.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.PremiumManager
import com.minotec.net.puzzleplus.view.fragment.ListDrawerMenu

internal class LoggedOutMenuNoPrivacyBinder(
	private val activity: SelectorActivity
) : (Int, View, ListDrawerMenu.ItemData) -> Unit {
	override fun invoke(pos: Int, view: View, data: ListDrawerMenu.ItemData) {
		// A disabled item stays in the list, drawn at half opacity.
		view.alpha = if (data.enabled) { 1f } else { 0.5f }
		val text = view.findViewById<TextView>(R.id.text)
		val icon = view.findViewById<ImageView>(R.id.icon)
		when(pos) {
			// Position 0 is a 24 dp gap with no text or icon. Its pixel height is 24 times the
			// density, so at density 2.0 it is 48 px.
			0 -> { view.layoutParams.height = (24 * activity.resources.displayMetrics.density).toInt() }
			1 -> {
				bindMenuItem(activity, R.string.selector_menu_login_google, text, icon, R.drawable.ic_google)
			}
			2 -> {
				bindMenuItem(activity, R.string.selector_menu_login_facebook, text, icon, R.drawable.ic_facebook)
			}
			3 -> {
				bindMenuItem(activity, R.string.selector_menu_feedback, text, icon, R.drawable.ic_feedback)
			}
			4 -> {
				// The premium entry shows only when premiumData exists and reports premium; a null
				// premiumData falls to the basic entry.
				if (PremiumManager.premiumData?.isPremium() == true) {
					bindMenuItem(activity, R.string.selector_menu_subscription_premium, text, icon, R.drawable.ic_subscription_premium)
				} else {
					bindMenuItem(activity, R.string.selector_menu_subscription_basic, text, icon, R.drawable.ic_subscription_basic)
				}
			}
			5 -> {
				bindMenuItem(activity, R.string.selector_menu_rate, text, icon, R.drawable.ic_rate_us)
			}
		}
	}
}
