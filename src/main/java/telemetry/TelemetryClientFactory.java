/*
 * Builds a TelemetryServiceClient, passing each argument through unchanged; options arrive untyped
 * and are cast to r_2, so options of any other type throw ClassCastException.
 */
package telemetry;

import android.content.Context;
import android.os.Looper;

import m3.i_2;

import n3.r_2;

/**
 * Factory for creating {@link TelemetryServiceClient} instances.
 */
public final class TelemetryClientFactory extends l3.a_2.a_3 {

  @Override
  public final l3.a_2.f_2 b(Context context, Looper looper, n3.c_2 clientSettings, Object options,
      m3.c_2 connectionCallbacks, i_2 connectionFailedListener) {
    r_2 telemetryOptions = (r_2) options;
    return new TelemetryServiceClient(context, looper, clientSettings, telemetryOptions, connectionCallbacks,
        connectionFailedListener);
  }
}
