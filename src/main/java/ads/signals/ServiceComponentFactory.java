/*
 * Builds one of two composite objects on demand from a set of providers, choosing by the mode its
 * constructor fixed. Both constructors fill the same twelve provider fields, but in different
 * parameter orders and with different expected types, so each field's role depends on the mode.
 * For example, in mode 0 schedulerProvider supplies the ScheduledExecutorService, while in mode 1
 * executorProvider does. zzb dispatches on mode, building a q_2 inline for 0 or delegating to
 * create for 1. A mismatch between wiring and mode only surfaces as a ClassCastException inside
 * zzb.
 */
package ads.signals;

import android.content.Context;

import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;
import com.google.android.gms.internal.ads.Dz;
import com.google.android.gms.internal.ads.EF;
import com.google.android.gms.internal.ads.L6;
import com.google.android.gms.internal.ads.LE;
import com.google.android.gms.internal.ads.MF;
import com.google.android.gms.internal.ads.Tl;
import com.google.android.gms.internal.ads.Tq;
import com.google.android.gms.internal.ads.UU;
import com.google.android.gms.internal.ads.VE;
import com.google.android.gms.internal.ads.VU;
import com.google.android.gms.internal.ads.WU;
import com.google.android.gms.internal.ads.Yl;
import com.google.android.gms.internal.ads.Yu;
import com.google.android.gms.internal.ads.ZU;
import com.google.android.gms.internal.ads.cG;
import com.google.android.gms.internal.ads.ep;
import com.google.android.gms.internal.ads.fG;
import com.google.android.gms.internal.ads.fv;
import com.google.android.gms.internal.ads.hp;
import com.google.android.gms.internal.ads.iq;
import com.google.android.gms.internal.ads.mm;
import com.google.android.gms.internal.ads.ny;
import com.google.android.gms.internal.ads.qb;
import com.google.android.gms.internal.ads.rb;
import com.google.android.gms.internal.ads.ts;
import com.google.android.gms.internal.ads.yj;
import com.google.android.gms.internal.ads.yz;
import com.google.android.gms.internal.ads.zj;

import I1.O_2;
import I1.b_2;
import I1.q_2;

import java.util.concurrent.ScheduledExecutorService;

public final class ServiceComponentFactory implements VU {
  // Selects what zzb() builds: 0 for a q_2, 1 for a Dz.
  public final int mode;
  /**
   * Typed Object because mode 0 stores a WU here and reads its field a directly, while mode 1
   * stores a UU and calls zzb on it.
   */
  public final Object instanceProvider;
  public final Yl contextProvider;
  public final UU clientProvider;
  public final UU requestProvider;
  public final UU schedulerProvider;
  public final UU monitorProvider;
  public final UU tracerProvider;
  /**
   * versionProvider is typed VU and settingsProvider ZU so that one field fits both wirings. Mode
   * 0 passes an mm and an rb, both read through a(); mode 1 passes a ts and a UU.
   */
  public final VU versionProvider;
  public final ZU settingsProvider;
  public final UU loggerProvider;
  public final UU executorProvider;
  public final UU stateProvider;

  /**
   * This is the mode 0 wiring. The WU, mm and rb parameter types are the types that case 0 of zzb
   * casts back to.
   */
  public ServiceComponentFactory(
      WU instanceProvider,
      Yl contextProvider,
      UU clientProvider,
      UU requestProvider,
      UU schedulerProvider,
      UU monitorProvider,
      UU tracerProvider,
      mm versionProvider,
      rb settingsProvider,
      UU loggerProvider,
      UU executorProvider,
      UU stateProvider) {
    // Set once and final, so an instance keeps the wiring it was built with.
    mode = 0;
    this.instanceProvider = instanceProvider;
    this.contextProvider = contextProvider;
    this.clientProvider = clientProvider;
    this.requestProvider = requestProvider;
    this.schedulerProvider = schedulerProvider;
    this.monitorProvider = monitorProvider;
    this.tracerProvider = tracerProvider;
    this.versionProvider = versionProvider;
    this.settingsProvider = settingsProvider;
    this.loggerProvider = loggerProvider;
    this.executorProvider = executorProvider;
    this.stateProvider = stateProvider;
  }

  /**
   * This is the mode 1 wiring: the same providers come in another order, with instanceProvider and
   * settingsProvider as plain UU and versionProvider as a ts. Swapping two UU arguments here still
   * compiles but gives the built object the wrong inputs.
   */
  public ServiceComponentFactory(
      Yl contextProvider,
      UU clientProvider,
      UU requestProvider,
      UU schedulerProvider,
      UU monitorProvider,
      UU tracerProvider,
      UU loggerProvider,
      UU executorProvider,
      UU stateProvider,
      UU instanceProvider,
      ts versionProvider,
      UU settingsProvider) {
    mode = 1;
    this.contextProvider = contextProvider;
    this.clientProvider = clientProvider;
    this.requestProvider = requestProvider;
    this.schedulerProvider = schedulerProvider;
    this.monitorProvider = monitorProvider;
    this.tracerProvider = tracerProvider;
    this.loggerProvider = loggerProvider;
    this.executorProvider = executorProvider;
    this.stateProvider = stateProvider;
    this.instanceProvider = instanceProvider;
    this.versionProvider = versionProvider;
    this.settingsProvider = settingsProvider;
  }

  /**
   * Assembles the mode 1 object. Each provider is asked once: the context provider through a, the
   * version provider through ts.a, the rest through zzb. The results are cast to the types Dz's
   * constructor takes. The method is public and does not check mode itself, so it expects the mode
   * 1 wiring.
   */
  public Dz create() {
    Context context = contextProvider.a();
    EF client = (EF) clientProvider.zzb();
    yz request = (yz) requestProvider.zzb();
    iq scheduler = (iq) schedulerProvider.zzb();
    cG monitor = (cG) monitorProvider.zzb();
    fG tracer = (fG) tracerProvider.zzb();
    hp logger = (hp) loggerProvider.zzb();
    // The executor comes from the static field zj.a rather than a provider, and Tq.q is called on
    // it first. Both branches read this same static field.
    yj backgroundExecutor = zj.a;
    Tq.q(backgroundExecutor);
    ScheduledExecutorService service = (ScheduledExecutorService) executorProvider.zzb();
    ny state = (ny) stateProvider.zzb();
    // instanceProvider and settingsProvider are stored under wider types, so they are cast back to
    // UU before zzb is called.
    MF instance = (MF) ((UU) instanceProvider).zzb();
    ep version = ((ts) versionProvider).a();
    Yu settings = (Yu) ((UU) settingsProvider).zzb();
    return new Dz(context, client, request, scheduler, monitor, tracer, logger, backgroundExecutor, service, state, instance, version, settings);
  }

  @Override
  public final Object zzb() {
    // Any mode other than 0 goes to default, which covers mode 1, because the constructors only
    // ever assign 0 or 1.
    switch (mode) {
      case 0:
        {
          // Reads the WU's field a directly, so no provider method is called for this argument.
          Tl adFormatProvider = (Tl) ((WU) instanceProvider).a;
          Context context = contextProvider.a();
          L6 client = (L6) clientProvider.zzb();
          VE request = (VE) requestProvider.zzb();
          yj backgroundExecutor = zj.a;
          Tq.q(backgroundExecutor);
          // In this mode schedulerProvider supplies the ScheduledExecutorService, and
          // executorProvider is cast to O_2 below instead.
          ScheduledExecutorService service = (ScheduledExecutorService) schedulerProvider.zzb();
          fv monitor = (fv) monitorProvider.zzb();
          fG tracer = (fG) tracerProvider.zzb();
          VersionInfoParcel versionInfo = ((mm) versionProvider).a();
          qb settings = ((rb) settingsProvider).a();
          LE logger = (LE) loggerProvider.zzb();
          O_2 executorValue = (O_2) executorProvider.zzb();
          b_2 state = (b_2) stateProvider.zzb();
          // q_2 takes its arguments in an order that differs from the field order above, so keep
          // both in line when changing either.
          return new q_2(adFormatProvider, context, client, request, backgroundExecutor, service, monitor, tracer, versionInfo, settings, logger, executorValue, state);
        }
      default:
        return create();
    }
  }
}
