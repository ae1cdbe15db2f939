package com.minotec.net.puzzleplus.view

import android.view.View

/**
 * Enables or disables the view; a disabled view is drawn at half alpha, as the app's menus show
 * disabled rows.
 */
fun View.toggleEnabled(enabled: Boolean) {
    isEnabled = enabled
    // Only alpha marks the disabled state; visibility is left as it was.
    alpha = if (enabled) 1f else 0.5f
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}
