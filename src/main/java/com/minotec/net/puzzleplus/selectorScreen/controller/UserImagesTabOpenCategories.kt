/*
 * Switches the selector activity to its categories tab when the user images tab asks.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

class UserImagesTabOpenCategories(private val activity: SelectorActivity) : () -> Unit {

    override fun invoke() {
        activity.openCategoriesTab()
    }
}
