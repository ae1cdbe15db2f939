/*
 * Holds a single rewarded ad and its state in process-wide fields that `RewardedAdDismissCallback`
 * also reads and clears. `loadRewardedAd` resets the state and builds a request, opting out of
 * personalized ads when the user setting is off. It reads the ad unit from the remote `ad_config`
 * JSON and starts an asynchronous load. The listener gets `onAdStateChanged` after either load
 * outcome, and `onRewardResult` later from the dismiss callback.
 */
package com.minotec.net.puzzleplus.managers

import android.app.Activity
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.minotec.net.puzzleplus.misc.RemoteConfigData
import config.RemoteConfigStore
import json.JsonCodec
import com.minotec.net.puzzleplus.preloaderScreen.model.AppData

object RewardedAdManager {
    interface Listener {
        fun onRewardResult(rewarded: Boolean)
        fun onAdStateChanged()
    }

    /**
     * Set only by a successful load, and cleared again on each new load and on dismissal.
     */
    var rewardedAd: RewardedAd? = null
    /**
     * Reset on each load and read by the dismiss callback when the ad closes.
     */
    var rewardEarned = false
    var loadFailed = false
    var listener: Listener? = null

    fun loadRewardedAd(activity: Activity) {
        // Clearing this state first keeps a result or failure from a previous ad from being
        // reported for the new one.
        rewardEarned = false
        loadFailed = false
        rewardedAd = null

        val settings = AppData.instance
        val adRequest = if (!settings.personalizedAds) {
            val extras = Bundle()
            // `"npa"` set to `"1"` is the AdMob network extra that requests non-personalized ads.
            extras.putString("npa", "1")
            AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                .build()
        } else {
            AdRequest.Builder().build()
        }

        val rcs = RemoteConfigStore.instance
        val rewardedSlot =
            JsonCodec().decode(
                RemoteConfigData.AdConfig::class.java,
                rcs.get("ad_config")
            ).rewarded_slot

        RewardedAd.load(
            activity,
            rewardedSlot,
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    println("~ad:video error:${adError.message}")
                    loadFailed = true
                    listener?.onAdStateChanged()
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    println("~ad:video loaded")
                    rewardedAd = ad
                    // The dismiss callback is attached before the listener hears about the load,
                    // so an ad shown from `onAdStateChanged` already reports its dismissal.
                    ad.fullScreenContentCallback = RewardedAdDismissCallback()
                    listener?.onAdStateChanged()
                }
            }
        )
    }
}
