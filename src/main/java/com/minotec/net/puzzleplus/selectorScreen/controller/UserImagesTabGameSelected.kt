/*
 * Forwards a game picked in the user images tab to the selector activity, tagged as a start from
 * USER_IMAGE.
 */
package com.minotec.net.puzzleplus.selectorScreen.controller

import com.minotec.net.puzzleplus.managers.GameDataLoader

class UserImagesTabGameSelected(private val activity: SelectorActivity) : (GameDataLoader.GameData) -> Unit {

    override fun invoke(data: GameDataLoader.GameData) {
        activity.startGame(data, SelectorActivity.StartFrom.USER_IMAGE)
    }
}
