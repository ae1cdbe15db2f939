// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), NOT the real library:
// no registry here serves it, so this plain class takes its place. It shows no ads.
package com.google.android.gms.ads;

/** Listener of an AdLoader. The stand-in's loads never fail, so it is never called. */
public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
