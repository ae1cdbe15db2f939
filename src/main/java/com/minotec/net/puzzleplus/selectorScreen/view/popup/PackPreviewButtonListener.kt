/*
 * Click handler for the popup's download button. When the user is premium and has storage
 * permission, it swaps the dialog content for a fresh setup view and marks the popup as
 * downloading. In every case it then reports the decision through the popup's onDownload hook.
 */
package com.minotec.net.puzzleplus.selectorScreen.view.popup

import android.Manifest
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.minotec.net.puzzleplus.managers.PremiumManager
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.DownloadPopup

class PackPreviewButtonListener(private val popup: DownloadPopup, private val inflater: LayoutInflater,
                                 private val container: ViewGroup?): View.OnClickListener {

    override fun onClick(v: View) {
        val hasPerms = ContextCompat.checkSelfPermission(popup.requireActivity(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

        // Downloading starts only for premium users with the storage permission granted
        val askForDownload = !((PremiumManager.premiumData?.isPremium() == true) && hasPerms)
        if (!askForDownload) {
            // The content is swapped before the downloading flag is set, and both happen before
            // the hook is told.
            popup.dialog?.setContentView(popup.setupView(inflater, container, false))
            popup.downloading = true
        }
        // This passes true only after the swap above; false means premium or permission must still
        // be obtained.
        popup.onDownload?.invoke(!askForDownload)
    }
}
