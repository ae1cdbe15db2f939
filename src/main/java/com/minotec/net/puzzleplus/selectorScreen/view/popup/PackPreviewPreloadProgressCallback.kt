package com.minotec.net.puzzleplus.selectorScreen.view.popup

import android.app.Activity
import com.minotec.net.puzzleplus.managers.ProgressUpdateRunnable
import com.minotec.net.puzzleplus.view.LinearProgress

/**
 * Sends preload progress to the progress bar on the UI thread.
 */
internal class PackPreviewPreloadProgressCallback(private val activity: Activity,
                                                 private val progress: LinearProgress) : (Float) -> Unit {
    override fun invoke(p1: Float) {
        val p = p1

        activity.runOnUiThread(ProgressUpdateRunnable(progress, p))
    }

}
