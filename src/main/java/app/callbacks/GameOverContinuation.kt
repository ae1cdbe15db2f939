/*
 * Finishes a blitz round: it reports the time spent to NetworkManager.finishBlitz on the IO
 * dispatcher, then hides the loading spinner. On an error it shows the server's error_text as a
 * toast; otherwise it builds a BlitzOverPopup, wires restart and exit handlers, adds the popup to
 * the root view and shows it.
 */
package app.callbacks

import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.minotec.net.puzzleplus.gameScreen.view.popup.BlitzOverPopup
import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity
import com.minotec.net.puzzleplus.gameScreen.controller.RestartGameCoroutine
import com.minotec.net.puzzleplus.managers.networking.NetworkManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun GameOverContinuation(context: GameActivity) {
    // Throws if the game has no blitz data, so callers must only use this in blitz mode.
    val blitz = context.gameData.getBlitzData()!!
    // Milliseconds become seconds, for example 12345 becomes 12.345.
    val timeTaken = context.model.getTimeSpent().toFloat() / 1000
    val response = withContext(Dispatchers.IO) { NetworkManager.finishBlitz(timeTaken, blitz.blitz_id, blitz.gameId) }
    val errString = response.error_text

    context.binding.loadingProgress.visibility = View.INVISIBLE

    if (response.error != null) {
        Toast.makeText(context, errString, Toast.LENGTH_LONG)
            .show()
    } else {
        context.dialog = BlitzOverPopup(
            context,
            (context.model.getTimeSpent().toFloat() / 1000),
            response
        )
        // The other version's ShareHandler is held by no folder: the share button does nothing yet.
        context.dialog?.onRestart = {
            context.binding.loadingProgress.visibility = View.VISIBLE
            context.lifecycleScope.launch(Dispatchers.IO) { RestartGameCoroutine(blitz, context).run() }
        }
        // The exit handler starts a new coroutine in the activity's lifecycle scope, so leaving
        // the screen is tied to the activity lifecycle.
        context.dialog?.onExit = { context.lifecycleScope.launch { context.leaveScreen(true) } }
        context.root.addView(context.dialog)
        context.dialog?.show()
    }
}
