/*
 * Checks an ad load's arguments and the calling thread, then loads through yi. When two boolean
 * flags are both true, the load runs on the background executor. Otherwise it runs directly on the
 * calling main thread. Subclasses provide the loaded ad's response info and how it is shown.
 */
package app.ads3;

import adsconfig.AdsSettings;

import android.app.Activity;
import android.content.Context;

import checks.Require;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.internal.ads.Eb;
import com.google.android.gms.internal.ads.O_2;
import com.google.android.gms.internal.ads.Ta;
import com.google.android.gms.internal.ads.cw;
import com.google.android.gms.internal.ads.yi;

import executors.AdExecutors;

public abstract class AdLoader {
    public static void load(Context context, String str, AdRequest adRequest, cw loadCallback) {
        Require.notNull(context, "Context cannot be null.");
        Require.notNull(str, "AdUnitId cannot be null.");
        Require.notNull(adRequest, "AdRequest cannot be null.");
        // The checks come before Ta.a and the flag reads, so nothing is started until the
        // arguments and thread have been checked.
        Require.onMainThread("#008 Must be called on the main UI thread.");
        Ta.a(context);
        if (((Boolean) Eb.k.c()).booleanValue() && ((Boolean) AdsSettings.instance.flags.get(Ta.Na_2)).booleanValue()) {
            // Kind 0 makes LoadTask unpack these four values and make the same yi call on the
            // executor, catching IllegalStateException there.
            AdExecutors.background.execute(new LoadTask(context, str, adRequest, loadCallback, 0));
        } else {
            new yi(context, str).d(adRequest.zza(), loadCallback);
        }
    }

    public abstract ResponseInfo getResponseInfo();

    public abstract void show(Activity activity, O_2 rewardListener);
}
