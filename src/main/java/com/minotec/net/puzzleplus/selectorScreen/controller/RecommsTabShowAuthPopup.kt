/*
 * Lets the recommendations tab open the activity's auth popup when invoked.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

class RecommsTabShowAuthPopup(private val activity: SelectorActivity) : () -> Unit {

    override fun invoke() {
        activity.showAuthPopup()
    }
}
