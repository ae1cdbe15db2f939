// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), NOT the real library:
// no registry here serves it, so this plain class takes its place. It shows no ads.
package com.google.android.gms.ads.rewarded;

/** The reward a rewarded ad grants. */
public interface RewardItem {
    int getAmount();

    String getType();
}
