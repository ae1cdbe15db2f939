/*
 * Cancels a pack download by clearing the shared downloadingInProgress flag and closing the popup.
 */
package com.minotec.net.puzzleplus.selectorScreen.view.popup

import com.minotec.net.puzzleplus.managers.DownloadManager
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.DownloadPopup

internal class PackPreviewCancelDownloadCallback(private val popup: DownloadPopup): ()->Unit {
    override fun invoke() {
        DownloadManager.downloadingInProgress = false
        // This allows dismissal even after the state is saved.
        popup.dismissAllowingStateLoss()
    }

}
