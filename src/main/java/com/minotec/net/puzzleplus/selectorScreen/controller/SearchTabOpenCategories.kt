/*
 * Switches the selector activity to its categories tab when the search tab asks.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

class SearchTabOpenCategories(private val activity: SelectorActivity) : () -> Unit {

    override fun invoke() {
        activity.openCategoriesTab()
    }
}
