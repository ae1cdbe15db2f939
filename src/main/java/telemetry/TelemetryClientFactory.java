/*
 * Factory the API uses to build connections: it casts the options object to X1.j and passes it,
 * with the callbacks, to a new TelemetryServiceConnection.
 */
package telemetry;

import V1.e_2;

import X1.j;

import android.content.Context;
import android.os.Looper;

public final class TelemetryClientFactory extends V1.a_2.a_3 {
  @Override
  public final V1.a_2.f_2 c(Context context, Looper looper, X1.b_2 clientOptions, Object options, e_2.a_2 success, e_2.b_2 failure) {
    // Options of any other type throw ClassCastException here.
    j clientSettings = (j) options;
    TelemetryServiceConnection telemetryServiceConnection = new TelemetryServiceConnection(context, looper, clientOptions, clientSettings, success, failure);
    return telemetryServiceConnection;
  }

}
