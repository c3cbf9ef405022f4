/*
 * Builds a static api descriptor once from a TelemetryClientFactory and a new key. sendBatch wraps
 * the batch in a call description, posts it as message 4 to the handler taken from field h, and
 * returns the task of the completion source handed to that call.
 */
package telemetry;

import android.content.Context;
import android.os.Handler;

import e4.f_2;
import e4.q_2;

import m3.c0_2;
import m3.g0_2;
import m3.i0;
import m3.j_2;

import n3.r_2;

/**
 * Telemetry API client
 */
public final class TelemetryApiClient extends l3.c_2<r_2> {
  public static final TelemetryClientFactory factory;

  public static final l3.a_2<r_2> api;

  static {
    // The factory must exist before the descriptor, which takes it as an argument.
    l3.a_2.g_2 clientKey = new l3.a_2.g_2<>();
    factory = new TelemetryClientFactory();
    api = new l3.a_2<>(factory, clientKey);
  }

  public final q_2 sendBatch(n3.q_2 batch) {
    j_2.a_2 builder = new j_2.a_2<>();
    // The chained assignment makes builder.c and features the same array.
    k3.c_2[] features = builder.c = new k3.c_2[] { v3.d_2.a };
    builder.b = false;
    builder.a = new u5.b_2(batch);
    g0_2 rc = new g0_2(builder, features, false);
    f_2 taskCompletionSource = new f_2<>();
    m3.d_2 apiManager = this.h;
    i0 apiCall = new i0<>(rc, taskCompletionSource, this.g);
    Handler handler = apiManager.n;
    handler.sendMessage(handler.obtainMessage(4, new c0_2(apiCall, apiManager.i.get(), this)));
    return taskCompletionSource.a;
  }

  public TelemetryApiClient(Context context, r_2 options) {
    // Every instance shares the static api descriptor built above.
    super(context, api, options, l3.c_2.a_2.b);
  }
}
