/*
 * Accepts category selections from the search tab and ignores both arguments.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

object SearchTabCategorySelected : (String, List<String>?) -> Unit {
    override fun invoke(catId: String, list: List<String>?) {
    }
}
