package com.minotec.net.puzzleplus.gameScreen.controller

import android.view.View
import android.widget.Toast
import com.minotec.net.puzzleplus.R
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
        // Runs before the error check, so the UI step is posted on success and failure alike: the
        // loading bar hides (the blitz popup dismisses itself on replay).
        activity.runOnUiThread { activity.binding.loadingProgress.visibility = View.INVISIBLE }
        if (resp.error != null) {
            //handle error
            activity.runOnUiThread { Toast.makeText(activity, R.string.failed_to_load_data_try_again, Toast.LENGTH_LONG).show() }
            return
        }
        // A missing played_now leaves an empty game id and a blitz id of -1, not the previous
        // values.
        blitzData.gameId = resp.played_now?.game_id ?: ""
        blitzData.blitz_id = resp.played_now?.blitz_id ?: -1
        activity.runOnUiThread { activity.restartGame(false) }
    }
}
