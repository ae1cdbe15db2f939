/*
 * On dismissal, passes the manager's `rewardEarned` flag to its listener and clears the stored ad,
 * so another load is needed before the next showing.
 */
package com.minotec.net.puzzleplus.managers

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class RewardedAdDismissCallback : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        println("~ad:video dismissed")
        RewardedAdManager.listener?.onRewardResult(RewardedAdManager.rewardEarned)
        RewardedAdManager.rewardedAd = null
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {}

    override fun onAdShowedFullScreenContent() {
        println("~ad:video started")
    }
}
