/*
 * Asks the selector activity to switch to its categories tab when invoked.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

class HistoryTabOpenCategories(private val activity: SelectorActivity) : () -> Unit {

    override fun invoke() {
        activity.openCategoriesTab()
    }
}
