/*
 * Binder-based connection to the telemetry service. It supplies the interface descriptor and start
 * action used for binding, wraps the returned binder in a TelemetryServiceProxy, and sends the
 * settings' api name in the extras bundle.
 */
package telemetry;

import V1.e_2;

import X1.j;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;

import l2.f_2;

public final class TelemetryServiceConnection extends X1.c_2 {
  public final j clientSettings;

  public TelemetryServiceConnection(Context context, Looper handler, X1.b_2 clientSettings, j settings, e_2.a_2 success, e_2.b_2 failure) {
    super(context, handler, 270, clientSettings, success, failure);
    this.clientSettings = settings;
  }

  @Override
  public final String C() {
    return "com.google.android.gms.common.internal.service.IClientTelemetryService";
  }

  @Override
  public final String D() {
    return "com.google.android.gms.common.telemetry.service.START";
  }

  @Override
  public final boolean E() {
    return true;
  }

  @Override
  public final int i() {
    return 203400000;
  }

  @Override
  public final IInterface w(IBinder serviceBinder) {
    TelemetryServiceProxy telemetryServiceProxy;
    // A null binder yields null. A local interface that is already a proxy is reused; otherwise a
    // new proxy is made with the same descriptor that C() returns.
    if (serviceBinder == null) {
      telemetryServiceProxy = null;
    } else {
      String descriptor = "com.google.android.gms.common.internal.service.IClientTelemetryService";
      IInterface localInterface = serviceBinder.queryLocalInterface(descriptor);
      if (localInterface instanceof TelemetryServiceProxy) {
        telemetryServiceProxy = (TelemetryServiceProxy) localInterface;
      } else {
        TelemetryServiceProxy newProxy = new TelemetryServiceProxy(serviceBinder, descriptor);
        telemetryServiceProxy = newProxy;
      }
    }
    return telemetryServiceProxy;
  }

  @Override
  public final Feature[] y() {
    return f_2.b;
  }

  @Override
  public final Bundle z() {
    Bundle bundle = new Bundle();
    String api = clientSettings.r;
    // The "api" key is left out when the settings carry no api name, so the bundle may be empty.
    if (api != null) {
      bundle.putString("api", api);
    }
    return bundle;
  }
}
