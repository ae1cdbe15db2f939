// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), NOT the real library:
// no registry here serves it, so this plain class takes its place. It shows no ads.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

/** Told of the reward when a rewarded ad is shown. */
public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem reward);
}
