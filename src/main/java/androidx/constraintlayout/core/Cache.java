/*
 * Holds four untyped fields whose roles depend on which constructor built the object, and each
 * method casts them to the types one constructor stored, so it only works on an instance made that
 * way. The int constructor builds Settings pools by default, or, for 2 to 5, a graph with pooled
 * lists, collection maps, an empty list or an interpreter setup. addNode, dfs, getEmptyList and
 * poolList use the mode-2 layout. The four-argument constructor prepares then, which turns two
 * installation tasks into a backend fetch. The parent-and-evaluator constructor makes a variable
 * scope used by the zz methods, with a local map, a protected-name map, a parent link and an
 * evaluator.
 */
package androidx.constraintlayout.core;

import android.content.ComponentName;
import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;
import android.util.SparseArray;

import androidx.appcompat.R$dimen;
import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;
import androidx.core.util.Pools$SimplePool;
import androidx.transition.ViewOverlayApi18;

import com.google.android.gms.ads.nativead.zzb;
import com.google.android.gms.internal.ads.zzbk;
import com.google.android.gms.internal.measurement.zzae;
import com.google.android.gms.internal.measurement.zzag;
import com.google.android.gms.internal.measurement.zzah;
import com.google.android.gms.internal.measurement.zzao;
import com.google.android.gms.internal.measurement.zzap;
import com.google.android.gms.internal.measurement.zzaq;
import com.google.android.gms.internal.measurement.zzgt;
import com.google.android.gms.internal.measurement.zzv;
import com.google.android.gms.internal.measurement.zzy;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.R$color;
import com.google.firebase.crashlytics.internal.stacktrace.StackTraceTrimmingStrategy;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigClientException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

import okhttp3.internal.http2.Settings;

public class Cache implements Continuation {
    /**
     * First slot: a Settings pool by default, the list pool in mode 2, the evaluator in mode 5,
     * the fetch handler, the throwable's message, or the parent scope (null at the top) in a scope
     * instance.
     */
    public Object optimizedArrayRowPool;
    /**
     * Second slot: the node-to-edge-list map in mode 2, the working child scope in mode 5, the
     * installation ID task, the exception class name, or a scope's evaluator.
     */
    public Object arrayRowPool;
    /**
     * Third slot: in a scope instance, the map of names defined in this scope, which zzd, zzh and
     * zze search before the parent; mode 5 keeps its top scope here.
     */
    public Object solverVariablePool;
    /**
     * Fourth slot: in a scope instance, a map whose keys zze and zzf never write; otherwise the
     * fetch date, the wrapped cause (null at the chain's end), the component name or mode 5's
     * holder.
     */
    public Object mIndexedVariables;

    /**
     * Any value other than 2, 3, 4 or 5 takes the default branch, e.g. 0 builds three
     * Settings(256, 1) pools and a 32-slot SolverVariable array.
     */
    public Cache(int i) {
        if (i != 2) {
            if (i != 3) {
                if (i != 4) {
                    if (i != 5) {
                        this.optimizedArrayRowPool = new Settings(256, 1);
                        this.arrayRowPool = new Settings(256, 1);
                        this.solverVariablePool = new Settings(256, 1);
                        this.mIndexedVariables = new SolverVariable[32];
                        return;
                    }
                    zzbk evaluator = new zzbk(15);
                    this.optimizedArrayRowPool = evaluator;
                    // The top scope has no parent; the child made by zzc on the next line becomes
                    // the working scope, so names set in the top scope such as "require" stay
                    // reachable from it through zzh.
                    this.solverVariablePool = new Cache((Cache) null, evaluator);
                    this.arrayRowPool = ((Cache) this.solverVariablePool).zzc();
                    ViewOverlayApi18 viewOverlayApi18 = new ViewOverlayApi18(11);
                    this.mIndexedVariables = viewOverlayApi18;
                    ((Cache) this.solverVariablePool).zze("require", new zzv((ViewOverlayApi18) viewOverlayApi18));
                    Callable callable = zzy::new;
                    ((Map) ((ViewOverlayApi18) this.mIndexedVariables).mViewOverlay).put("internal.platform", callable);
                    ((Cache) this.solverVariablePool).zze("runtime.counter", new zzah(Double.valueOf(0.0d)));
                    return;
                }
                // Mode 4 sets only this field; the other three stay null.
                this.mIndexedVariables = Collections.emptyList();
                return;
            }
            this.optimizedArrayRowPool = new ArrayMap();
            this.arrayRowPool = new SparseArray();
            this.solverVariablePool = new LongSparseArray();
            this.mIndexedVariables = new ArrayMap();
            return;
        }
        // Mode 2 keeps up to 10 cleared lists for reuse by getEmptyList and poolList.
        this.optimizedArrayRowPool = new Pools$SimplePool(10);
        this.arrayRowPool = new SimpleArrayMap();
        this.solverVariablePool = new ArrayList();
        this.mIndexedVariables = new HashSet();
    }

    public Cache(ConfigFetchHandler fetchHandler, Task installationIdTask, Task installationTokenTask, Date date) {
        this.optimizedArrayRowPool = fetchHandler;
        this.arrayRowPool = installationIdTask;
        this.solverVariablePool = installationTokenTask;
        this.mIndexedVariables = date;
    }

    /**
     * Each instance gets its own fresh Object in the first slot.
     */
    public Cache(ICustomTabsService iCustomTabsService, ICustomTabsCallback iCustomTabsCallback, ComponentName componentName) {
        this.optimizedArrayRowPool = new Object();
        this.arrayRowPool = iCustomTabsService;
        this.solverVariablePool = iCustomTabsCallback;
        this.mIndexedVariables = componentName;
    }

    /**
     * Recurses on getCause, so each link of the cause chain gets its own Cache: an exception with
     * one cause gives two, the outer's fourth field pointing to the inner, whose fourth field is
     * null.
     */
    public Cache(Throwable throwable, StackTraceTrimmingStrategy stackTraceTrimmingStrategy) {
        this.optimizedArrayRowPool = throwable.getLocalizedMessage();
        this.arrayRowPool = throwable.getClass().getName();
        this.solverVariablePool = stackTraceTrimmingStrategy.getTrimmedStackTrace(throwable.getStackTrace());
        Throwable cause = throwable.getCause();
        this.mIndexedVariables = cause != null ? new Cache(cause, stackTraceTrimmingStrategy) : null;
    }

    /**
     * parentScope may be null for a top scope, which is where the lookup chains in zzd and zzh
     * stop.
     */
    public Cache(Cache parentScope, zzbk evaluator) {
        this.solverVariablePool = new HashMap();
        this.mIndexedVariables = new HashMap();
        this.optimizedArrayRowPool = parentScope;
        this.arrayRowPool = evaluator;
    }

    /**
     * A new node gets a null edge list, and an existing key is left alone, so its edge list is
     * never overwritten.
     */
    public void addNode(Object object) {
        if (!(((SimpleArrayMap) this.arrayRowPool).indexOfKey(object) >= 0)) {
            ((SimpleArrayMap) this.arrayRowPool).put(object, null);
        }
    }

    /**
     * Post-order walk that appends obj after everything its edges reach, so arrayList ends in
     * dependency order while hashSet holds the nodes on the current path. With a→[b], b→[c],
     * dfs(a) appends c, b, a. A node already in arrayList is skipped; meeting one still on the
     * path throws, e.g. a→[b], b→[a] throws when the walk reaches a again.
     */
    public void dfs(Object obj, ArrayList arrayList, HashSet hashSet) {
        if (!arrayList.contains(obj)) {
            if (!hashSet.contains(obj)) {
                hashSet.add(obj);
                // A node with no entry, or the null entry addNode gives it, is a leaf.
                ArrayList edges = (ArrayList) ((SimpleArrayMap) this.arrayRowPool).getOrDefault(obj, (Object) null);
                if (edges != null) {
                    int size = edges.size();
                    for (int i = 0; i < size; i++) {
                        dfs(edges.get(i), arrayList, hashSet);
                    }
                }
                // Leaving the path before being appended lets a node reached again from another
                // branch count as done, not as a cycle.
                hashSet.remove(obj);
                arrayList.add(obj);
                return;
            }
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
    }

    /**
     * Lists coming from poolList are already empty, so callers get an empty list either way.
     */
    public ArrayList getEmptyList() {
        ArrayList arrayList = (ArrayList) ((Pools$SimplePool) this.optimizedArrayRowPool).acquire();
        return arrayList == null ? new ArrayList() : arrayList;
    }

    /**
     * Clearing first means a later getEmptyList caller never sees old items; SimplePool.release
     * throws IllegalStateException if this list is already pooled, and does not keep it once 10
     * are held.
     */
    public void poolList(ArrayList arrayList) {
        arrayList.clear();
        ((Pools$SimplePool) this.optimizedArrayRowPool).release(arrayList);
    }

    @Override
    public Object then(Task task) throws Exception {
        Task result;
        ConfigFetchHandler configFetchHandler = (ConfigFetchHandler) this.optimizedArrayRowPool;
        Task installationIdTask = (Task) this.arrayRowPool;
        Task installationTokenTask = (Task) this.solverVariablePool;
        Date date = (Date) this.mIndexedVariables;
        int[] backoffDurations = ConfigFetchHandler.BACKOFF_TIME_DURATIONS_IN_MINUTES;
        if (!installationIdTask.isSuccessful()) {
            result = Tasks.forException(new FirebaseRemoteConfigClientException("Firebase Installations failed to get installation ID for fetch.", installationIdTask.getException()));
        } else if (!installationTokenTask.isSuccessful()) {
            result = Tasks.forException(new FirebaseRemoteConfigClientException("Firebase Installations failed to get installation auth token for fetch.", installationTokenTask.getException()));
        } else {
            String installationId = (String) installationIdTask.getResult();
            String token = ((InstallationTokenResult) installationTokenTask.getResult()).getToken();
            Objects.requireNonNull(configFetchHandler);
            try {
                ConfigFetchHandler.FetchResponse fetchFromBackend = configFetchHandler.fetchFromBackend(installationId, token, date);
                // A nonzero status is returned as-is; status 0 means new configs came back, so
                // they are written to the fetched-configs cache and the continuation built from
                // the response runs only if that put succeeds.
                if (fetchFromBackend.status != 0) {
                    result = Tasks.forResult(fetchFromBackend);
                } else {
                    result = configFetchHandler.fetchedConfigsCache.put(fetchFromBackend.fetchedConfigs)
                            .onSuccessTask(configFetchHandler.executor, new zzb(fetchFromBackend));
                }
            } catch (FirebaseRemoteConfigException e) {
                // Backend errors become a failed task instead of being thrown out of then.
                result = Tasks.forException(e);
            }
        }
        return result;
    }

    /**
     * Runs the statements in order against cache and returns the last value, or zzap.zzf when
     * there are none; a zzaq or zzao result is passed through the evaluator in the first slot
     * again before the next statement.
     */
    public zzap zza(Cache cache, zzgt... statements) {
        zzap result = zzap.zzf;
        for (zzgt statement : statements) {
            result = R$color.zzb(statement);
            R$dimen.zzk((Cache) this.solverVariablePool);
            if ((result instanceof zzaq) || (result instanceof zzao)) {
                result = ((zzbk) this.optimizedArrayRowPool).zzb(cache, result);
            }
        }
        return result;
    }

    /**
     * Evaluates the block's entries in this scope in the order its index iterator gives and
     * returns the first zzag result at once; otherwise the last result, or zzap.zzf for an empty
     * block.
     */
    public zzap zzb(zzae block) {
        zzap result = zzap.zzf;
        Iterator<Integer> it = block.zzg();
        while (true) {
            if (!it.hasNext()) {
                return result;
            }
            int intValue = it.next().intValue();
            result = ((zzbk) this.arrayRowPool).zzb(this, block.zzl(intValue));
            if (result instanceof zzag) {
                return result;
            }
        }
    }

    public zzap zza(zzap value) {
        return ((zzbk) this.arrayRowPool).zzb(this, (zzap) value);
    }

    /**
     * The child shares this scope's evaluator; lookups that miss in the child continue here.
     */
    public Cache zzc() {
        return new Cache(this, (zzbk) this.arrayRowPool);
    }

    /**
     * Checks this scope, then each ancestor in turn; false only when no scope in the chain has the
     * name.
     */
    public boolean zzd(String str) {
        if (((Map) this.solverVariablePool).containsKey(str)) {
            return true;
        }
        Cache cache = (Cache) this.optimizedArrayRowPool;
        if (cache != null) {
            return cache.zzd(str);
        }
        return false;
    }

    /**
     * If the name is absent here but defined in an ancestor, the write goes up to the nearest
     * ancestor holding it; otherwise it lands here. A name in the protected map of the scope that
     * would take the write is left unchanged, and a null value removes the name instead of storing
     * it.
     */
    public void zze(String str, zzap value) {
        if (!((Map) this.solverVariablePool).containsKey(str) && ((Cache) this.optimizedArrayRowPool) != null && ((Cache) this.optimizedArrayRowPool).zzd(str)) {
            ((Cache) this.optimizedArrayRowPool).zze(str, value);
        } else if (!((Map) this.mIndexedVariables).containsKey(str)) {
            if (value == null) {
                ((Map) this.solverVariablePool).remove(str);
            } else {
                ((Map) this.solverVariablePool).put(str, value);
            }
        }
    }

    /**
     * Writes to this scope only, ignoring ancestors, so it can shadow a parent's name; the
     * protected-name and null rules are those of zze.
     */
    public void zzf(String str, zzap value) {
        if (!((Map) this.mIndexedVariables).containsKey(str)) {
            if (value == null) {
                ((Map) this.solverVariablePool).remove(str);
            } else {
                ((Map) this.solverVariablePool).put(str, value);
            }
        }
    }

    /**
     * Returns the value from the nearest scope that has the name; if none does it throws, e.g.
     * zzh("x") gives "x is not defined".
     */
    public zzap zzh(String str) {
        if (((Map) this.solverVariablePool).containsKey(str)) {
            return (zzap) ((Map) this.solverVariablePool).get(str);
        }
        Cache cache = (Cache) this.optimizedArrayRowPool;
        if (cache != null) {
            return cache.zzh(str);
        }
        throw new IllegalArgumentException(String.format("%s is not defined", new Object[]{str}));
    }
}
