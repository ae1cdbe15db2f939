/*
 * Forwards preload progress fractions to a LinearProgress bar by posting a ProgressUpdateRunnable
 * to the activity's UI thread.
 */
package com.minotec.net.puzzleplus.selectorScreen.view.popup

import android.app.Activity
import com.minotec.net.puzzleplus.managers.ProgressUpdateRunnable
import com.minotec.net.puzzleplus.view.LinearProgress

internal class PackPreviewPreloadProgressCallback(private val activity: Activity,
                                                 private val progress: LinearProgress) : (Float) -> Unit {
    override fun invoke(fraction: Float) {
        // Each fraction gets its own runnable.
        activity.runOnUiThread(ProgressUpdateRunnable(progress, fraction))
    }

}
