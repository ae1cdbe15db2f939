/*
 * Carries four untyped values and runs one of three actions chosen by kind. Kind 0 loads a
 * rewarded interstitial ad through yi. Kind 1 forwards a Pair and two more values to source.s.h.i.
 * Any other kind, which the second constructor always sets as 2, bundles measurement data when
 * Play services is available. The casts in run() decide what each slot must hold, so a task built
 * with the wrong objects fails with ClassCastException.
 */
package app.ads3;

import android.content.Context;
import android.util.Pair;

import availability.PlayServicesAvailability;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.internal.ads.IY;
import com.google.android.gms.internal.ads.NY;
import com.google.android.gms.internal.ads.QY;
import com.google.android.gms.internal.ads.cw;
import com.google.android.gms.internal.ads.gW;
import com.google.android.gms.internal.ads.nh;
import com.google.android.gms.internal.ads.yi;
import com.google.android.gms.internal.measurement.l0_2;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.measurement.internal.zzbf;

import app.log.ClientWrapper;

import measurement.BundleTask;
import measurement.MeasurementApp;
import measurement.MeasurementContext;

import support.Guards;

public final class LoadTask implements Runnable {
    // Selects which action run() performs.
    public final int kind;
    /**
     * The type held by each slot depends on kind; the casts in run() list it per branch.
     */
    public final Object first, second, third, fourth;

    public LoadTask(Object o, Object o2, Object o3, Object o4, int i) {
        this.kind = i;
        this.first = o;
        this.second = o2;
        this.third = o3;
        this.fourth = o4;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Context context = (Context) this.first;
                String adUnitId = (String) this.second;
                AdRequest adRequest = (AdRequest) this.third;
                cw loadCallback = (cw) this.fourth;
                try {
                    new yi(context, adUnitId).d(adRequest.zza(), loadCallback);
                    return;
                } catch (IllegalStateException e) {
                    nh.a(context).h("RewardedInterstitialAd.load", e);
                    return;
                }
            case 1:
                gW source = (gW) this.first;
                Pair pair = (Pair) this.second;
                // The Pair's first value must be an Integer and its second a QY; third and fourth
                // are cast to IY and NY.
                source.s.h.i((Integer) pair.first, (QY) pair.second, (IY) this.third, (NY) this.fourth);
                return;
            default:
                AppMeasurementDynamiteService service = (AppMeasurementDynamiteService) this.fourth;
                // The service's MeasurementApp must already be set up before this task runs.
                MeasurementApp app = Guards.requireInitialized(service.r);
                ClientWrapper clientWrapper = app.getClient();
                Object obj = clientWrapper.wrapped;
                // Any status other than 0 takes the empty-bundle path below.
                int status = PlayServicesAvailability.instance.check(((MeasurementContext) obj).context, 12451000);
                l0_2 request = (l0_2) this.first;
                // Without an up-to-date Play services the caller gets an empty bundle.
                if (status != 0) {
                    app.getLog().warn.log("Not bundling data. Service unavailable or out of date");
                    app.getClient().sendBytes(request, new byte[0]);
                    return;
                }
                // The real bundling is posted as a BundleTask on the app, carrying the event, app
                // id and request.
                app.post(new BundleTask(app, (zzbf) this.third, (String) this.second, request));
                return;
        }
    }

    /**
     * The slot order here (request, appId, event, service) matches the casts in run()'s default
     * branch, not the order of these parameters.
     */
    public LoadTask(AppMeasurementDynamiteService service, l0_2 request, zzbf event, String appId) {
        this.kind = 2;
        this.first = request;
        this.third = event;
        this.second = appId;
        this.fourth = service;
    }
}
