/*
 * Logs in, then fetches the collected piece count for the current difficulty and shows it in the
 * game-over popup. A failed login sets the popup to -1 and shows a toast.
 */
package com.minotec.net.puzzleplus.gameScreen.controller

import android.view.View
import android.widget.Toast
import com.minotec.net.puzzleplus.managers.networking.NetworkManager
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.AuthManager

suspend fun loginContinuation(activity: GameActivity) {
    AuthManager.login(activity)
    // LoginType.NONE is the only failure checked, and result.loggedIn stays unset then.
    if (AuthManager.loginType == AuthManager.LoginType.NONE) {
        println("~auth: login fail")
        activity.gameOverPopup?.setCollectedPieces(-1)
        Toast.makeText(activity, activity.resources.getString(R.string.light_update_failed), Toast.LENGTH_LONG).show()
        return
    }

    println("~auth: login success")
    activity.result.loggedIn = true
    activity.binding.loadingProgress.bringToFront()
    activity.binding.loadingProgress.visibility = View.VISIBLE

    // Piece count of the difficulty, requested in units of 20
    val diffCode = when (activity.gameData.save.diff) {
        // Integer division truncates: diff 1 gives 80 / 20 = 4, but diff 0 gives 42 / 20 = 2. Any
        // diff outside 0..12 throws.
        0 -> 42
        1 -> 80
        2 -> 154
        3 -> 238
        4 -> 252
        5 -> 374
        6 -> 520
        7 -> 572
        8 -> 690
        9 -> 832
        10 -> 1110
        11 -> 20
        12 -> 1400
        else -> throw Exception("Unknown diff")
    } / 20

    val resp = NetworkManager.fetchGalPieces(diffCode, null)

    activity.binding.loadingProgress.visibility = View.INVISIBLE

    val collected = resp.collected

    // collected is read before this check but only reaches the popup when error is null.
    if (resp.error != null) {
        Toast.makeText(activity, activity.resources.getString(R.string.failed_to_load_data_try_again), Toast.LENGTH_LONG).show()
        return
    }
    activity.gameOverPopup?.setCollectedPieces(collected)
}
