/*
 * Forwards a game picked in the history tab to the selector activity, tagged as a start from
 * HISTORY.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import com.minotec.net.puzzleplus.managers.GameDataLoader

class HistoryTabGameSelected(private val activity: SelectorActivity) : (GameDataLoader.GameData) -> Unit {

    override fun invoke(data: GameDataLoader.GameData) {
        activity.startGame(data, SelectorActivity.StartFrom.HISTORY)
    }
}
