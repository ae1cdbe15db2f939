/*
 * Receives the download outcome and posts a PackPreviewDownloadResultRunnable to the UI thread;
 * that runnable closes the popup, refreshes the preview and shows the result toast.
 */
package com.minotec.net.puzzleplus.selectorScreen.view.popup

import androidx.appcompat.app.AppCompatActivity
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.DownloadPopup

internal class PackPreviewDownloadResultCallback(private val activity: AppCompatActivity,
                                                private val popup: DownloadPopup,
                                                private val view: PackPreviewView) : (Boolean)->Unit {
    override fun invoke(success: Boolean) {
        // success is passed on unchanged and picks the toast text.
        activity.runOnUiThread(PackPreviewDownloadResultRunnable(popup, view, activity, success))
    }

}
