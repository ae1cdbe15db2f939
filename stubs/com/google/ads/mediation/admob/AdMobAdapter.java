// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), NOT the real library:
// no registry here serves it, so this plain class takes its place. It shows no ads.
package com.google.ads.mediation.admob;

/**
 * The AdMob mediation adapter, named only as the key of AdRequest.Builder.addNetworkExtrasBundle
 * (its "npa" extras ask for non-personalized ads). The stand-in does nothing with it.
 */
public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
