/*
 * Forwards the game data and its start origin straight to the activity's startGame, with no checks
 * or extra steps.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import com.minotec.net.puzzleplus.managers.GameDataLoader

/**
 * Start new game
 */
class StartGameHandler(private val activity: SelectorActivity) : Function2<GameDataLoader.GameData, SelectorActivity.StartFrom, Unit> {

    override fun invoke(gameData: GameDataLoader.GameData, from: SelectorActivity.StartFrom) {
        activity.startGame(gameData, from)
    }
}
