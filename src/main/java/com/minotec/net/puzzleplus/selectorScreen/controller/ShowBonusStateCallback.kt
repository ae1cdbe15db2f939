/*
 * One shared instance, usable wherever a () -> Unit callback is required.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

object ShowBonusStateCallback : () -> Unit {
	// Intentionally does nothing.
	override fun invoke() {
	}
}
