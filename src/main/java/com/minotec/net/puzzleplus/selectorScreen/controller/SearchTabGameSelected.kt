/*
 * Forwards a game picked in the search tab to the selector activity, tagged as a start from
 * SEARCH.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import com.minotec.net.puzzleplus.managers.GameDataLoader

class SearchTabGameSelected(private val activity: SelectorActivity) : (GameDataLoader.GameData) -> Unit {

    override fun invoke(data: GameDataLoader.GameData) {
        activity.startGame(data, SelectorActivity.StartFrom.SEARCH)
    }
}
