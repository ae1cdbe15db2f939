/*
 * Handles the popup's answer for one pack. When no download is under way, premium users get a
 * storage-permission request and others go to the view's premium hook. Otherwise it builds the
 * progress, result and failure callbacks and starts the pack download through the view's model.
 */
package com.minotec.net.puzzleplus.selectorScreen.view.popup

import android.Manifest
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.minotec.net.puzzleplus.managers.PremiumManager
import com.minotec.net.puzzleplus.managers.networking.protocol.response.GetPacksResponse
import com.minotec.net.puzzleplus.selectorScreen.controller.fragment.DownloadPopup

internal class PackPreviewAskToDownloadCallback(private val activity: AppCompatActivity,
                                               private val view: PackPreviewView,
                                               private val pd: GetPacksResponse.PackData,
                                               private val popup: DownloadPopup): (Boolean)->Unit {
    override fun invoke(downloading: Boolean) {
        if (!downloading) {
            // A null premiumData counts as not premium, so the premium hook runs.
            if (PremiumManager.premiumData?.isPremium() == true)
                // Only the permission is requested here, with request code 1000; no download
                // starts on this path.
                ActivityCompat.requestPermissions(activity,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1000)
            else view.onPremium?.invoke()
        } else {
            val progressCallback = PackPreviewDownloadProgressCallback(activity, popup)
            val resultCallback = PackPreviewDownloadResultCallback(activity, popup, view)
            val failedCallback = PackPreviewDownloadFailedCallback(activity, popup)

            // All three callbacks get the same popup, to update or dismiss it.
            view.model.downloadPack(pd.id, progressCallback, resultCallback, failedCallback)
        }
    }

}
