/*
 * Static entry points that forward ad SDK calls to one shared object, obtained through Y0_2.e() at
 * the start of each method. Most methods lock that object's g field, then call through its h
 * field, catching RemoteException and passing a message to k_2 before returning or reporting a
 * failure value. Several first pass the condition h != null to g_2.k, together with a message
 * naming initialize. startPreload is the longest path: it validates the preload configurations,
 * gathers every problem into one message, then builds one request per configuration under a
 * separate lock on the b field.
 */
package com.google.android.gms.ads;

import C1.k_2;

import R.m_2;

import X1.g_2;

import q.a_2;
import q.f_2;
import q.h_2;

import w1.b_2;
import w1.c_2;

import y1.S0_2;
import y1.V0_2;
import y1.W_2;
import y1.X0_2;
import y1.Y0_2;
import y1.q_2;
import y1.s_2;
import y1.t;
import y1.z1_2;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.android.gms.ads.internal.client.zzfu;
import com.google.android.gms.ads.internal.client.zzfw;
import com.google.android.gms.ads.internal.client.zzm;
import com.google.android.gms.ads.mediation.rtb.RtbAdapter;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.ads.Ta;
import com.google.android.gms.internal.ads.bj;
import com.google.android.gms.internal.ads.jh;
import com.google.android.gms.internal.ads.sf;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class MobileAds {
    /**
     * Domain attached to the AdInspectorError sent to the listener when opening the ad inspector
     * throws RemoteException.
     */
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    /**
     * Under the g lock, calls c(context) on the shared object before h.d(). A RemoteException is
     * caught and only passed to k_2, so the caller sees no error.
     */
    public static void disableMediationAdapterInitialization(Context context) {
        Y0_2 instance = Y0_2.e();
        synchronized (instance.g) {
            instance.c(context);
            try {
                instance.h.d();
            } catch (RemoteException e) {
                k_2.d("Unable to disable mediation adapter initialization.");
            }
        }
    }

    public static b_2 getInitializationStatus() {
        return Y0_2.e().d();
    }

    /**
     * Returns whatever configuration setRequestConfiguration last stored, read without taking the
     * g lock.
     */
    public static RequestConfiguration getRequestConfiguration() {
        return Y0_2.e().j;
    }

    /**
     * The version comes from the fixed string, split on a regex-escaped dot. "23.4.0" splits into
     * three parts, giving VersionInfo(23, 4, 0). Any other part count, or a non-numeric part,
     * yields VersionInfo(0, 0, 0).
     */
    public static VersionInfo getVersion() {
        Y0_2.e();
        String[] split = TextUtils.split("23.4.0", "\\.");
        if (split.length != 3) {
            return new VersionInfo(0, 0, 0);
        }
        try {
            return new VersionInfo(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]));
        } catch (NumberFormatException e) {
            return new VersionInfo(0, 0, 0);
        }
    }

    /**
     * Same as the two-argument initialize with a null listener; both overloads forward to g on the
     * shared object.
     */
    public static void initialize(Context context) {
        Y0_2.e().g(context, null);
    }

    public static void openAdInspector(Context context, OnAdInspectorClosedListener onAdInspectorClosedListener) {
        Y0_2 instance = Y0_2.e();
        synchronized (instance.g) {
            instance.c(context);
            // The listener is stored on the shared object before the call. If the call throws
            // RemoteException, the same listener is notified at once with an AdInspectorError of
            // code 0 and ERROR_DOMAIN; a null listener is skipped.
            instance.i = onAdInspectorClosedListener;
            try {
                instance.h.Y0(new X0_2());
            } catch (RemoteException e) {
                k_2.d("Unable to open the ad inspector.");
                if (onAdInspectorClosedListener != null) {
                    onAdInspectorClosedListener.onAdInspectorClosed(new AdInspectorError(0, "Ad inspector had an internal error.", ERROR_DOMAIN));
                }
            }
        }
    }

    public static void openDebugMenu(Context context, String menuArgument) {
        Y0_2 instance = Y0_2.e();
        synchronized (instance.g) {
            // The context is wrapped in f2.b_2 and passed to h together with menuArgument, after
            // the h != null condition is handed to g_2.k.
            g_2.k("MobileAds.initialize() must be called prior to opening debug menu.", instance.h != null);
            try {
                instance.h.y1(new f2.b_2<>(context), menuArgument);
            } catch (RemoteException e) {
                k_2.e("Unable to open debug menu.", e);
            }
        }
    }

    /**
     * Returns false only when h.i0 throws RemoteException, and true whenever that call returns.
     */
    public static boolean putPublisherFirstPartyIdEnabled(boolean enabled) {
        Y0_2 instance = Y0_2.e();
        synchronized (instance.g) {
            g_2.k("MobileAds.initialize() must be called prior to enable/disable the publisher first-party ID.", instance.h != null);
            try {
                instance.h.i0(enabled);
            } catch (RemoteException e) {
                k_2.e("Unable to " + (enabled ? "enable" : "disable") + " the publisher first-party ID.", e);
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null in two cases: jh.a gives no query info generator for the context, or P0 throws
     * RemoteException or IllegalArgumentException. Otherwise, the value that f2.b_2.I1 returns for
     * P0's result is cast to h_2.
     */
    public static h_2 registerCustomTabsSession(Context context, f_2 customTabsClient, String sessionArgument, a_2 customTabsCallback) {
        Y0_2.e();
        g_2.d("#008 Must be called on the main UI thread.");
        bj queryInfoGenerator = jh.a(context);
        if (queryInfoGenerator == null) {
            k_2.d("Internal error, query info generator is null.");
            return null;
        }
        try {
            return (h_2) f2.b_2.I1(queryInfoGenerator.P0(new f2.b_2<>(context), new f2.b_2<>(customTabsClient), sessionArgument, new f2.b_2<>(customTabsCallback)));
        } catch (RemoteException | IllegalArgumentException e) {
            k_2.e("Unable to register custom tabs session. Error: ", e);
            return null;
        }
    }

    /**
     * Passes the adapter's canonical class name to h under the g lock; a RemoteException is only
     * passed to k_2.
     */
    public static void registerRtbAdapter(Class<? extends RtbAdapter> cls) {
        Y0_2 instance = Y0_2.e();
        synchronized (instance.g) {
            try {
                instance.h.X(cls.getCanonicalName());
            } catch (RemoteException e) {
                k_2.e("Unable to register RtbAdapter", e);
            }
        }
    }

    public static void registerWebView(WebView webView) {
        Y0_2.e();
        g_2.d("#008 Must be called on the main UI thread.");
        // A null view is reported and the method returns before the generator lookup, which needs
        // the view's context for jh.a.
        if (webView == null) {
            k_2.d("The webview to be registered cannot be null.");
            return;
        }
        bj queryInfoGenerator = jh.a(webView.getContext());
        if (queryInfoGenerator == null) {
            k_2.d("Internal error, query info generator is null.");
            return;
        }
        try {
            queryInfoGenerator.a0(new f2.b_2<>(webView));
        } catch (RemoteException e) {
            k_2.e("", e);
        }
    }

    public static void setAppMuted(boolean muted) {
        Y0_2 instance = Y0_2.e();
        synchronized (instance.g) {
            g_2.k("MobileAds.initialize() must be called prior to setting app muted state.", instance.h != null);
            try {
                instance.h.x4(muted);
            } catch (RemoteException e) {
                k_2.e("Unable to set app mute state.", e);
            }
        }
    }

    public static void setAppVolume(float volume) {
        Y0_2 instance = Y0_2.e();
        // The range check runs before the lock: 0 and 1 pass, -0.1 and 1.01 fail, and NaN also
        // fails because NaN <= 1.0f is false.
        g_2.a("The app volume must be a value between 0 and 1 inclusive.", !(volume < 0.0f) && volume <= 1.0f);
        synchronized (instance.g) {
            g_2.k("MobileAds.initialize() must be called prior to setting the app volume.", instance.h != null);
            try {
                instance.h.A0(volume);
            } catch (RemoteException e) {
                k_2.e("Unable to set app volume.", e);
            }
        }
    }

    /**
     * Same lock, check and call pattern as setAppMuted, passing the plugin string to h.E0.
     */
    private static void setPlugin(String plugin) {
        Y0_2 instance = Y0_2.e();
        synchronized (instance.g) {
            g_2.k("MobileAds.initialize() must be called prior to setting the plugin.", instance.h != null);
            try {
                instance.h.E0(plugin);
            } catch (RemoteException e) {
                k_2.e("Unable to set plugin.", e);
            }
        }
    }

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        Y0_2 instance = Y0_2.e();
        g_2.a("Null passed to setRequestConfiguration.", requestConfiguration != null);
        synchronized (instance.g) {
            // The new configuration is always stored. It is sent to h only when h is non-null and
            // the child-directed or under-age tag differs from the previous configuration, so a
            // change to any other setting alone is stored without reaching h.
            RequestConfiguration requestConfiguration2 = instance.j;
            instance.j = requestConfiguration;
            if (instance.h != null && (requestConfiguration2.getTagForChildDirectedTreatment() != requestConfiguration.getTagForChildDirectedTreatment() || requestConfiguration2.getTagForUnderAgeOfConsent() != requestConfiguration.getTagForUnderAgeOfConsent())) {
                try {
                    instance.h.D2(new zzfw(requestConfiguration));
                } catch (RemoteException e) {
                    k_2.e("Unable to set request configuration parcel.", e);
                }
            }
        }
    }

    /**
     * Runs in two phases. Validation adds problems to hashSet and sets hasErrors; then, after the
     * status check, one zzfu per configuration is built and all of them go to c.z4 in a single
     * call.
     */
    public static void startPreload(Context context, List<K1.b_2> list, K1.a_2 preloadCallback) {
        Y0_2 instance = Y0_2.e();
        HashSet hashSet = new HashSet();
        HashMap map = new HashMap();
        for (K1.b_2 preloadConfiguration : list) {
            // Counts configurations per key, which m_2.e builds from b, "#" and a. Two entries
            // with the same b and a give a count of 2, and the duplicate message is added only
            // once because hashSet drops repeats.
            String key = m_2.e(String.valueOf(preloadConfiguration.b), "#", preloadConfiguration.a);
            map.put(key, Integer.valueOf(((Integer) map.getOrDefault(key, 0)).intValue() + 1));
        }
        Iterator it = map.entrySet().iterator();
        boolean hasErrors = false;
        while (it.hasNext()) {
            if (((Integer) ((Map.Entry) it.next()).getValue()).intValue() > 1) {
                hashSet.add("Preload configurations include duplicated ad unit IDs and ad format combinations");
                hasErrors = true;
            }
        }
        HashMap map2 = new HashMap();
        for (K1.b_2 preloadConfiguration2 : list) {
            AdFormat adFormat = preloadConfiguration2.b;
            // Formats outside Y0_2.k are reported and left out of map2. For supported formats,
            // buffer size d must lie in 0..15: 16 and -1 each add a message, while 0 and 15 pass.
            if (!Y0_2.k.contains(adFormat)) {
                hashSet.add("PreloadConfiguration ad format is not supported:".concat(String.valueOf(preloadConfiguration2.b)));
                hasErrors = true;
            } else {
                map2.compute(adFormat, new S0_2());
                int bufferSize = preloadConfiguration2.d;
                if (bufferSize > 15) {
                    Locale locale = Locale.US;
                    hashSet.add("Preload configurations' buffer size exceeds the maximum limit 15 for " + adFormat.name());
                    hasErrors = true;
                } else if (bufferSize < 0) {
                    Locale locale2 = Locale.US;
                    hashSet.add("Preload configurations' buffer size less than 0 for " + adFormat.name());
                    hasErrors = true;
                }
            }
        }
        // per-format limits on how many configurations may be preloaded
        Map.Entry[] limitEntries = {new AbstractMap.SimpleEntry<>(AdFormat.APP_OPEN_AD, (Integer) t.d.c.a(Ta.t4)),
                new AbstractMap.SimpleEntry<>(AdFormat.INTERSTITIAL, (Integer) t.d.c.a(Ta.r4)),
                new AbstractMap.SimpleEntry<>(AdFormat.REWARDED, (Integer) t.d.c.a(Ta.s4))};
        // Copies the three per-format limits into a map, rejecting null keys, null values and a
        // repeated key. The map is then wrapped as read-only.
        HashMap limits = new HashMap<>(3);
        for (int i = 0; i < 3; i++) {
            Map.Entry limitEntry = limitEntries[i];
            Object limitKey = limitEntry.getKey();
            Objects.requireNonNull(limitKey);
            Object limitValue = limitEntry.getValue();
            Objects.requireNonNull(limitValue);
            if (limits.put(limitKey, limitValue) != null) {
                limitKey.toString();
                throw new IllegalArgumentException("duplicate key: ".concat(String.valueOf(limitKey)));
            }
        }
        Map sizeLimits = Collections.unmodifiableMap(limits);
        for (Map.Entry entry : (Set<Map.Entry>) map2.entrySet()) {
            AdFormat adFormat2 = (AdFormat) entry.getKey();
            int count = ((Integer) entry.getValue()).intValue();
            // A format in map2 with no limit entry gets 0, so any positive count for it is
            // reported. For example, a limit of 2 with three configurations of that format adds
            // one size message.
            Integer limit = (Integer) sizeLimits.getOrDefault(adFormat2, 0);
            if (count > limit.intValue()) {
                Locale locale3 = Locale.US;
                hashSet.add("Preload configurations' size exceeds the maximum limit " + limit + " for " + adFormat2.name());
                hasErrors = true;
            }
        }
        Status status;
        if (hasErrors) {
            // Messages are joined with ", " in the HashSet's iteration order, not the order they
            // were added. The joined text goes to k_2 and becomes the Status message.
            StringBuilder sb = new StringBuilder();
            Iterator it2 = hashSet.iterator();
            while (it2.hasNext()) {
                sb.append((String) it2.next());
                if (it2.hasNext()) {
                    sb.append(", ");
                }
            }
            String errorMessage = sb.toString();
            k_2.d(errorMessage);
            status = new Status(13, errorMessage, null, null);
        } else {
            status = Status.v;
        }
        String statusMessage = status.s;
        g_2.a(statusMessage == null ? "" : statusMessage, status.o());
        Ta.a(context);
        // c is created only while it is null and is reused by later calls. This path locks b
        // rather than g.
        synchronized (instance.b) {
            if (instance.c == null) {
                q_2 serviceFactory = s_2.f.b;
                instance.c = (W_2) new y1.m_2(serviceFactory, context, new sf()).d(context, false);
            }
            ArrayList arrayList = new ArrayList();
            for (K1.b_2 preloadConfiguration3 : list) {
                zzm request = z1_2.a(context, preloadConfiguration3.c.zza());
                // Every request gets the is_sdk_preload flag set to true.
                request.t.putBoolean("is_sdk_preload", true);
                int bufferSize = preloadConfiguration3.d;
                // A buffer size of 0 or less is replaced by a flag value for ordinals 1, 2 and 5,
                // and by 1 for any other format.
                if (bufferSize <= 0) {
                    bufferSize = 1;
                    switch (preloadConfiguration3.b.ordinal()) {
                        case 1:
                            bufferSize = ((Integer) t.d.c.a(Ta.z)).intValue();
                            break;
                        case 2:
                            bufferSize = ((Integer) t.d.c.a(Ta.A)).intValue();
                            break;
                        case 5:
                            bufferSize = ((Integer) t.d.c.a(Ta.y)).intValue();
                            break;
                    }
                }
                int maxFlag = 1;
                switch (preloadConfiguration3.b.ordinal()) {
                    case 1:
                        maxFlag = ((Integer) t.d.c.a(Ta.w)).intValue();
                        break;
                    case 2:
                        maxFlag = ((Integer) t.d.c.a(Ta.x)).intValue();
                        break;
                    case 5:
                        maxFlag = ((Integer) t.d.c.a(Ta.v)).intValue();
                        break;
                }
                // Clamps the per-format maximum to 1..15; for example, a flag of 20 gives 15 and a
                // flag of 0 gives 1.
                int maxSize = Math.max(Math.min(maxFlag, 15), 1);
                int minFlag = 1;
                switch (preloadConfiguration3.b.ordinal()) {
                    case 1:
                        minFlag = ((Integer) t.d.c.a(Ta.C)).intValue();
                        break;
                    case 2:
                        minFlag = ((Integer) t.d.c.a(Ta.D)).intValue();
                        break;
                    case 5:
                        minFlag = ((Integer) t.d.c.a(Ta.B)).intValue();
                        break;
                }
                // The final buffer is bufferSize capped at maxSize, but raised to at least
                // minFlag, which is itself capped at maxSize. For example, bufferSize 4, maxSize
                // 15 and minFlag 2 give max(4, 2) = 4; bufferSize 20, maxSize 10 and minFlag 3
                // give max(10, 3) = 10.
                arrayList.add(new zzfu(preloadConfiguration3.a, preloadConfiguration3.b.getValue(), request, Math.max(Math.min(bufferSize, maxSize), Math.min(minFlag, maxSize))));
            }
            try {
                // All requests are sent in one call, and a RemoteException from it is only passed
                // to k_2.
                instance.c.z4(arrayList, new V0_2("com.google.android.gms.ads.internal.client.IAdPreloadCallback"));
            } catch (RemoteException e) {
                k_2.e("Unable to start preload.", e);
            }
        }
    }

    /**
     * Passes the caller's listener through to g on the shared object; the one-argument overload
     * passes null in its place.
     */
    public static void initialize(Context context, c_2 onInitializationCompleteListener) {
        Y0_2.e().g(context, onInitializationCompleteListener);
    }
}
