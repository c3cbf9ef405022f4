package app.sync;

import android.content.Context;

import java.util.Map;

import e1.o_2;
import listeners.FacultiesRefreshListener;
import listeners.LibrariesRefreshListener;

import u2.s_2;
import v2.i_2;
import v2.k_2;

public final class ApiRequest extends Object {
    public final Context context;
    public String url;
    public int method;
    public Listener listener;
    public Map<String, String> params;

    public ApiRequest(Context context) {
        this.context = context;
    }
    /**
     * Builds and queues the request. Any exception is swallowed, and this is still returned.
     */
    public final ApiRequest send() {
        try {
            i_2 request = new i_2(this.method, this.url,
                    new FacultiesRefreshListener(this, 8),
                    new LibrariesRefreshListener(this, 4)) {
                @Override
                public final Map<String, String> g() {
                    return ApiRequest.this.params;
                }
            };
            request.l = new o_2(20000);
            k_2.a(this.context).a(request);
        } catch (Exception ex) {}
        return this;
    }

    /**
     * Callbacks for one request: the response text, or the error.
     */
    public interface Listener {
        void onResponse(String response);
        void onError(s_2 error);
    }
}
