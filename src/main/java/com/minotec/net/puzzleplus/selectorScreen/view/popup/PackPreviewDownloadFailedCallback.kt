/*
 * Reports a failed pack download by closing the download popup and showing a short network-error
 * toast.
 */
package com.minotec.net.puzzleplus.selectorScreen.view.popup

import androidx.appcompat.app.AppCompatActivity
import android.widget.Toast
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.DownloadPopup

internal class PackPreviewDownloadFailedCallback(private val activity: AppCompatActivity,
                                                private val popup: DownloadPopup): () -> Unit {
    override fun invoke() {
        // The popup and toast are touched only on the UI thread, whatever thread invokes this
        // callback.
        activity.runOnUiThread {
            popup.dismissAllowingStateLoss()
            Toast.makeText(activity, R.string.network_error, Toast.LENGTH_SHORT).show()
        }
    }

}
