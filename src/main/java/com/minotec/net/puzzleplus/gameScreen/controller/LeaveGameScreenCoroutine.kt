package com.minotec.net.puzzleplus.gameScreen.controller

/**
 * A coroutine which leaves the game screen.
 * @param activity the activity for the gameplay screen
 * @param leaving flag passed on to [GameActivity.leaveScreen]
 */
class LeaveGameScreenCoroutine(private val activity: GameActivity, private val leaving: Boolean) {
    /**
     * Leaves the game screen.
     */
    suspend fun run() {
        // Suspends only as long as leaveScreen does; the flag is passed on unchanged.
        activity.leaveScreen(leaving)
    }
}
