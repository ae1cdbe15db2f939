/*
 * Runs after a privacy update. It turns off the footer's privacy control, clears FSAdManager's
 * shared rewarded-ad fields, and loads a new rewarded ad for the resource's ad unit id.
 */
package com.minotec.net.puzzleplus.selectorScreen.view.popup

import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.FSAdManager
import com.minotec.net.puzzleplus.managers.PreloadVideoCallback

internal class PrivacyLoadAction(
    private val view: PackPreviewView,
    private val activity: Activity
) : () -> Unit {

    override fun invoke() {
        view.footer.togglePrivacy(false)
        // Drop the current rewarded video and start loading a new one
        FSAdManager.rewarded = false
        FSAdManager.video = null
        val adRequest = AdRequest.Builder().build()
        val adUnitId = activity.resources.getString(R.string.admob_rewarded_ad_unit_id)
        val loadCallback = PreloadVideoCallback()

        RewardedAd.load(activity, adUnitId, adRequest, loadCallback)
    }
}
