/*
 * Lets the recommendations tab open the activity's subscription screen when invoked.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

class RecommsTabShowSubscription(private val activity: SelectorActivity) : () -> Unit {

    override fun invoke() {
        activity.showSubscription()
    }
}
