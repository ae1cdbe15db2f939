/*
 * Lets the user images tab open the activity's subscription screen when invoked.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

class UserImagesTabShowSubscription(private val activity: SelectorActivity) : () -> Unit {

    override fun invoke() {
        activity.showSubscription()
    }
}
