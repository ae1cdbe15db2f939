/*
 * Captures the inputs of one ad load when it is built and performs the load only when run, so the
 * caller picks the thread by choosing where this Runnable runs. run picks a branch by mode. An
 * IllegalStateException from either branch is caught and handed, with a label for that branch, to
 * h on the object returned by nh.a(context).
 */
package app.ads2;

import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.internal.ads.N8;
import com.google.android.gms.internal.ads.Yv;
import com.google.android.gms.internal.ads.nh;
import com.google.android.gms.internal.ads.si;

import app.rewarded.RewardedAdLoadCallback;

// Loads a rewarded ad (mode 0) or an app open ad (any other mode) when run.
public final class AdLoadTask implements Runnable {
    public final int mode; // 0 = rewarded, otherwise app open
    public final Context context;
    public final String adUnitId;
    public final AdRequest request;
    public final AdLoadCallback callback;

    public AdLoadTask(Context context, String adUnitId, AdRequest request,
                      AdLoadCallback callback, int mode) {
        this.mode = mode;
        this.context = context;
        this.adUnitId = adUnitId;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Only 0 takes the first branch; any other value, negative ones included, takes default.
        // callback must be a RewardedAdLoadCallback for 0 and a Yv otherwise, because a failed
        // cast throws ClassCastException, which neither catch block covers.
        switch (mode) {
            case 0: // Rewarded: si
                try {
                    new si(context, adUnitId).e(
                            request.zza(),
                            (RewardedAdLoadCallback) callback);
                } catch (IllegalStateException e) {
                    nh.a(context).h("RewardedAd.load", e);
                }
                break;
            default: // AppOpen: N8
                try {
                    new N8(context, adUnitId, request.zza(),
                            (Yv) callback).a();
                } catch (IllegalStateException e) {
                    nh.a(context).h("AppOpenAd.load", e);
                }
                break;
        }
    }
}
