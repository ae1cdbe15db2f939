package com.minotec.net.puzzleplus.managers

import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * Keeps a loaded rewarded video in FSAdManager.video. Once shown and dismissed, the listener hears
 * whether the reward was earned; a load reaches it as onVideoLoaded, a failed one as an error.
 */
class PreloadVideoCallback : RewardedAdLoadCallback() {

    override fun onAdLoaded(ad: RewardedAd) {
        // The ad is stored before the listener hears of the load, so onVideoLoaded can already
        // find it in FSAdManager.video.
        FSAdManager.video = ad
        FSAdManager.rewardedListener?.onVideoLoaded()
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Cleared before the listener runs, so a listener checking FSAdManager.video sees
                // no ad left to show. FSAdManager.rewarded carries whether the reward was earned.
                FSAdManager.video = null
                FSAdManager.rewardedListener?.onRewarded(FSAdManager.rewarded)
            }
        }
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        // A failed load clears any earlier ad as well.
        FSAdManager.video = null
        FSAdManager.rewardedListener?.onError(error)
    }
}
