package com.minotec.net.puzzleplus.gameScreen.controller

import android.view.View

/**
 * A coroutine from the share flow.
 * @param activity the activity for the gameplay screen
 */
class ShareHideCoroutine(private val activity: GameActivity) {
    /**
     * Hides the loading bar.
     */
    suspend fun run() {
        // INVISIBLE keeps the bar's layout space, unlike GONE.
        activity.binding.loadingProgress.visibility = View.INVISIBLE
    }
}
