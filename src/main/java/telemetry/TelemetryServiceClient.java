/*
 * Supplies its superclass through overrides with fixed values: a feature array, an extra-arguments
 * Bundle, an interface name, a start action and a constant number. The constructor stores the
 * options and passes 270 up with the settings, callbacks and listener. n turns an IBinder into a
 * ClientTelemetryService, reusing a local implementation found by queryLocalInterface under the
 * name v returns, and otherwise wrapping the binder in a new ClientTelemetryService.
 */
package telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import java.util.Objects;

import m3.i_2;

import n3.f_2;
import n3.r_2;

/**
 * Service client implementation used by the {@link TelemetryApiClient}.
 */
public final class TelemetryServiceClient extends f_2 {
	public final r_2 options;

	public TelemetryServiceClient(Context context, Looper looper,
		n3.c_2 clientSettings, r_2 options,
		m3.c_2 callbacks, i_2 listener) {
		super(context, looper, 270, clientSettings, callbacks, listener);
		this.options = options;
	}

	@Override
	public final k3.c_2[] q() {
		return v3.d_2.b;
	}

	@Override
	public final Bundle s() {
		r_2 options = this.options;
		// Null options throw NullPointerException before any Bundle is built.
		Objects.requireNonNull(options);
		Bundle extraArgs = new Bundle();
		String api = options.a;
		// The "api" key is added only when options.a is set; otherwise an empty Bundle is
		// returned.
		if (api != null) {
			extraArgs.putString("api", api);
		}
		return extraArgs;
	}

	@Override
	public final boolean x() {
		return true;
	}

	@Override
	public final String v() {
		return "com.google.android.gms.common.internal.service.IClientTelemetryService";
	}

	@Override
	public final String w() {
		return "com.google.android.gms.common.telemetry.service.START";
	}

	@Override
	public final IInterface n(IBinder binder) {
		ClientTelemetryService clientTelemetryService;
		// A null binder maps to a null service rather than a wrapper.
		if (binder == null) {
			clientTelemetryService = null;
		} else {
			IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
			clientTelemetryService = queryLocalInterface instanceof ClientTelemetryService ? (ClientTelemetryService) queryLocalInterface
				: new ClientTelemetryService(binder);
		}
		return clientTelemetryService;
	}

	@Override
	public final int m() {
		return 203400000;
	}

}
