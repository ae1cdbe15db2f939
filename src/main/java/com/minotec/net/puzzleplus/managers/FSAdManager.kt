package com.minotec.net.puzzleplus.managers

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.minotec.net.puzzleplus.R

/**
 * Full-screen ads: one interstitial and one rewarded video kept loaded. The selector screen sets
 * skipInterstitial for premium or offline users, who then see no interstitial.
 */
object FSAdManager {

    interface RewardedListener {
        fun onRewarded(res: Boolean)
        fun onError(error: AdError?)
        fun onVideoLoaded()
    }

    var skipInterstitial = false
    var interstitial: InterstitialAd? = null
    var video: RewardedAd? = null
    var rewarded = false
    var rewardedListener: RewardedListener? = null

    fun preloadInterstitial(activity: Activity) {
        // A loaded ad is kept, not replaced, and skipped users never load one.
        if (skipInterstitial || interstitial != null) return
        InterstitialAd.load(activity, activity.getString(R.string.admob_interstitial_ad_unit_id),
            AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitial = ad
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    // The next loadAndShow requests another ad.
                    interstitial = null
                }
            })
    }

    fun preloadVideo(activity: Activity) {
        // Cleared before each load so an earlier reward does not count for the new video.
        rewarded = false
        RewardedAd.load(activity, activity.getString(R.string.admob_rewarded_ad_unit_id),
            AdRequest.Builder().build(), PreloadVideoCallback())
    }

    /**
     * Shows the loaded interstitial and calls onDone(true) once it is dismissed; with none loaded,
     * or skipped, onDone(false) comes at once. A new one is then loaded for next time.
     */
    fun loadAndShow(activity: Activity, onDone: (Boolean?) -> Unit) {
        val ad = interstitial
        if (skipInterstitial || ad == null) {
            // onDone runs synchronously, before the preload starts.
            onDone(false)
            preloadInterstitial(activity)
            return
        }
        // Cleared before showing because an interstitial is shown only once; this also lets the
        // next preload run.
        interstitial = null
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Reported on dismissal, not when the ad appears.
                onDone(true)
                preloadInterstitial(activity)
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                // No preload here. The next loadAndShow starts one.
                onDone(false)
            }
        }
        ad.show(activity)
    }

    /** The reward listener of a shown video: the reward is earned; its dismissal reports it. */
    fun onAdDidntEarnReward(reward: RewardItem) {
        rewarded = true
    }
}
