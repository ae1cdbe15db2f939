/*
 * When preloading finishes, closes the preview and hands the loaded game data to its onPlay hook;
 * the boolean result is ignored.
 */
package com.minotec.net.puzzleplus.selectorScreen.view.popup

import com.minotec.net.puzzleplus.managers.GameDataLoader

internal class PackPreviewPreloadDoneCallback(private val view: PackPreviewView,
                                             private val gameData: GameDataLoader.GameData) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        view.dismiss()
        view.onPlay?.invoke(gameData)
    }

}
