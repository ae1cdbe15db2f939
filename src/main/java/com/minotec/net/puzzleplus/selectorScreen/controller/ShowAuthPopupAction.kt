/*
 * Wraps the activity's showAuthPopup call as a no-argument function object.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

class ShowAuthPopupAction(private val selectorActivity: SelectorActivity) : () -> Unit {
	override fun invoke() {
		selectorActivity.showAuthPopup()
	}
}
