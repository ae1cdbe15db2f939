package app.callbacks

import android.view.View
import android.widget.Toast
import app.blitz.BlitzResultPopup
import com.minotec.net.puzzleplus.gameScreen.controller.GameActivity
import app.blitz2.ServerApi
import app.util.ViewUtils

/**
 * Requires gameData.blitzData to be set; a null value throws.
 */
suspend fun GameOverContinuation(context: GameActivity) {
    val blitz = context.gameData.blitzData!!
    // elapsedTime divided by 1000, e.g. 83500 becomes 83.5f.
    val timeTaken = context.model.elapsedTime.toFloat() / 1000
    val response = ServerApi.finishBlitz(timeTaken, blitz.blitz_id, blitz.gameId)
    val errString = response.error_text

    // The progress bar is hidden whether the request failed or not.
    context.binding.progressBar.visibility = View.INVISIBLE

    // On error only error_text is shown and no result popup is created.
    if (response.error != null) {
        Toast.makeText(context, errString, Toast.LENGTH_LONG)
            .show()
    } else {
        ViewUtils.setViewEnabled(context.binding.loadingLayout, true)

        context.dialog = BlitzResultPopup(
            context,
            (context.model.elapsedTime.toFloat() / 1000),
            response
        )
        context.dialog?.setOnShare(ShareHandler(context = context))
        context.dialog?.setOnRestart(RestartHandler(context))
        context.dialog?.setOnExit(ExitHandler(context = context))
        context.root.addView(context.dialog)
        context.dialog?.show()
    }
}
