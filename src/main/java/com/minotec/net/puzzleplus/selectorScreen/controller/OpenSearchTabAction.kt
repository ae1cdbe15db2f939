/*
 * Wraps the activity's openSearchTab call as a no-argument function object.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

class OpenSearchTabAction(private val selectorActivity: SelectorActivity) : () -> Unit {
	override fun invoke() {
		selectorActivity.openSearchTab()
	}
}
