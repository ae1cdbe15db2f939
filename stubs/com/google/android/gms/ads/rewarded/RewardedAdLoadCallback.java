// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), NOT the real library:
// no registry here serves it, so this plain class takes its place. It shows no ads.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

/** Told when RewardedAd.load ends; the stand-in always calls onAdLoaded. */
public abstract class RewardedAdLoadCallback {
    /**
     * Unlike the library, this class does not extend AdLoadCallback.
     */
    public void onAdLoaded(RewardedAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
