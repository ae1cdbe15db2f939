/*
 * Groups unrelated static helpers with a small factory whose behaviour depends on kind. The static
 * helpers cover: question-mark placeholder lists, set sealing, permission and app-op checks, array
 * copy and range helpers with default-argument masks, coroutine exception dispatch, lazy creation,
 * scoped execution and launching an ad overlay. Instances implement three factory interfaces.
 * isSupported declines every class and createInstance throws. construct builds an empty
 * insertion-ordered map. zza reads a value from a supplier chosen by kind. The helpers share no
 * mutable state, and kind is fixed at construction.
 */
package app.ads;

import async.ExceptionHandler;
import async.FailedState;
import async.ScopedRunner;
import async.WorkJob;

import analytics.ObjectFactory;

import builders.MapBuffer;
import builders.SetBuffer;

import client.ClickListener;

import compat.AppOpsApi29;
import compat.AppOpsHelper;

import core.Failures;
import core.LockedLazy;

import ctx.ExecutionContext;

import factory.InstanceFactory;

import frames.ResumableFrame;

import functions.Action;
import functions.BiFunction;

import handlers.ContextMarker;
import handlers.HandlerRegistry;

import markers.SuspendMarker;

import nullness.NullChecks;

import services.ServiceRegistry;

import starters.Starter;

import app.log.UiHandler;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel;
import com.google.android.gms.ads.internal.overlay.zzc;
import com.google.android.gms.internal.ads.Gr;
import com.google.android.gms.internal.measurement.A5;
import com.google.android.gms.internal.measurement.B3_2;
import com.google.android.gms.internal.measurement.B5;
import com.google.android.gms.internal.measurement.D3_2;
import com.google.android.gms.internal.measurement.D4_2;
import com.google.android.gms.internal.measurement.E4_2;
import com.google.android.gms.internal.measurement.I5;
import com.google.android.gms.internal.measurement.J4_2;
import com.google.android.gms.internal.measurement.K4_2;
import com.google.android.gms.internal.measurement.L5;
import com.google.android.gms.internal.measurement.V1_2;
import com.google.android.gms.internal.measurement.X4_2;
import com.google.android.gms.internal.measurement.a5_2;
import com.google.android.gms.internal.measurement.t4_2;
import com.google.android.gms.internal.measurement.u5_2;
import com.google.android.gms.internal.measurement.v5_2;
import com.google.android.gms.internal.measurement.w4_2;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

public class CoreUtils implements InstanceFactory, B3_2, ObjectFactory {
    /**
     * Chooses what zza reads: values 12 to 20 have their own cases, and any other value falls to
     * the default case.
     */
    public final int kind;

    public CoreUtils(int i) {
        this.kind = i;
    }

    public static WorkJob newWorkJob() {
        return new WorkJob(null);
    }

    // Appends count "?" placeholders separated by commas.
    public static final void appendPlaceholders(int count, StringBuilder builder) {
        for (int index = 0; index < count; index++) {
            builder.append("?");
            // Example: count 3 appends ?,?,? because the comma is skipped after the last index. A
            // count of 0 or less appends nothing.
            if (index < count - 1) {
                builder.append(",");
            }
        }
    }

    /**
     * The backing map is sealed before its size is checked. An empty set is replaced by the shared
     * EMPTY instance, and a non-empty one is returned as is.
     */
    public static SetBuffer sealSet(SetBuffer set) {
        MapBuffer backing = set.backing;
        backing.seal();
        return backing.size <= 0 ? SetBuffer.EMPTY : set;
    }

    // Returns 0 when granted, -1 when the permission is denied and -2 when its app op is denied.
    public static int checkPermission(Context context, String permission) {
        int myPid = android.os.Process.myPid();
        int myUid = android.os.Process.myUid();
        String packageName = context.getPackageName();
        // A platform result of -1 returns denied at once, without consulting app ops.
        int permissionResult = context.checkPermission(permission, myPid, myUid);
        int result = -1;
        if (permissionResult != -1) {
            // A permission with no associated app op is granted as soon as the platform check
            // passes.
            String op = AppOpsHelper.permissionToOp(permission);
            if (op != null) {
                // With no package name, the first package for this uid is used. If the uid has no
                // packages, the result stays -1.
                if (packageName == null) {
                    String[] packagesForUid = context.getPackageManager().getPackagesForUid(myUid);
                    if (packagesForUid == null || packagesForUid.length <= 0) {
                        return result;
                    }
                    packageName = packagesForUid[0];
                }
                int myUid2 = android.os.Process.myUid();
                String packageName2 = context.getPackageName();
                int mode;
                // The API 29 path is used only when the uid and package match this process on API
                // 29 or later. Otherwise noteProxyOp decides the mode.
                if (myUid2 == myUid && Objects.equals(packageName2, packageName)) {
                    if (Build.VERSION.SDK_INT >= 29) {
                        AppOpsManager manager = AppOpsApi29.appOpsManager(context);
                        mode = AppOpsApi29.checkOp(manager, op, Binder.getCallingUid(), packageName);
                        // The second check, against this process's uid and op package, runs only
                        // when the calling-uid check returned 0, so both must allow the op.
                        if (mode == 0) {
                            mode = AppOpsApi29.checkOp(manager, op, myUid, AppOpsApi29.opPackageName(context));
                        }
                    } else {
                        mode = AppOpsHelper.noteProxyOp(AppOpsHelper.systemService(context, AppOpsManager.class), op, packageName);
                    }
                } else {
                    mode = AppOpsHelper.noteProxyOp(AppOpsHelper.systemService(context, AppOpsManager.class), op, packageName);
                }
                // Any mode other than 0 counts as an app-op denial, which is distinct from the -1
                // permission denial.
                if (mode != 0) {
                    return -2;
                }
            }
            result = 0;
        }
        return result;
    }

    /**
     * Copies source elements from startIndex up to, but not including, endIndex into destination
     * at destinationOffset. Example: start 2, end 5, offset 1 copies three elements into
     * destination slots 1 to 3. Bad ranges are rejected by System.arraycopy.
     */
    public static void copyObjectsInto(int destinationOffset, int startIndex, int endIndex, Object[] source, Object[] destination) {
        NullChecks.requireParam(source, "<this>");
        NullChecks.requireParam(destination, "destination");
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    /**
     * A FailedState is passed through Failures.failureOf with its saved cause. Any other value is
     * returned unchanged.
     */
    public static final Object getOrThrow(Object obj) {
        return obj instanceof FailedState ? Failures.failureOf(((FailedState) obj).cause) : obj;
    }

    /**
     * Arrays.asList gives a fixed-size view backed by the array, so writes through the list change
     * the array.
     */
    public static List asList(Object[] objArr) {
        NullChecks.requireParam(objArr, "<this>");
        List listAsList = Arrays.asList(objArr);
        NullChecks.requireValue(listAsList, "asList(...)");
        return listAsList;
    }

    /**
     * Sets slots fromIndex up to, but not including, toIndex to null, dropping those references.
     * An empty range changes nothing.
     */
    public static void clearRange(Object[] objArr, int fromIndex, int toIndex) {
        NullChecks.requireParam(objArr, "<this>");
        Arrays.fill(objArr, fromIndex, toIndex, null);
    }

    /**
     * Only a toIndex past the length is reported here, with a size message, and that check also
     * means the copy is never padded with nulls. A negative or too-large fromIndex, or a fromIndex
     * above toIndex, is left to Arrays.copyOfRange to reject.
     */
    public static Object[] copyOfRange(Object[] objArr, int fromIndex, int toIndex) {
        NullChecks.requireParam(objArr, "<this>");
        int length = objArr.length;
        if (toIndex > length) {
            throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + length + ").");
        }
        Object[] objArrCopyOfRange = Arrays.copyOfRange(objArr, fromIndex, toIndex);
        NullChecks.requireValue(objArrCopyOfRange, "copyOfRange(...)");
        return objArrCopyOfRange;
    }

    // Bit 4 of mask means the start index was omitted and defaults to 0.
    public static void copyObjectsIntoDefault(int startIndex, int endIndex, int mask, Object[] source, Object[] destination) {
        // The destination offset is always 0 here. Example: mask 4 with startIndex 7 copies from
        // index 0 to endIndex.
        copyObjectsInto(0, (mask & 4) != 0 ? 0 : startIndex, endIndex, source, destination);
    }

    // Bit 8 of mask means the end index was omitted and defaults to the source length.
    public static void copyIntsIntoDefault(int endIndex, int mask, int[] source, int[] destination) {
        // Start and destination offset are both fixed at 0. Example: mask 8 with a 5-element
        // source copies all five elements, whatever endIndex is.
        copyIntsInto(0, 0, (mask & 8) != 0 ? source.length : endIndex, source, destination);
    }

    public static void copyIntsInto(int destinationOffset, int startIndex, int endIndex, int[] source, int[] destination) {
        NullChecks.requireParam(source, "<this>");
        NullChecks.requireParam(destination, "destination");
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    /**
     * Each registered handler is tried in turn, and one that throws does not stop the rest. Its
     * failure goes to the current thread's uncaught-exception handler. If the handler rethrew the
     * original exception, that exception is reported unchanged. Otherwise a wrapper is reported,
     * after it and the original are passed to V1_2.a. Once all handlers have run, the original is
     * passed to V1_2.a with a ContextMarker for the context, ignoring any failure, and then always
     * goes to the uncaught-exception handler.
     */
    public static final void handleCoroutineException(ExecutionContext context, Throwable exception) {
        for (ExceptionHandler handler : HandlerRegistry.all) {
            try {
                handler.handle(context, exception);
            } catch (Throwable handlerError) {
                Throwable reported;
                if (exception == handlerError) {
                    reported = exception;
                } else {
                    reported = new RuntimeException("Exception while trying to handle coroutine exception", handlerError);
                    V1_2.a(reported, exception);
                }
                Thread thread = Thread.currentThread();
                thread.getUncaughtExceptionHandler().uncaughtException(thread, reported);
            }
        }
        try {
            V1_2.a(exception, new ContextMarker(context));
        } catch (Throwable ignored) {
        }
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
    }

    /**
     * Rejects a null initializer at once, rather than when the lazy value is first used.
     */
    public static LockedLazy lazyOf(Action initializer) {
        NullChecks.requireParam(initializer, "initializer");
        return new LockedLazy<>(initializer);
    }

    // Maps a zero-based ordinal to its code in {1, 2, 3}; unknown ordinals give 1.
    public static int codeForOrdinal(int ordinal) {
        int[] codes = {1, 2, 3};
        for (int index = 0; index < 3; index++) {
            int code = codes[index];
            int codeOrdinal = code - 1;
            if (code == 0) {
                throw null;
            }
            // A code's ordinal is the code minus 1, so ordinal 0 gives 1, 1 gives 2 and 2 gives 3.
            // Ordinal 5 matches none and gets the fallback 1.
            if (codeOrdinal == ordinal) {
                return code;
            }
        }
        return 1;
    }

    /**
     * The frame must carry a non-null context. The frame and context are wrapped in a
     * ScopedRunner, which serves as both arguments to Starter.startDirect with the block, and its
     * result is returned as is.
     */
    public static final Object runScoped(BiFunction biFunction, ResumableFrame frame) {
        ExecutionContext context = frame.context;
        NullChecks.require(context);
        ScopedRunner runner = new ScopedRunner<>(frame, context);
        Object result = Starter.startDirect(runner, runner, biFunction);
        SuspendMarker marker = SuspendMarker.COROUTINE_SUSPENDED;
        return result;
    }

    /**
     * There are two paths. When B is 4 and t_2 is null, the click listener and L are notified and
     * OverlayLauncher launches the overlay directly. Every other parcel starts the overlay
     * activity, with the parcel carried in a one-entry bundle.
     */
    public static final void launchOverlay(Context context, AdOverlayInfoParcel adOverlayInfoParcel, boolean callOnOverlayOpened) {
        if (adOverlayInfoParcel.B == 4 && adOverlayInfoParcel.t_2 == null) {
            ClickListener clickListener = adOverlayInfoParcel.s;
            if (clickListener != null) {
                clickListener.onAdClicked();
            }
            Gr gr = adOverlayInfoParcel.L;
            if (gr != null) {
                gr.A();
            }
            Activity activity = adOverlayInfoParcel.u.d();
            zzc zzcVar = adOverlayInfoParcel.r;
            // The activity is used as the launch context only when zzc exists, its A flag is set
            // and an activity is available. Otherwise the given context is used.
            Context launchContext = zzcVar != null && zzcVar.A && activity != null ? activity : context;
            OverlayLauncher launcher = ServiceRegistry.INSTANCE.overlayLauncher;
            LaunchCallback callback = zzcVar != null ? zzcVar.z : null;
            OverlayLauncher.launch(launchContext, zzcVar, adOverlayInfoParcel.z, callback);
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context, "com.google.android.gms.ads.AdActivity");
        intent.putExtra("com.google.android.gms.ads.internal.overlay.useClientJar", adOverlayInfoParcel.D.u);
        intent.putExtra("shouldCallOnOverlayOpened", callOnOverlayOpened);
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("com.google.android.gms.ads.inernal.overlay.AdOverlayInfo", adOverlayInfoParcel);
        intent.putExtra("com.google.android.gms.ads.inernal.overlay.AdOverlayInfo", bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(268435456);
        }
        UiHandler ui = ServiceRegistry.INSTANCE.ui;
        UiHandler.startActivity(context, intent);
    }

    @Override // InstanceFactory
    public boolean isSupported(Class cls) {
        return false;
    }

    @Override // InstanceFactory
    public D3_2 createInstance(Class cls) {
        throw new IllegalStateException("This should never be called.");
    }

    @Override // ObjectFactory
    public Object construct() {
        // Each call gives a new empty LinkedHashMap, which keeps entries in insertion order.
        return new LinkedHashMap<>();
    }

    @Override // com.google.android.gms.internal.measurement.B3_2
    public Object zza() {
        switch (this.kind) {
            case 12:
                return ((A5) B5.s.get()).d();
            case 13:
                return Boolean.valueOf(((J4_2) K4_2.s.get()).zzb());
            case 14:
                return Boolean.valueOf(((D4_2) E4_2.s.get()).zzb());
            case 15:
                return Integer.valueOf((int) ((w4_2) t4_2.s.get()).U());
            case 16:
                return Long.valueOf(((w4_2) t4_2.s.get()).C());
            case 17:
                return ((u5_2) v5_2.s.get()).c();
            case 18:
                return Integer.valueOf((int) ((w4_2) t4_2.s.get()).k());
            case 19:
                return Long.valueOf(((w4_2) t4_2.s.get()).c());
            case 20:
                return ((L5) I5.s.get()).a();
            default:
                return Boolean.valueOf(((a5_2) X4_2.s.get()).zzb());
        }
    }
}
