// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), NOT the real library:
// no registry here serves it, so this plain class takes its place. It shows no ads.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * A rewarded ad. load always succeeds: the callback's onAdLoaded gets a new ad, posted on the
 * main looper. show displays nothing; posted on the main looper, it reports
 * onAdShowedFullScreenContent, then the reward (1 "reward") to the listener, then
 * onAdDismissedFullScreenContent.
 */
public class RewardedAd {
    private FullScreenContentCallback fullScreenContentCallback;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            RewardedAdLoadCallback callback) {
        final RewardedAd ad = new RewardedAd();
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(ad));
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback != null) callback.onAdShowedFullScreenContent();
            if (listener != null) listener.onUserEarnedReward(new Reward());
            callback = fullScreenContentCallback;
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }

    private static final class Reward implements RewardItem {
        @Override
        public int getAmount() {
            // Fixed here; the SDK takes the amount and type from the ad unit's settings.
            return 1;
        }

        @Override
        public String getType() {
            return "reward";
        }
    }
}
