/*
 * Runs on the UI thread after a pack download finishes. It dismisses the popup, refreshes the
 * preview's views, fires the preview's onDownload hook and shows a long toast.
 */
package com.minotec.net.puzzleplus.selectorScreen.view.popup

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.DownloadPopup

internal class PackPreviewDownloadResultRunnable(private val popup: DownloadPopup,
                                                private val view: PackPreviewView,
                                                private val activity: AppCompatActivity,
                                                private val success: Boolean) : Runnable {
    override fun run() {
        popup.dismissAllowingStateLoss()
        view.updateViews()
        view.onDownload?.invoke()
        // A true success shows the pack_downloaded_internal text; false shows
        // pack_downloaded_sdcard.
        Toast.makeText(activity, activity.resources.getString(
            if (success) R.string.pack_downloaded_internal
            else R.string.pack_downloaded_sdcard), Toast.LENGTH_LONG).show()
    }

}
