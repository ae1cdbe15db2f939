// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), NOT the real library:
// no registry here serves it, so this plain class takes its place. It shows no ads.
package com.google.android.gms.ads;

/** Media of a native ad. The stand-in's native ads have none (getMediaContent() is null). */
public interface MediaContent {
    float getAspectRatio();

    VideoController getVideoController();
}
