package com.minotec.net.puzzleplus.selectorScreen.view.popup

import android.app.Activity
import android.os.RemoteException
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.internal.util.zze
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.ads.zzbdk
import com.google.android.gms.internal.ads.zzcdb
import com.google.android.gms.internal.ads.zzcdf
import com.minotec.net.puzzleplus.R
import com.minotec.net.puzzleplus.managers.FSAdManager
import com.minotec.net.puzzleplus.managers.PreloadVideoCallback

internal class PrivacyLoadAction(
    private val view: PackPreviewView,
    private val activity: Activity
) : () -> Unit {

    /**
     * Hides the privacy footer, then discards the current rewarded video so no stale ad is shown.
     */
    override fun invoke() {
        view.footer.togglePrivacy(false)
        // Drop the current rewarded video and start loading a new one
        FSAdManager.rewarded = false
        FSAdManager.video = null
        val adRequest = AdRequest.Builder().build()
        val adUnitId = activity.resources.getString(R.string.admob_rewarded_ad_unit_id)
        val loadCallback = PreloadVideoCallback()

        // These checks throw before the load is started if any argument is null.
        Preconditions.checkNotNull(activity, "Context cannot be null.")
        Preconditions.checkNotNull(adUnitId, "AdUnitId cannot be null.")
        Preconditions.checkNotNull(adRequest, "AdRequest cannot be null.")
        Preconditions.checkNotNull(loadCallback, "LoadCallback cannot be null.")
        val rewardedAd = zzcdb(activity, adUnitId)
        val zza = adRequest.zza()
        // The load runs through a remote call; a RemoteException is only logged, leaving the video
        // null until another load succeeds.
        try {
            rewardedAd.zzb?.zzc(
                zzbdk.zza.zza(rewardedAd.zzc, zza),
                zzcdf(loadCallback, rewardedAd)
            )
        } catch (e: RemoteException) {
            zze.zzl("#007 Could not call remote method.", e)
        }
    }
}
