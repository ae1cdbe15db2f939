// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), NOT the real library:
// no registry here serves it, so this plain class takes its place. It shows no ads.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * An interstitial ad. load always succeeds: the callback's onAdLoaded gets a new ad, posted on
 * the main looper. show displays nothing; posted on the main looper, it reports
 * onAdShowedFullScreenContent then onAdDismissedFullScreenContent.
 */
public class InterstitialAd {
    private FullScreenContentCallback fullScreenContentCallback;

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback callback) {
        final InterstitialAd ad = new InterstitialAd();
        // Never calls onAdFailedToLoad, which the SDK does when no ad is filled.
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(ad));
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback != null) callback.onAdShowedFullScreenContent();
            callback = fullScreenContentCallback;
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
