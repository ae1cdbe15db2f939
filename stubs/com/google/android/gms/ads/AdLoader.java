// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), NOT the real library:
// no registry here serves it, so this plain class takes its place. It shows no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Loads native ads. Each loadAd hands one empty NativeAd (every asset null) to the
 * forNativeAd listener, posted on the main looper.
 */
public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;

    private AdLoader(NativeAd.OnNativeAdLoadedListener nativeAdListener) {
        this.nativeAdListener = nativeAdListener;
    }

    public void loadAd(AdRequest request) {
        final NativeAd.OnNativeAdLoadedListener listener = nativeAdListener;
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(() -> listener.onNativeAdLoaded(new NativeAd()));
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        /**
         * The listener is dropped; the SDK calls it on failures and clicks.
         */
        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(nativeAdListener);
        }
    }
}
