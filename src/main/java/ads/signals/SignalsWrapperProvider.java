/*
 * Builds a new Dr on each zzb call, pairing the X_2 that dependencyProvider supplies with the
 * static executor zj.a, on which Tq.q is called first.
 */
package ads.signals;

import com.google.android.gms.internal.ads.Dr;
import com.google.android.gms.internal.ads.Tq;
import com.google.android.gms.internal.ads.UU;
import com.google.android.gms.internal.ads.VU;
import com.google.android.gms.internal.ads.yj;
import com.google.android.gms.internal.ads.zj;

import I1.X_2;

public final class SignalsWrapperProvider implements VU {

  public final UU dependencyProvider;

  public SignalsWrapperProvider(UU dependencyProvider) {
    this.dependencyProvider = dependencyProvider;
  }

  @Override
  public final Object zzb() {
    // The provider is asked again on every call, so each Dr gets whatever X_2 the provider returns
    // at that moment.
    X_2 signalGenerator = (X_2) dependencyProvider.zzb();
    yj executorService = zj.a;
    Tq.q(executorService);
    return new Dr(signalGenerator, executorService);
  }
}
