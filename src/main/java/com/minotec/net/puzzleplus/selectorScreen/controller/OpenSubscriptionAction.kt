/*
 * Wraps activity.showSubscription as a no-argument function value for places that expect a () ->
 * Unit callback.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

internal class OpenSubscriptionAction(
	private val activity: SelectorActivity
) : () -> Unit {
	override fun invoke() {
		activity.showSubscription()
	}
}
