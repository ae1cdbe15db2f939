/*
 * Produces one of three ad-signal objects on demand, chosen by the mode each constructor fixes.
 * The three constructors take the same four providers under different parameter types and orders,
 * and zzb casts each field back to what its mode needs. Mode 0 chains a GENERATE_SIGNALS task on
 * an EF client with callables, a flag-driven timeout and a result callback, and returns the
 * running future. Mode 1 builds a Bp, and mode 2 builds an Rp from provider values and the static
 * executor zj.a.
 */
package ads.signals;

import com.google.android.gms.internal.ads.AF;
import com.google.android.gms.internal.ads.Ao;
import com.google.android.gms.internal.ads.Bp;
import com.google.android.gms.internal.ads.CF;
import com.google.android.gms.internal.ads.Cp;
import com.google.android.gms.internal.ads.EF;
import com.google.android.gms.internal.ads.Ja;
import com.google.android.gms.internal.ads.KE;
import com.google.android.gms.internal.ads.Mr;
import com.google.android.gms.internal.ads.Rp;
import com.google.android.gms.internal.ads.So;
import com.google.android.gms.internal.ads.Ta;
import com.google.android.gms.internal.ads.To;
import com.google.android.gms.internal.ads.Tq;
import com.google.android.gms.internal.ads.UU;
import com.google.android.gms.internal.ads.VU;
import com.google.android.gms.internal.ads.Wp;
import com.google.android.gms.internal.ads.Xp;
import com.google.android.gms.internal.ads.ZU;
import com.google.android.gms.internal.ads.cM;
import com.google.android.gms.internal.ads.ed;
import com.google.android.gms.internal.ads.pq;
import com.google.android.gms.internal.ads.rw;
import com.google.android.gms.internal.ads.wF;
import com.google.android.gms.internal.ads.xE;
import com.google.android.gms.internal.ads.yj;
import com.google.android.gms.internal.ads.zj;

import I1.A_2;
import I1.B_2;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class SignalGeneratorFactory implements VU {
  public final UU contextProvider;
  public final UU executorProvider;
  public final VU inputProvider;
  public final ZU scheduleProvider;
  // Selects what zzb() builds: 0 the signals future, 1 a Bp, 2 an Rp.
  public final int mode;

  /**
   * This is the mode 1 wiring; in case 1 the Ao is read through a, and the UU scheduleProvider
   * through zzb.
   */
  public SignalGeneratorFactory(UU contextProvider, UU executorProvider, Ao inputProvider, UU scheduleProvider) {
    this.contextProvider = contextProvider;
    this.executorProvider = executorProvider;
    this.inputProvider = inputProvider;
    this.scheduleProvider = scheduleProvider;
    mode = 1;
  }

  public SignalGeneratorFactory(UU contextProvider, So inputProvider, UU executorProvider, To scheduleProvider) {
    this.contextProvider = contextProvider;
    this.inputProvider = inputProvider;
    this.executorProvider = executorProvider;
    this.scheduleProvider = scheduleProvider;
    mode = 2;
  }

  /**
   * This is the mode 0 wiring; here the Xp scheduleProvider supplies the request and
   * executorProvider supplies the Mr listener.
   */
  public SignalGeneratorFactory(UU contextProvider, B_2 inputProvider, Xp scheduleProvider, UU executorProvider) {
    this.contextProvider = contextProvider;
    this.inputProvider = inputProvider;
    this.scheduleProvider = scheduleProvider;
    this.executorProvider = executorProvider;
    mode = 0;
  }

  @Override
  public final Object zzb() {
    switch (mode) {
      case 0:
        // In this mode contextProvider yields the EF client rather than a context.
        EF signalClient = (EF) contextProvider.zzb();
        B_2 signalInput = (B_2) inputProvider;
        yj executorService = zj.a;
        Tq.q(executorService);
        rw adFormat = signalInput.a.a();
        // A_2 is built from the static executor and the value reached through inputProvider's
        // field a, and is then attached to the task with c.
        A_2 signalCallables = new A_2(executorService, adFormat);
        Xp request3 = (Xp) scheduleProvider;
        Wp request2 = request3.zzb();
        Mr your = (Mr) executorProvider.zzb();
        AF taskRequest = signalClient.b(CF.GENERATE_SIGNALS, request2.a());
        AF taskWithInput = taskRequest.c(signalCallables);
        Ja adTimeout = Ta.q5;
        // The timeout is read from a flag on every call and auto-unboxed, so a null value throws
        // NullPointerException here. A value of 20 is passed on as d(20, TimeUnit.SECONDS).
        int adTimeoutSeconds = (Integer) y1.t.d.c.a(adTimeout);
        AF taskadTimeout = taskWithInput.d(adTimeoutSeconds, TimeUnit.SECONDS);
        wF signal = taskadTimeout.a();
        // The Mr is wrapped in a GameViewsHolder, whose a and m post into that Mr under its lock.
        // cM attaches it to the future, running on zj.a.
        GameViewsHolder callback = new GameViewsHolder(your);
        signal.c(new cM(signal, 0, callback), executorService);
        // Returns the future itself, so the caller gets the pending result while the attached
        // callback runs separately.
        return signal;
      case 1:
        c2.c_2 appContext = (c2.c_2) contextProvider.zzb();
        Cp cpExecutorService = (Cp) executorProvider.zzb();
        KE electionOptions = ((Ao) inputProvider).a();
        // In this mode scheduleProvider supplies a String through zzb.
        String testAdString = (String) ((UU) scheduleProvider).zzb();
        return new Bp(appContext, cpExecutorService, electionOptions, testAdString);
      // Default serves mode 2. Unlike mode 0, it reads the To's field b and then the ed's field c
      // directly, casting c to String.
      default:
        pq application = (pq) contextProvider.zzb();
        xE correlator = ((So) inputProvider).a();
        ScheduledExecutorService scheduler = (ScheduledExecutorService) executorProvider.zzb();
        yj executor = zj.a;
        Tq.q(executor);
        To pool = (To) scheduleProvider;
        ed ads = (ed) pool.b;
        return new Rp(application, correlator, scheduler, executor, (String) ads.c);
    }
  }
}
