// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), NOT the real library:
// no registry here serves it, so this plain class takes its place. It shows no ads.
package com.google.android.gms.ads;

/**
 * Callbacks of a full-screen (rewarded or interstitial) ad. The stand-in's ads call
 * onAdShowedFullScreenContent then onAdDismissedFullScreenContent when shown.
 */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }
}
