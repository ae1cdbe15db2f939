package com.minotec.net.puzzleplus.selectorScreen.view.popup

import androidx.appcompat.app.AppCompatActivity
import com.mopub.mobileads.`AdAdapter$$ExternalSyntheticLambda3`
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.DownloadPopup

/**
 * Reports a failed download to the popup on the UI thread.
 */
internal class PackPreviewDownloadFailedCallback(private val activity: AppCompatActivity,
                                                private val popup: DownloadPopup): () -> Unit {
    override fun invoke() {
        activity.runOnUiThread(`AdAdapter$$ExternalSyntheticLambda3`(popup, activity))
    }

}
