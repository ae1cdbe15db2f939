/*
 * Switches the selector activity to its categories tab when the recommendations tab asks.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

class RecommsTabOpenCategories(private val activity: SelectorActivity) : () -> Unit {

    override fun invoke() {
        activity.openCategoriesTab()
    }
}
