/*
 * Binder proxy for the telemetry service; all of its behavior comes from l2.a_2, given the binder
 * and its descriptor.
 */
package telemetry;

import android.os.IBinder;

public final class TelemetryServiceProxy extends l2.a_2 {
  public TelemetryServiceProxy(IBinder binder, String interfaceDescriptor) {
    super(binder, interfaceDescriptor);
  }
}
