package com.minotec.net.puzzleplus.gameScreen.controller

import app.callbacks.GameActivityRunnable
import app.callbacks.UiActionTask
import com.minotec.net.puzzleplus.managers.networking.NetworkManager
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetBlitzResponse

/**
 * A coroutine which restarts the game.
 * @param blitzData the current session's blitz data
 * @param activity the activity for the gameplay screen
 */
class RestartGameCoroutine(private val blitzData: GetBlitzResponse.BlitzData, private val activity: GameActivity) {
    /**
     * Starts a new blitz game on the server and stores its ids.
     */
    suspend fun run() {
        val resp = NetworkManager.startBlitz(blitzData.blitz_id)
        // Runs before the error check, so the UI step is posted on success and failure alike.
        activity.runOnUiThread(GameActivityRunnable(activity, 1))
        if (resp.error != null) {
            //handle error
            activity.runOnUiThread(UiActionTask(0, activity))
            return
        }
        // A missing played_now leaves an empty game id and a blitz id of -1, not the previous
        // values.
        blitzData.gameId = resp.played_now?.game_id ?: ""
        blitzData.blitz_id = resp.played_now?.blitz_id ?: -1
    }
}
