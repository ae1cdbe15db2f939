/*
 * Shared helper the drawer menu binders use to put a string resource into a row's text view and a
 * drawable resource into its icon view.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * Sets a menu row's text label and icon.
 */
internal fun bindMenuItem(
	activity: SelectorActivity,
	@StringRes labelRes: Int,
	textView: TextView,
	iconView: ImageView,
	@DrawableRes iconRes: Int
) {
	// The label is resolved through the activity's resources, so it follows the activity's current
	// locale configuration.
	textView.text = activity.resources.getString(labelRes)
	iconView.setImageResource(iconRes)
}
