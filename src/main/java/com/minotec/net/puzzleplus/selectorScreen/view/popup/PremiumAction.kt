/*
 * Calls the view's onPremium listener, or does nothing when it is null.
 */
package com.minotec.net.puzzleplus.selectorScreen.view.popup

internal class PremiumAction(private val view: PackPreviewView) : () -> Unit {
    override fun invoke() {
        view.onPremium?.invoke()
    }
}
