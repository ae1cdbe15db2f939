/*
 * API client that sends client telemetry. The static API ties a client key to
 * TelemetryClientFactory, which builds the service connection, and sendData wraps the data in a
 * call object and submits it through the base class.
 */
package telemetry;

import W1.i0_2;
import W1.o_2;

import android.content.Context;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.TelemetryData;

import l2.f_2;

import v2.x_2;

public final class TelemetryClient extends V1.d_2 {
  public static final V1.a_2 API;

  static {
    V1.a_2.g_2 clientKey = new V1.a_2.g_2<>();
    TelemetryClientFactory telemetryClientFactory = new TelemetryClientFactory();
    API = new V1.a_2<>("ClientTelemetry.API", telemetryClientFactory, clientKey);
  }

  public TelemetryClient(Context context, V1.a_2 api, V1.a_2.d_2 options, V1.d_2.a_2 defaultSettings) {
    super(context, api, options, defaultSettings);
  }

  // Queues the telemetry upload as a task API call.
  public final x_2 sendData(TelemetryData telemetryData) {
    o_2.a_2 builder = new o_2.a_2<>();
    // Only the last assignments count: b ends false, d is 0, and c lists the single required
    // feature f_2.a.
    builder.b = true;
    builder.d = 0;
    builder.c = new Feature[] { f_2.a };
    builder.b = false;
    builder.a = new O2.o_2(telemetryData);
    return d(2, new i0_2(builder, builder.c, builder.b, builder.d));
  }
}
