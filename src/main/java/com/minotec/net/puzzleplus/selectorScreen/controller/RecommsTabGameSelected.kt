/*
 * Forwards a game picked in the recommendations tab to the selector activity, tagged as a start
 * from RECOMMS.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import com.minotec.net.puzzleplus.managers.GameDataLoader

class RecommsTabGameSelected(private val activity: SelectorActivity) : (GameDataLoader.GameData) -> Unit {

    override fun invoke(data: GameDataLoader.GameData) {
        activity.startGame(data, SelectorActivity.StartFrom.RECOMMS)
    }
}
