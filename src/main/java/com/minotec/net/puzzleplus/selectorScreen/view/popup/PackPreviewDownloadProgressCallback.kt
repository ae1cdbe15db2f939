/*
 * Relays download progress fractions to the popup by posting a ProgressUpdateRunnable to the
 * activity's UI thread.
 */
package com.minotec.net.puzzleplus.selectorScreen.view.popup

import androidx.appcompat.app.AppCompatActivity
import com.minotec.net.puzzleplus.managers.ProgressUpdateRunnable
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.DownloadPopup

internal class PackPreviewDownloadProgressCallback(private val activity: AppCompatActivity,
                                                  private val popup: DownloadPopup) : (Float)->Unit {
    override fun invoke(progress: Float) {
        // A new runnable is made for each update, so each carries its own progress value.
        activity.runOnUiThread(ProgressUpdateRunnable(popup, progress))
    }

}
